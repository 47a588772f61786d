/*
 * Supplies the KDJ legend: a color per line type, entries in K, D, J order, and the text shown for
 * each line. Hidden lines get an empty string, so their text is blank.
 */
package app.kdj

import app.chart.indicator.KDJTiData
import app.chart.line.StochasticLineType
import app.chart.ti.TiLine
import app.indicator2.KdjState
import chart4.DataWrapper
import chart4.LabelRenderer
import chart4.PlainLabelRenderer
import zentazo.KdjConfig
import java.util.LinkedList

class KdjLabelLayer(option: KdjConfig) : PlainLabelRenderer<KdjState, KdjConfig, StochasticLineType, KDJTiData>(option) {
    private val state = DataWrapper(KDJTiData())
    /**
     * Default number pattern with grouping and three decimal places. The numberFormat setter
     * replaces it.
     */
    private var mFormat = "#,##0.000"

    public override fun getWrapper() = state

    public override var numberFormat: String get() = mFormat

    set(pattern) {
        mFormat = pattern
    }

    /**
     * Returns null when the style has no KDJ section. Otherwise each of the three line types maps
     * to its style color.
     */
    protected override fun getLabelColor(seriesName: StochasticLineType): Int? {
        val kdj = style?.subChartTiStyle?.kdj ?: return null
        return when (seriesName) {
            StochasticLineType.StochasticKLine -> kdj.k
            StochasticLineType.StochasticDLine -> kdj.d
            StochasticLineType.StochasticJLine -> kdj.j
        }
    }

    /**
     * Builds one entry per line from the data's kLine, dLine and jLine, in that order.
     */
    protected override fun getLabelEntries(data: KDJTiData): LinkedList<LabelRenderer.InternalInfo<StochasticLineType>?> {
        return LinkedList<LabelRenderer.InternalInfo<StochasticLineType>?>(
            listOf(
                createInfo(StochasticLineType.StochasticKLine, data.kLine),
                createInfo(StochasticLineType.StochasticDLine, data.dLine),
                createInfo(StochasticLineType.StochasticJLine, data.jLine),
            )
        )
    }

    override fun formatValue(line: TiLine): String {
        // 格式化label文本
        val value = formatNumber(line, color).takeIf { it.isNotEmpty() } ?: return ""
        // A visible line gets its period and letter in front of the value. For example, kDay 9
        // with value "12.345" gives "9 K: 12.345", while J has no period. A hidden line or a key
        // that is not a stochastic type gives "".
        return when (line.lineKey as? StochasticLineType) {
            StochasticLineType.StochasticKLine ->
                if (option.state.showK) "${option.state.kDay} K: $value" else null
            StochasticLineType.StochasticDLine ->
                if (option.state.showD) "${option.state.dDay} D: $value" else null
            StochasticLineType.StochasticJLine ->
                if (option.state.showJ) "J: $value" else null
            null -> null
        } ?: ""
    }
}
