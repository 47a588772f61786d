/*
 * Holds up to four indicator lines, overriding the line1 to line4 properties of FourLineTiData,
 * and registers them in the inherited lines map under WmaLine.Line1 to Line4 when it is
 * constructed. withTimeList returns a new instance whose lines are aligned to a time list.
 * Equality and hashing use the four lines in order.
 */
package app.chart.indicator

import app.chart.line.WmaLine
import app.chart.ti.TiLine

class WmaTiData(
    override val line1: TiLine? = null,
    override val line2: TiLine? = null,
    override val line3: TiLine? = null,
    override val line4: TiLine? = null
) : FourLineTiData<WmaLine>() {

    init {
        lines.putAll(
            listOf(
                WmaLine.Line1 to line1,
                WmaLine.Line2 to line2,
                WmaLine.Line3 to line3,
                WmaLine.Line4 to line4
            )
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WmaTiData) return false

        if (line1 != other.line1) return false
        if (line2 != other.line2) return false
        if (line3 != other.line3) return false
        if (line4 != other.line4) return false

        return true
    }

    override fun hashCode(): Int {
        var result = line1?.hashCode() ?: 0
        result = 31 * result + (line2?.hashCode() ?: 0)
        result = 31 * result + (line3?.hashCode() ?: 0)
        result = 31 * result + (line4?.hashCode() ?: 0)
        return result
    }

    /**
     * Each line is looked up by key rather than read from the fields, then aligned to timeList and
     * passed in the same position. A missing line stays null.
     */
    override fun withTimeList(timeList: List<Long>): WmaTiData {
        return WmaTiData(
            getLine(WmaLine.Line1)?.align(timeList),
            getLine(WmaLine.Line2)?.align(timeList),
            getLine(WmaLine.Line3)?.align(timeList),
            getLine(WmaLine.Line4)?.align(timeList)
        )
    }

    override fun toString(): String {
        return "WMATiData(line1=$line1, line2=$line2, line3=$line3, line4=$line4)"
    }

}
