/*
 * Turns Williams %R data into its sub-chart labels. Both entries, %R and its SMA, are always
 * listed with colours from the sub-chart willPR style, and formatValue builds each label from
 * option.state at call time. The %R label always carries timePeriod; the SMA label appears only
 * while showSma is on.
 */
package indicator.willpr

import app.chart.indicator.WillPrtData
import app.chart.ti.TiLine
import app.indicator2.WillPrState
import chart4.DataWrapper
import chart4.LabelRenderer
import chart4.PlainLabelRenderer
import app.chart.line.WilliamsRLineType
import zentazo.WillPRConfig
import java.util.LinkedList

/**
 * Labels of Williams %R and (while shown) its SMA, e.g. "14 %R: -20.000" and "5-SMA: -25.000".
 */
class WillPrSeries(option: WillPRConfig) :
    PlainLabelRenderer<WillPrState, WillPRConfig, WilliamsRLineType, WillPrtData>(option) {
    private val state = DataWrapper<WilliamsRLineType, WillPrtData>(WillPrtData())

    override var numberFormat = "#,##0.000"

    override fun getWrapper(): DataWrapper<WilliamsRLineType, WillPrtData> = state

    override fun getLabelColor(key: WilliamsRLineType): Int? = style?.subChartTiStyle?.willPR?.run {
        when (key) {
            WilliamsRLineType.Will -> willColor
            WilliamsRLineType.Sma -> smaColor
        }
    }

    override fun getLabelEntries(data: WillPrtData): LinkedList<LabelRenderer.InternalInfo<WilliamsRLineType>?> =
        LinkedList(listOf(createInfo(WilliamsRLineType.Will, data.willLine), createInfo(WilliamsRLineType.Sma, data.smaLine)))

    override fun formatValue(line: TiLine): String {
        val value = formatNumber(line, color).takeIf { it.isNotEmpty() } ?: return ""
        // A key that is not a WilliamsRLineType, like a hidden SMA, ends as null and so as "".
        return when (line.lineKey as? WilliamsRLineType) {
            WilliamsRLineType.Will -> "${option.state.timePeriod} %R: $value"
            WilliamsRLineType.Sma -> if (option.state.showSma) "${option.state.timePeriodSma}-SMA: $value" else null
            null -> null
        } ?: ""
    }
}
