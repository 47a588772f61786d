/*
 * Produces the K and D value labels for STC (Slow). getLabelEntries lists the two lines,
 * getLabelColor colours them from the chart style, and formatValue adds each line's period prefix.
 * The label data lives in one DataWrapper that getWrapper hands out.
 */
package chart

import app.chart.indicator.STCSlowTiData
import app.chart.ti.TiLine
import app.indicator2.StcSlowState
import chart4.DataWrapper
import chart4.LabelRenderer
import chart4.PlainLabelRenderer
import app.chart.line.SeriesKey
import zentazo.STCSlowConfig
import java.util.LinkedList

/**
 * STC (Slow) 指標標籤行內容生成器
 *
 * 生成 STC (Slow) 指標的數值標籤，包含：
 * - %SK 數值
 * - %SD 數值（附帶 STC(Slow) 名稱）
 *
 * 功能特性：
 * - 根據 SeriesKey 區分 SK/SD，取用 STC 樣式中對應指標線的顏色
 */
class StcSlowSeries(
    option: STCSlowConfig
) : PlainLabelRenderer<StcSlowState, STCSlowConfig, SeriesKey, STCSlowTiData>(option) {
    /**
     * getWrapper returns this same wrapper every time, starting with empty STCSlowTiData.
     */
    private val state = DataWrapper<SeriesKey, STCSlowTiData>(STCSlowTiData())
    /**
     * Three decimal places, so 1234.5 shows as "1,234.500".
     */
    override var numberFormat = "#,##0.000"


    override fun getWrapper(): DataWrapper<SeriesKey, STCSlowTiData> {
        return state
    }


    /**
     * Returns null when the chart style has no STC entry, so the caller gets no color for either
     * key.
     */
    override fun getLabelColor(key: SeriesKey): Int? {
        val subChartClrS = style?.subChartTiStyle?.stc ?: return null
        // This when compiles without an else, so ValueSeriesKey and CountSeriesKey are the only
        // SeriesKey cases.
        return when (key) {
            SeriesKey.ValueSeriesKey -> subChartClrS.k
            SeriesKey.CountSeriesKey -> subChartClrS.d
        }
    }

    /**
     * K always comes before D, which fixes their order in the label row.
     */
    override fun getLabelEntries(data: STCSlowTiData): LinkedList<LabelRenderer.InternalInfo<SeriesKey>?> {
        return LinkedList(
            listOf(
                createInfo(key = SeriesKey.ValueSeriesKey, line = data.kLine),
                createInfo(key = SeriesKey.CountSeriesKey, line = data.dLine),
            )
        )
    }

    override fun formatValue(line: TiLine): String {
        // A blank formatted value returns "" early, so no prefix is shown without a number.
        val tempValue = formatNumber(line, color)
            .takeIf { it.orEmpty().isNotEmpty() } ?: return ""
        // For example, periodK 14 with a formatted value "56.789" gives "14%SK: 56.789", and
        // periodD 3 with "41.200" gives "3%SD: 41.200 STC(Slow)".
        val prefix = when (line.lineKey) {
            SeriesKey.ValueSeriesKey -> "${option.state.periodK}%SK: "
            SeriesKey.CountSeriesKey -> "${option.state.periodD}%SD: "
            else -> null
        }
        // Only %SD carries the " STC(Slow)" suffix. A key that is neither SK nor SD gives a null
        // prefix, so the label becomes an empty string.
        return prefix?.plus(tempValue + if (line.lineKey == SeriesKey.CountSeriesKey) " STC(Slow)" else "")
            .orEmpty()
    }
}
