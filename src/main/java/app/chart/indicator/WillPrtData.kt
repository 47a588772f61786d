/*
 * Holds the two lines of this indicator and registers them in the inherited lines map under
 * WilliamsRLineType.Will and Sma when it is constructed. Equality, hashing and toString use only
 * the two constructor lines.
 */
package app.chart.indicator

import app.chart.line.WilliamsRLineType
import app.chart.ti.TiLine

class WillPrtData(
    val willLine: TiLine? = null,
    val smaLine: TiLine? = null
) : TiDataKeyed<WilliamsRLineType>() {

    init {
        lines.putAll(
            listOf(
                WilliamsRLineType.Will to willLine,
                WilliamsRLineType.Sma to smaLine
            )
        )
    }

    /**
     * Each line is fetched by its key, aligned to timeList and passed to a new instance. An absent
     * line stays null.
     */
    override fun withTimeList(timeList: List<Long>): WillPrtData {
        return WillPrtData(
            getLine(WilliamsRLineType.Will)?.align(timeList),
            getLine(WilliamsRLineType.Sma)?.align(timeList)
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WillPrtData) return false

        if (willLine != other.willLine) return false
        if (smaLine != other.smaLine) return false

        return true
    }

    override fun hashCode(): Int {
        var result = willLine?.hashCode() ?: 0
        result = 31 * result + (smaLine?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WILLPRTiData(willLine=$willLine, smaLine=$smaLine)"
    }

}
