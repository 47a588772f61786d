/*
 * Holds an optional RSI line and its signal line, keyed by RsiLineType, and rebuilds both aligned
 * to a time list.
 */
package app.chart.indicator

import app.chart.line.RsiLineType
import app.chart.ti.TiLine

/**
 * Relative Strength Index.
 */
data class RSITiData(
    val rsiLine: TiLine? = null,
    val smaLine: TiLine? = null
) : TiDataKeyed<RsiLineType>() {

    init {
        lines += RsiLineType.RsiLine to rsiLine
        // smaLine is what the RsiSignalLine key returns.
        lines += RsiLineType.RsiSignalLine to smaLine
    }

    override fun withTimeList(timeList: List<Long>): RSITiData {
        return RSITiData(
            rsiLine = getLine(RsiLineType.RsiLine)?.align(timeList),
            smaLine = getLine(RsiLineType.RsiSignalLine)?.align(timeList)
        )
    }
}
