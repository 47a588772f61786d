/*
 * Turns DMI indicator data into the four label strings of its sub-chart. getLabelEntries pairs
 * each line key with its line from the held data, and getLabelColor picks that key's colour from
 * the sub-chart DMI style. formatValue then prefixes the formatted number according to the line
 * key. All four entries are always listed; ADXR is hidden only by formatValue returning an empty
 * string while showAdxr is off.
 */
package indicator.dmi

import app.chart.indicator.DMITiData
import app.chart.ti.TiLine
import app.indicator2.DmiState
import chart4.DataWrapper
import chart4.LabelRenderer
import chart4.PlainLabelRenderer
import app.chart.line.AdxLineType
import zentazo.AdxConfig
import java.util.LinkedList

/**
 * Labels of +DI, -DI, ADX and (while shown) ADXR; the first carries the period, e.g. "14 +DI: 25.000".
 */
class DmiSeries(option: AdxConfig) : PlainLabelRenderer<DmiState, AdxConfig, AdxLineType, DMITiData>(option) {
    /**
     * One wrapper, made with an empty DMITiData, is kept for the renderer's life and returned by
     * every getWrapper call.
     */
    private val state = DataWrapper<AdxLineType, DMITiData>(DMITiData())

    override var numberFormat = "#,##0.000"

    override fun getWrapper(): DataWrapper<AdxLineType, DMITiData> = state

    override fun getLabelColor(key: AdxLineType): Int? = style?.subChartTiStyle?.dmi?.run {
        when (key) {
            AdxLineType.PlusDiLine -> plusDiColor
            AdxLineType.MinusDiLine -> minusDiColor
            AdxLineType.AdxLine -> adxColor
            AdxLineType.AdxrLine -> adxrColor
        }
    }

    override fun getLabelEntries(data: DMITiData): LinkedList<LabelRenderer.InternalInfo<AdxLineType>?> =
        LinkedList(
            listOf(
                createInfo(AdxLineType.PlusDiLine, data.positiveDiLine),
                createInfo(AdxLineType.MinusDiLine, data.negativeDiLine),
                createInfo(AdxLineType.AdxLine, data.adxLine),
                createInfo(AdxLineType.AdxrLine, data.adxrLine),
            )
        )

    override fun formatValue(line: TiLine): String {
        // An empty formatted number ends here with "", before any prefix is chosen, so no label
        // ever shows a bare prefix.
        val value = formatNumber(line, color).takeIf { it.isNotEmpty() } ?: return ""
        return when (line.lineKey as? AdxLineType) {
            AdxLineType.PlusDiLine -> "${option.state.timePeriod} +DI: $value"
            AdxLineType.MinusDiLine -> "-DI: $value"
            AdxLineType.AdxLine -> "ADX: $value"
            AdxLineType.AdxrLine -> if (option.state.showAdxr) "ADXR: $value" else null
            null -> null
        } ?: ""
    }
}
