/*
 * Keeps the loaded bars and a display copy built from them side by side. updateDisplayData
 * rebuilds displayData from chartData whenever the display time line changes, and drawing code
 * reads displayData. Only the constructor, updateDisplayData and copy assign displayData. With no
 * time line, displayData is the same object as chartData.
 */
package chart.data

import chart.model.DisplayEntry
import chart.model.TimeZoneType
import java.util.Calendar
import java.util.Date

/**
 * The bars as loaded (chartData, on which the TI lines are computed) and the bars as the chart
 * shows them (displayData): with a display time line, one slot per entry, in its order (a slot
 * with no bar holds NaN prices and 0 volume; the TI lines are aligned to the same times); with
 * none, the loaded bars themselves.
 */
class InternalChartDataPair(val chartData: InternalChartData?) {

    var displayData: InternalChartData? = chartData
        private set

    fun updateDisplayData(displayTimeList: List<DisplayEntry>) {
        val data = chartData
        // An empty time line or no loaded data makes the display fall back to the loaded bars
        // themselves, the same object and not a copy.
        if (data == null || displayTimeList.isEmpty()) {
            displayData = data
            return
        }
        val display = InternalChartData()
        displayTimeList.forEach { entry ->
            val bar = data.getChartValue(entry.time)
            if (bar != null) display.putValues(entry.time, bar.time, bar.open, bar.high, bar.low, bar.close, bar.volume)
            else display.putValues(entry.time, entry.time, Double.NaN, Double.NaN, Double.NaN, Double.NaN, 0L)
        }
        val times = displayTimeList.map { it.time }
        display.replaceTiDataMap(data.tiDataMap.mapValues { it.value.withTimeList(times) })
        // Selection, last cumulative volume and end time are carried over, so the display object
        // answers these as the loaded data would.
        display.selectedTime = data.selectedTime
        display.lastCumulativeVolume = data.lastCumulativeVolume
        display.endTime = data.endTime
        displayData = display
    }

    /** The calendar days (midnight in the zone) that the loaded bars fall on, oldest first. */
    fun getDistinctDays(timeZoneType: TimeZoneType): List<Date> {
        // One Calendar is reused across the whole map; each bar's time resets every field below
        // the day, so nothing carries over between bars.
        val calendar = Calendar.getInstance(timeZoneType.timeZone)
        return (chartData?.timeList ?: emptyList()).map { time ->
            calendar.timeInMillis = time
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            calendar.time
        }.distinct()
    }

    /** Both sides are copied, so changes to the copy's bars leave this pair alone. */
    fun copy(): InternalChartDataPair {
        val copied = InternalChartDataPair(chartData?.copy())
        // Identity is kept. If the display was the loaded data itself, the copy's display is the
        // copy's loaded data rather than a second, separate copy.
        copied.displayData = if (displayData === chartData) copied.chartData else displayData?.copy()
        return copied
    }
}
