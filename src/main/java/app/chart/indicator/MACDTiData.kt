/*
 * Holds the optional MACD, signal and histogram lines and keys them by MacdLineType; withTimeList
 * returns a copy with present lines aligned to a time list.
 */
package app.chart.indicator

import app.chart.line.MacdLineType
import app.chart.ti.TiLine

/**
 * Moving Average Convergence-Divergence Indicator.
 */
data class MACDTiData(
    val macdLine1: TiLine? = null,
    val macdLine2: TiLine? = null,
    val diffLine: TiLine? = null
) : TiDataKeyed<MacdLineType>() {

    /**
     * macdLine2 is the signal line and diffLine the histogram, as mapped here.
     */
    init {
        lines += MacdLineType.MacdLine to macdLine1
        lines += MacdLineType.MacdSignalLine to macdLine2
        lines += MacdLineType.MacdHistogramLine to diffLine
    }

    override fun withTimeList(timeList: List<Long>): MACDTiData {
        return MACDTiData(
            macdLine1 = getLine(MacdLineType.MacdLine)?.align(timeList),
            macdLine2 = getLine(MacdLineType.MacdSignalLine)?.align(timeList),
            diffLine = getLine(MacdLineType.MacdHistogramLine)?.align(timeList)
        )
    }
}
