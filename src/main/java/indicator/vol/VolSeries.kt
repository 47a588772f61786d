/*
 * Turns volume data into its sub-chart labels. getLabelEntries always lists both the volume line
 * and the SMA line, colours come from the sub-chart VOL style, and formatValue decides each label.
 * The volume label is written whenever its number formats; the SMA label also needs showSma.
 */
package indicator.vol

import app.chart.indicator.VOLTiData
import app.chart.ti.TiLine
import app.indicator2.VolState
import chart4.DataWrapper
import chart4.LabelRenderer
import chart4.PlainLabelRenderer
import app.chart.line.SeriesLineType
import zentazo.VOLConfig
import java.util.LinkedList

/**
 * Labels of the volume and (while shown) its SMA, whole numbers, e.g. "VOL: 12,300" and "10-SMA: 11,000".
 */
class VolSeries(option: VOLConfig) : PlainLabelRenderer<VolState, VOLConfig, SeriesLineType, VOLTiData>(option) {
    private val state = DataWrapper<SeriesLineType, VOLTiData>(VOLTiData())

    override var numberFormat = "#,##0"

    override fun getWrapper(): DataWrapper<SeriesLineType, VOLTiData> = state

    override fun getLabelColor(key: SeriesLineType): Int? = style?.subChartTiStyle?.vol?.run {
        when (key) {
            // The volume label always takes upColor; nothing here looks at whether the bar rose or
            // fell.
            SeriesLineType.VolLine -> upColor
            SeriesLineType.SmaLine -> smaColor
        }
    }

    override fun getLabelEntries(data: VOLTiData): LinkedList<LabelRenderer.InternalInfo<SeriesLineType>?> =
        LinkedList(listOf(createInfo(SeriesLineType.VolLine, data.volLine), createInfo(SeriesLineType.SmaLine, data.smaLine)))

    override fun formatValue(line: TiLine): String {
        val value = formatNumber(line, color).takeIf { it.isNotEmpty() } ?: return ""
        return when (line.lineKey as? SeriesLineType) {
            SeriesLineType.VolLine -> "VOL: $value"
            // showSma is read at format time, so the label is hidden even while the data still
            // holds an SMA line.
            SeriesLineType.SmaLine -> if (option.state.showSma) "${option.state.timePeriodSma}-SMA: $value" else null
            null -> null
        } ?: ""
    }
}
