package indicator.ema

import app.chart.indicator.EMATiData
import app.chart.ti.TiLine
import app.indicator2.EmaState
import chart4.DataWrapper
import chart4.FormattedLabelRenderer
import chart4.LabelRenderer
import app.chart.line.EmaLine
import zentazo.EmaConfig
import java.util.LinkedList

class EmaSeries(option: EmaConfig) :
    FormattedLabelRenderer<EmaState, EmaConfig, EmaLine, EMATiData>(option) {
    private val state =
        DataWrapper<EmaLine, EMATiData>(
            EMATiData()
        )
    override fun getWrapper(): DataWrapper<EmaLine, EMATiData>
        = state

    /**
     * Unlike formatValue, the color here does not depend on the show flags, so a hidden line still
     * gets its color.
     */
    override fun getLabelColor(key: EmaLine): Int? {
        return style?.mainChartTiStyle?.ema?.let { style ->
            when (key) {
                EmaLine.Line1 -> style.line1Color()
                EmaLine.Line2 -> style.line2Color()
                EmaLine.Line3 -> style.line3Color()
                EmaLine.Line4 -> style.line4Color()
            }
        }
    }

    override fun getLabelEntries(data: EMATiData): LinkedList<LabelRenderer.InternalInfo<EmaLine>?> {
        return LinkedList(
            listOf(
                createInfo(EmaLine.Line1, data.line1),
                createInfo(EmaLine.Line2, data.line2),
                createInfo(EmaLine.Line3, data.line3),
                createInfo(EmaLine.Line4, data.line4)
            )
        )
    }

    override fun formatValue(line: TiLine): String {
        val value = formatNumber(line, color)
            .takeIf { it.isNotEmpty() }
            ?: return ""
        val key = line.lineKey as? EmaLine

        val prefix = when (key) {
            EmaLine.Line1 -> if (option.state.isShowLine1) option.state.timePeriod1.toString() else null
            EmaLine.Line2 -> if (option.state.isShowLine2) option.state.timePeriod2.toString() else null
            EmaLine.Line3 -> if (option.state.isShowLine3) option.state.timePeriod3.toString() else null
            EmaLine.Line4 -> if (option.state.isShowLine4) option.state.timePeriod4.toString() else null
            null -> null
        }?.takeIf { it.isNotEmpty() }
        if (prefix != null) {
            return "$prefix-EMA: $value"
        }
        return ""
    }

    companion object
}
