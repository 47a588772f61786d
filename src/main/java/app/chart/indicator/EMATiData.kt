/*
 * Fills the four abstract slots of FourLineTiData with optional moving average lines and keys them
 * by EmaLine, so callers can reach them either by slot or by key.
 */
package app.chart.indicator

import app.chart.line.EmaLine
import app.chart.ti.TiLine

/**
 * Exponential Moving Average.
 */
data class EMATiData(
    override val line1: TiLine? = null,
    override val line2: TiLine? = null,
    override val line3: TiLine? = null,
    override val line4: TiLine? = null
) : FourLineTiData<EmaLine>() {

    init {
        lines += EmaLine.Line1 to line1
        lines += EmaLine.Line2 to line2
        lines += EmaLine.Line3 to line3
        lines += EmaLine.Line4 to line4
    }

    /**
     * Each present line is aligned to timeList; absent ones stay null.
     */
    override fun withTimeList(timeList: List<Long>): EMATiData {
        return EMATiData(
            line1 = getLine(EmaLine.Line1)?.align(timeList),
            line2 = getLine(EmaLine.Line2)?.align(timeList),
            line3 = getLine(EmaLine.Line3)?.align(timeList),
            line4 = getLine(EmaLine.Line4)?.align(timeList)
        )
    }
}
