/*
 * Turns SMA data into labels for up to four main-chart lines. getLabelEntries always lists all
 * four lines, Line1 to Line4, and getLabelColor takes each line's colour from the main-chart SMA
 * style. formatValue decides per line whether it is shown and with which period. The show flags
 * and periods are read from option.state on every call, so a changed setting takes effect at the
 * next format.
 */
package indicator.sma

import app.chart.indicator.SMATiData
import app.chart.ti.TiLine
import app.indicator2.SmaState
import chart4.DataWrapper
import chart4.FormattedLabelRenderer
import chart4.LabelRenderer
import app.chart.line.SmaLine
import zentazo.SMAConfig
import java.util.LinkedList

/**
 * Labels of the four SMA lines, e.g. "20-SMA: 1.230"; a hidden line gets an empty label.
 */
class SmaSeries(option: SMAConfig) :
    FormattedLabelRenderer<SmaState, SMAConfig, SmaLine, SMATiData>(option) {
    private val state =
        DataWrapper<SmaLine, SMATiData>(
            SMATiData()
        )
    override fun getWrapper(): DataWrapper<SmaLine, SMATiData>
        = state

    override fun getLabelColor(key: SmaLine): Int? {
        return style?.mainChartTiStyle?.sma?.let { style ->
            when (key) {
                SmaLine.Line1 -> style.line1Color()
                SmaLine.Line2 -> style.line2Color()
                SmaLine.Line3 -> style.line3Color()
                SmaLine.Line4 -> style.line4Color()
            }
        }
    }

    override fun getLabelEntries(data: SMATiData): LinkedList<LabelRenderer.InternalInfo<SmaLine>?> {
        return LinkedList(
            listOf(
                createInfo(SmaLine.Line1, data.line1),
                createInfo(SmaLine.Line2, data.line2),
                createInfo(SmaLine.Line3, data.line3),
                createInfo(SmaLine.Line4, data.line4)
            )
        )
    }

    override fun formatValue(line: TiLine): String {
        val value = formatNumber(line, color)
            .takeIf { it.isNotEmpty() }
            ?: return ""
        // The prefix is the line's own period: Line2 with timePeriod2 50 gives "50-SMA: value". A
        // hidden line, or a key that is not an SmaLine, leaves the prefix null, which yields "".
        val prefix = when (line.lineKey as? SmaLine) {
            SmaLine.Line1 -> if (option.state.isShowLine1) option.state.timePeriod1.toString() else null
            SmaLine.Line2 -> if (option.state.isShowLine2) option.state.timePeriod2.toString() else null
            SmaLine.Line3 -> if (option.state.isShowLine3) option.state.timePeriod3.toString() else null
            SmaLine.Line4 -> if (option.state.isShowLine4) option.state.timePeriod4.toString() else null
            null -> null
        }
        return prefix?.let { "$it-SMA: $value" } ?: ""
    }
}
