/*
 * Supplies the MACD legend: a color per line type, entries for the MACD, signal and histogram
 * lines, and label text prefixed with each line's period. Unlike KDJ, no line is hidden here.
 */
package app.macd

import app.chart.indicator.MACDTiData
import app.chart.line.MacdLineType
import app.chart.ti.TiLine
import app.indicator2.MacdState
import chart4.DataWrapper
import chart4.LabelRenderer
import chart4.PlainLabelRenderer
import zentazo.MacdConfig
import java.util.LinkedList

class MacdLabelLayer(option: MacdConfig) : PlainLabelRenderer<MacdState, MacdConfig, MacdLineType, MACDTiData>(option) {
    private val state = DataWrapper(MACDTiData())
    /**
     * Default number pattern with grouping and five decimal places. The numberFormat setter
     * replaces it.
     */
    private var mFormat: String = "#,##0.00000"

    public override fun getWrapper() = state
    public override var numberFormat: String get() = mFormat
    set(pattern) {
        mFormat = pattern
    }

    /**
     * Returns null when the style has no MACD section. The histogram label uses the single
     * histogram color, not the sign colors used for the bars.
     */
    protected override fun getLabelColor(seriesName: MacdLineType): Int? {
        val macd = style?.subChartTiStyle?.macd ?: return null
        return when (seriesName) {
            MacdLineType.MacdLine -> macd.macdLine
            MacdLineType.MacdSignalLine -> macd.signalLine
            MacdLineType.MacdHistogramLine -> macd.histogram
        }
    }

    /**
     * The MACD line comes from macdLine1, the signal line from macdLine2 and the histogram from
     * diffLine.
     */
    protected override fun getLabelEntries(data: MACDTiData): LinkedList<LabelRenderer.InternalInfo<MacdLineType>?> {
        return LinkedList<LabelRenderer.InternalInfo<MacdLineType>?>(
            listOf(
                createInfo(MacdLineType.MacdLine, data.macdLine1),
                createInfo(MacdLineType.MacdSignalLine, data.macdLine2),
                createInfo(MacdLineType.MacdHistogramLine, data.diffLine),
            )
        )
    }

    /**
     * For example, timePeriod1 12 and value "0.12345" give "12 MACD1: 0.12345". An empty number or
     * a non-MACD key gives "".
     */
    override fun formatValue(line: TiLine): String {
        val value = formatNumber(line, color).takeIf { it.isNotEmpty() } ?: return ""
        return when (line.lineKey as? MacdLineType) {
            MacdLineType.MacdLine -> "${option.state.timePeriod1} MACD1: $value"
            MacdLineType.MacdSignalLine -> "${option.state.timePeriod2} MACD2: $value"
            MacdLineType.MacdHistogramLine -> "${option.state.diff} DIFF: $value"
            null -> null
        } ?: ""
    }
}
