/*
 * Builds the legend labels for an RSI sub-chart with an optional SMA signal line. It keeps its own
 * data holder, lists the RSI and signal entries, takes each line's color from the RSI style, and
 * turns each formatted value into text prefixed with its period.
 */
package app.chart.rsi

import app.chart.indicator.RSITiData
import app.chart.ti.TiLine
import app.indicator2.RsiState
import chart4.DataWrapper
import chart4.PlainLabelRenderer
import app.chart.line.RsiLineType
import zentazo.RsiConfig
import java.util.LinkedList

class RsiSmaLayer(
    option: RsiConfig,
) : PlainLabelRenderer<RsiState, RsiConfig, RsiLineType, RSITiData>(
    option,
) {
    private val cache = DataWrapper(RSITiData())

    override var numberFormat = "#,##0.000"

    override fun getWrapper() = cache

    /**
     * Yields null when the style, its sub-chart section or the RSI style is absent.
     */
    override fun getLabelColor(key: RsiLineType) = style?.subChartTiStyle?.rsi?.run {
        when (key) {
            RsiLineType.RsiLine -> rsiLineColor
            RsiLineType.RsiSignalLine -> signalLineColor
        }
    }

    override fun getLabelEntries(data: RSITiData): LinkedList<InternalInfo<RsiLineType>?> {
        val list = listOf(
            createInfo(RsiLineType.RsiLine, data.rsiLine),
            createInfo(RsiLineType.RsiSignalLine, data.smaLine),
        )
        return LinkedList(list)
    }

    override fun formatValue(line: TiLine): String {
        val color = color
        val str = formatNumber(line, color).takeIf { it.isNotEmpty() }

        // A blank formatted value gives an empty label; for example, period 14 and "55.123" give
        // "14 RSI: 55.123".
        val description = str?.let {
            when (line.lineKey as? RsiLineType) {
                RsiLineType.RsiLine -> "${option.state.timePeriod} RSI: "
                RsiLineType.RsiSignalLine -> {
                    // With showSma off the signal label is empty, which matches the painter
                    // skipping that line.
                    if (option.state.showSma) {
                        "${option.state.timePeriodSma}-SMA: "
                    } else {
                        null
                    }
                }
                null -> null
            }?.let { pre -> "$pre$it" }
        }

        return description ?: ""
    }
}
