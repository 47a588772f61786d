/*
 * Maps a chart's bar times onto highlight groups. Each time is reduced to its time of day in the
 * chart's zone, and the indices are filtered per daily section or per specific period. runs() then
 * merges consecutive indices into range bars. Every section and period adds exactly one group,
 * which is empty if no bar matched.
 */
package app.chart.factory

import app.chart.layout.HighlightValue
import chart.axis.RangeBarLayer.RangeBar
import chart.data.InternalChartData
import chart.model.ChartInterval
import chart.model.TimeZoneType
import java.util.Calendar

/**
 * Turns the highlight settings of a chart into the bar groups the highlight layer draws, in
 * display-index units.
 */
object HighlightTool {

    /**
     * One group per daily section (intraday intervals only: the bars whose time of day, in the
     * chart's zone, lies in [start, end)), then one per specific period (bars with start <= time
     * <= end). Each run of consecutive bars becomes one bar from half a slot before its first bar
     * to half a slot after its last.
     */
    @JvmStatic
    fun generateHighlightContainers(
        value: HighlightValue,
        chartData: InternalChartData,
        interval: ChartInterval,
        timeZoneType: TimeZoneType
    ): List<List<RangeBar>> {
        val times = chartData.timeList
        val calendar = Calendar.getInstance(timeZoneType.timeZone)
        // This gives milliseconds since local midnight with the seconds dropped, so 09:30:45 gives
        // (9 × 60 + 30) × 60 × 1000 = 34,200,000. One Calendar is reused for every time.
        val timeOfDay = times.map {
            calendar.timeInMillis = it
            (calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60 * 1000
        }
        val groups = mutableListOf<List<RangeBar>>()
        if (interval.isIntraday) {
            value.dailyValues.forEach { section ->
                val indices = times.indices.filter {
                    timeOfDay[it] >= section.section.startMinutes && timeOfDay[it] < section.section.endMinutes
                }
                groups += runs(indices, section.color)
            }
        }
        value.specificPeriodValues.forEach { period ->
            groups += runs(times.indices.filter { times[it] in period.startTime..period.endTime }, period.highlightColor)
        }
        return groups
    }

    private fun runs(indices: List<Int>, color: Int): List<RangeBar> {
        val bars = mutableListOf<RangeBar>()
        var first = -1
        var last = -1
        // Appending Int.MIN_VALUE closes the last run, since it can never equal last + 1. The
        // indices arrive ascending, so [2, 3, 4, 7] gives bars 1.5..4.5 and 6.5..7.5, and an empty
        // list gives no bars.
        for (index in indices + Int.MIN_VALUE) {
            if (first >= 0 && index == last + 1) {
                last = index
                continue
            }
            if (first >= 0) bars += RangeBar(first - 0.5f, last + 0.5f, color)
            first = index
            last = index
        }
        return bars
    }
}
