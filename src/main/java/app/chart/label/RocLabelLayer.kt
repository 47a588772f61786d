/*
 * Builds the ROC sub-chart label text. getLabelEntries gives one entry, for the ROC line.
 * formatValue turns that entry's number into text with the configured period in front.
 * getLabelColor colours the label with the style's ROC line colour.
 */
package app.chart.label

import app.chart.indicator.ROCTiData
import app.chart.ti.TiLine
import app.indicator2.RocState
import chart4.DataWrapper
import chart4.LabelRenderer
import chart4.PlainLabelRenderer
import app.chart.line.RocLineType
import zentazo.RocConfig
import java.util.LinkedList

class RocLabelLayer(
    option: RocConfig

) : PlainLabelRenderer<RocState, RocConfig, RocLineType, ROCTiData>(option){

    /**
     * In DecimalFormat syntax this pattern gives grouping and three decimals, so 1234.5 reads as
     * 1,234.500.
     */
    override var numberFormat: String = "#,##0.000"
    private val cache = DataWrapper(ROCTiData())
    override fun getWrapper(): DataWrapper<RocLineType, ROCTiData>
        = cache

    override fun formatValue(entry: TiLine): String {
        val formatted = formatNumber(entry, color)
        // An empty formatted number yields an empty label, and a non-RocLineType line key drops the
        // label too instead of showing a bare value.
        return formatted.takeIf { it.isNotEmpty() }?.let { value ->
            val key = entry.lineKey as? RocLineType
            val prefix = when(key) {
                // For example, a timePeriod of 12 and the value 0.153 give "12 ROC: 0.153".
                RocLineType.RocLine ->  "${option.state.timePeriod} ROC: "
                null -> null
            }
            prefix?.let { "$it$value" }
        }.orEmpty()
    }

    override fun getLabelEntries(data: ROCTiData): LinkedList<LabelRenderer.InternalInfo<RocLineType>?> {
        // The list always holds exactly one entry, even when data.rocLine is null.
        val list = listOf(createInfo(RocLineType.RocLine, data.rocLine))
        return LinkedList(list)
    }

    override fun getLabelColor(key: RocLineType): Int? {
       // This returns null when the style has no ROC section.
       return style?.subChartTiStyle?.roc?.let { roc ->
            when (key) {
                RocLineType.RocLine -> roc.lineColor
            }
        }
    }

}
