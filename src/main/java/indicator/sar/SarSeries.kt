/*
 * Turns parabolic SAR data into one main-chart label, coloured from the main-chart SAR style;
 * unlike the sub-chart renderers it extends FormattedLabelRenderer and sets no numberFormat of its
 * own.
 */
package indicator.sar

import app.chart.indicator.SARTiData
import app.chart.ti.TiLine
import app.indicator2.SarState
import chart4.DataWrapper
import chart4.FormattedLabelRenderer
import chart4.LabelRenderer
import app.chart.line.SarLine
import zentazo.SARConfig
import java.util.LinkedList

/**
 * Label of the parabolic SAR, e.g. "SAR: 1.230".
 */
class SarSeries(option: SARConfig) : FormattedLabelRenderer<SarState, SARConfig, SarLine, SARTiData>(option) {
    private val state = DataWrapper<SarLine, SARTiData>(SARTiData())

    override fun getWrapper(): DataWrapper<SarLine, SARTiData> = state

    override fun getLabelColor(key: SarLine): Int? = style?.mainChartTiStyle?.sar?.color

    override fun getLabelEntries(data: SARTiData): LinkedList<LabelRenderer.InternalInfo<SarLine>?> =
        LinkedList(listOf(createInfo(SarLine.SarValue, data.sarLine)))

    /**
     * An empty formatted number gives "" rather than a bare "SAR: " prefix.
     */
    override fun formatValue(line: TiLine): String =
        formatNumber(line, color).takeIf { it.isNotEmpty() }?.let { "SAR: $it" } ?: ""
}
