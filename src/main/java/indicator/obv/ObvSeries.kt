/*
 * Turns OBV data into its single sub-chart label. The one entry pairs the OBV key with
 * data.obvLine and takes its colour from the sub-chart OBV style. formatValue puts "OBV: " before
 * a non-empty formatted number and otherwise returns "".
 */
package indicator.obv

import app.chart.indicator.OBVTiData
import app.chart.ti.TiLine
import app.indicator2.ObvState
import chart4.DataWrapper
import chart4.LabelRenderer
import chart4.PlainLabelRenderer
import app.chart.line.ObvLineType
import zentazo.ObvConfig
import java.util.LinkedList

/**
 * Label of the on-balance volume, a whole number, e.g. "OBV: 1,234,500".
 */
class ObvSeries(option: ObvConfig) : PlainLabelRenderer<ObvState, ObvConfig, ObvLineType, OBVTiData>(option) {
    private val state = DataWrapper<ObvLineType, OBVTiData>(OBVTiData())

    override var numberFormat = "#,##0"

    override fun getWrapper(): DataWrapper<ObvLineType, OBVTiData> = state

    /**
     * Null when the style, its sub-chart part or its OBV entry is missing.
     */
    override fun getLabelColor(key: ObvLineType): Int? = style?.subChartTiStyle?.obv?.color

    override fun getLabelEntries(data: OBVTiData): LinkedList<LabelRenderer.InternalInfo<ObvLineType>?> =
        LinkedList(listOf(createInfo(ObvLineType.ObvLine, data.obvLine)))

    override fun formatValue(line: TiLine): String =
        formatNumber(line, color).takeIf { it.isNotEmpty() }?.let { "OBV: $it" } ?: ""
}
