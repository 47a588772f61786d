/*
 * Holds up to four indicator lines under the keys Line1 to Line4, and can rebuild itself with
 * every present line aligned to a time list.
 */
package app.chart.indicator

import app.chart.line.SmaLine
import app.chart.line.SmaLine.Line1
import app.chart.line.SmaLine.Line2
import app.chart.line.SmaLine.Line3
import app.chart.line.SmaLine.Line4
import app.chart.ti.TiLine

data class SMATiData(
    override val line1: TiLine? = null,
    override val line2: TiLine? = null,
    override val line3: TiLine? = null,
    override val line4: TiLine? = null,
) : FourLineTiData<SmaLine>() {
    /**
     * Null lines are stored as entries too, so after construction the map holds all four keys.
     */
    init {
        lines.putAll(
            listOf(
                Line1 to line1,
                Line2 to line2,
                Line3 to line3,
                Line4 to line4,
            ),
        )
    }

    /**
     * Reads each line back from the map rather than from the properties.
     */
    override fun withTimeList(timeList: List<Long>): SMATiData {
        return SMATiData(
            getLine(Line1)?.align(timeList),
            getLine(Line2)?.align(timeList),
            getLine(Line3)?.align(timeList),
            getLine(Line4)?.align(timeList),
        )
    }
}
