/*
 * Builds the legend labels for the Bollinger bands: their colors, their order and their text. The
 * state wrapper holds a BBTiData, and getLabelEntries lists its lower, middle and upper lines in
 * that order. getLabelColor gives each key the same band or middle color the painter uses.
 * formatValue turns a line into text such as "Upper BB: " followed by the formatted number.
 */
package indicator.bollinger

import app.chart.indicator.BBTiData
import app.chart.ti.TiLine
import app.indicator2.BollingerState
import chart4.DataWrapper
import chart4.FormattedLabelRenderer
import chart4.LabelRenderer
import app.chart.line.BollingerLine
import zentazo.BollingerConfig
import java.util.LinkedList

class BollingerBandsSeries(option: BollingerConfig) : FormattedLabelRenderer<BollingerState, BollingerConfig, BollingerLine, BBTiData>(option) {
    private val state =
        DataWrapper<BollingerLine, BBTiData>(
            BBTiData()
        )

    override fun getWrapper(): DataWrapper<BollingerLine, BBTiData>
        = state

    override fun getLabelColor(key: BollingerLine): Int? {
        // Returns null when no Bollinger style is set, so no color comes from here in that case.
        return style?.mainChartTiStyle?.bb?.let { style ->
            when (key) {
                BollingerLine.UpperBand, BollingerLine.LowerBand -> style.bandColor()
                BollingerLine.MiddleBand -> style.middleColor()
            }
        }
    }

    override fun getLabelEntries(data: BBTiData): LinkedList<LabelRenderer.InternalInfo<BollingerLine>?> {

        return LinkedList(
            listOf(
                createInfo(BollingerLine.LowerBand, data.lowerLine),
                createInfo(BollingerLine.MiddleBand, data.middleLine),
                createInfo(BollingerLine.UpperBand, data.upperLine)
            )
        )
    }

    /**
     * An empty formatted number or a key that is not a BollingerLine both give an empty string,
     * rather than a bare prefix or a bare number.
     */
    override fun formatValue(line: TiLine): String {
        val value = formatNumber(line, color)
            .takeIf { it.isNotEmpty() }
            ?: return ""
        val key = line.lineKey as? BollingerLine
        val prefix = when (key) {
            BollingerLine.UpperBand -> "Upper BB: "
            BollingerLine.LowerBand -> "Lower BB: "
            BollingerLine.MiddleBand -> "Middle BB: "
            null -> null
        }

        return prefix?.plus(value)
            ?: ""
    }
}
