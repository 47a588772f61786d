/*
 * Turns WMA data into labels for up to four main-chart lines, with the same shape as SmaSeries.
 * All four entries are always listed, Line1 to Line4, and each colour comes from the main-chart
 * WMA style. formatValue reads each line's show flag and period from option.state when called. A
 * line switched off keeps its entry but formats to an empty label.
 */
package indicator.wma

import app.chart.indicator.WmaTiData
import app.chart.ti.TiLine
import app.indicator2.WmaState
import chart4.DataWrapper
import chart4.FormattedLabelRenderer
import chart4.LabelRenderer
import app.chart.line.WmaLine
import zentazo.WMAConfig
import java.util.LinkedList

/**
 * Labels of the four WMA lines, e.g. "20-WMA: 1.230"; a hidden line gets an empty label.
 */
class WmaSeries(option: WMAConfig) :
    FormattedLabelRenderer<WmaState, WMAConfig, WmaLine, WmaTiData>(option) {
    private val state =
        DataWrapper<WmaLine, WmaTiData>(
            WmaTiData()
        )
    override fun getWrapper(): DataWrapper<WmaLine, WmaTiData>
        = state

    override fun getLabelColor(key: WmaLine): Int? {
        // Null when no main-chart WMA style is set.
        return style?.mainChartTiStyle?.wma?.let { style ->
            when (key) {
                WmaLine.Line1 -> style.line1Color()
                WmaLine.Line2 -> style.line2Color()
                WmaLine.Line3 -> style.line3Color()
                WmaLine.Line4 -> style.line4Color()
            }
        }
    }

    override fun getLabelEntries(data: WmaTiData): LinkedList<LabelRenderer.InternalInfo<WmaLine>?> {
        return LinkedList(
            listOf(
                createInfo(WmaLine.Line1, data.line1),
                createInfo(WmaLine.Line2, data.line2),
                createInfo(WmaLine.Line3, data.line3),
                createInfo(WmaLine.Line4, data.line4)
            )
        )
    }

    override fun formatValue(line: TiLine): String {
        val value = formatNumber(line, color)
            .takeIf { it.isNotEmpty() }
            ?: return ""
        // Line3 shown with timePeriod3 100 gives "100-WMA: value"; hidden lines and keys that are
        // not WmaLine leave the prefix null and the result "".
        val prefix = when (line.lineKey as? WmaLine) {
            WmaLine.Line1 -> if (option.state.isShowLine1) option.state.timePeriod1.toString() else null
            WmaLine.Line2 -> if (option.state.isShowLine2) option.state.timePeriod2.toString() else null
            WmaLine.Line3 -> if (option.state.isShowLine3) option.state.timePeriod3.toString() else null
            WmaLine.Line4 -> if (option.state.isShowLine4) option.state.timePeriod4.toString() else null
            null -> null
        }
        return prefix?.let { "$it-WMA: $value" } ?: ""
    }
}
