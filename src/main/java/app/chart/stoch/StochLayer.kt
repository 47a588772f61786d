/*
 * Builds the legend labels for the fast stochastic sub-chart's %K and %D lines. Each line's color
 * comes from the stochastic style, and each formatted value is prefixed with its period.
 */
package app.chart.stoch

import app.chart.indicator.STCFastTiData
import app.chart.ti.TiLine
import app.indicator2.StcFastState
import chart4.DataWrapper
import chart4.PlainLabelRenderer
import app.chart.line.StochasticLineType2
import zentazo.STCFastConfig
import java.util.LinkedList

class StochLayer(
    option: STCFastConfig
) : PlainLabelRenderer<StcFastState, STCFastConfig, StochasticLineType2, STCFastTiData>(
    option,
) {

    private val cache = DataWrapper(STCFastTiData())

    override var numberFormat = "#,##0.000"

    override fun getWrapper() = cache

    /**
     * Null when the style or its stochastic section is missing.
     */
    override fun getLabelColor(key: StochasticLineType2) =
        style?.subChartTiStyle?.stc?.run {
            when (key) {
                StochasticLineType2.KLine -> kLineColor
                StochasticLineType2.DLine -> dLineColor
            }
        }

    override fun getLabelEntries(data: STCFastTiData): LinkedList<InternalInfo<StochasticLineType2>?> {
        val list = listOf(
            createInfo(StochasticLineType2.KLine, data.kLine),
            createInfo(StochasticLineType2.DLine, data.dLine)
        )

        return LinkedList(list)
    }

    override fun formatValue(line: TiLine): String {
        val color = color
        val str = formatNumber(line, color).takeIf { it.isNotEmpty() }

        // An empty formatted value gives an empty label. For example, periodK 14 with "80.000"
        // gives "14%K: 80.000", and periodD 3 with "20.000" gives "3%D: 20.000 STC".
        val description = str?.let {
            // Any key other than KLine or DLine falls to else and yields an empty label.
            when (line.lineKey) {
                StochasticLineType2.KLine -> "${option.state.periodK}%K: "
                StochasticLineType2.DLine -> "${option.state.periodD}%D: "
                else -> null
            }?.let { pre ->
                "$pre${it}" + if (line.lineKey == StochasticLineType2.DLine) {
                    " STC"
                } else {
                    ""
                }
            }
        }

        return description ?: ""
    }
}
