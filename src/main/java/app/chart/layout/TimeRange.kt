/*
 * Holds a time span given as HHMM integers and converts both ends to milliseconds since midnight
 * for segment arithmetic.
 */
package app.chart.layout

class TimeRange(
    private val startTime: Int,
    private val endTime: Int
) {

    val startMinutes: Long = toMinutes(startTime)
    val endMinutes: Long = toMinutes(endTime)

    /**
     * Despite the name, this returns milliseconds. For example, 930 becomes 9*60+30 = 570 minutes,
     * which is 34,200,000 ms.
     */
    private fun toMinutes(time: Int): Long = (time / 100 * 60L + time % 100) * 60 * 1000

    /**
     * Whole minutes per row. For example, 930 to 1130 over 4 rows gives 30, and rows of 0 throws
     * ArithmeticException.
     */
    fun getMinutesPerSegment(rows: Int): Long = (endMinutes - startMinutes) / rows / (60 * 1000)

    fun getTimeAtMinute(minute: Long): Long = startMinutes + minute * (60 * 1000)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeRange) return false

        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "[$startTime-$endTime]"
    }

    companion object TimeRangeFactory
}
