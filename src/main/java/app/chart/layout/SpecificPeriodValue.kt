/*
 * Holds a start time, end time and highlight color for one period. All three start at zero and can
 * be written only inside this class, and lineColorPair always returns null.
 */
package app.chart.layout

class SpecificPeriodValue {

    var startTime: Long = 0L
        private set
    var endTime: Long = 0L
        private set
    var highlightColor: Int = 0
        private set

    val lineColorPair: RangeExtra? get() = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpecificPeriodValue) return false

        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (highlightColor != other.highlightColor) return false
        if (lineColorPair != other.lineColorPair) return false

        return true
    }

    /**
     * Folds the fields with multiplier 31. The null lineColorPair hashes as 0 through Kotlin's
     * nullable hashCode.
     */
    override fun hashCode(): Int {
        var result = startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + highlightColor.hashCode()
        result = 31 * result + lineColorPair.hashCode()
        return result
    }

    override fun toString(): String {
        return "SpecificPeriodValue(startTime=$startTime, endTime=$endTime, highlightColor=$highlightColor, lineColorPair=$lineColorPair)"
    }


}
