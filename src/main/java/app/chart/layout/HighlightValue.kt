/*
 * Groups a chart's highlight ranges, the specific-period values and the daily section highlights,
 * together with the chart interval. Equality compares both lists element by element in order, as
 * LinkedList equality does, and also compares the private interval.
 */
package app.chart.layout

import chart.model.ChartInterval
import java.util.LinkedList

class HighlightValue(
    val specificPeriodValues: LinkedList<SpecificPeriodValue>,
    val dailyValues: LinkedList<SectionHighlight>,
    private val interval: ChartInterval
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HighlightValue) return false

        if (specificPeriodValues != other.specificPeriodValues) return false
        if (dailyValues != other.dailyValues) return false
        if (interval != other.interval) return false

        return true
    }

    /**
     * The lists hash by content, so mutating a list changes this object's hash.
     */
    override fun hashCode(): Int {
        var result = specificPeriodValues.hashCode()
        result = 31 * result + dailyValues.hashCode()
        result = 31 * result + interval.hashCode()
        return result
    }

    override fun toString(): String {
        return "HighlightValue(specificPeriodValues=$specificPeriodValues, dailyValues=$dailyValues, interval=$interval)"
    }

}
