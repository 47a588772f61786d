/*
 * Turns the loaded bars into the slots the x axis is laid out on: each slot is a time plus a flag
 * for whether it gets a mark. Intraday charts get every bar start of every session of each trading
 * day, whether or not a bar was loaded there. Day, week and month charts get the loaded bar times
 * as they are. Both functions return an empty list when there is no default data pair.
 */
package app.chart.range

import app.chart.layout.TimeModel
import chart.data.ChartDataContainer
import chart.model.ChartInterval
import chart.model.DisplayEntry
import java.util.Calendar

/**
 * Builds the chart's display time line (DisplayEntry slots) from the loaded bars: the session
 * slots of every trading day for intraday charts, the bars themselves for day/week/month charts.
 * The visible slots are the ones the x axis marks.
 */
class ChartRangeBuilder {

    companion object {

        /** How far apart the x axis marks of a day, week or month chart are. */
        enum class RangeType(val months: Int) {
            THREE_MONTHS(3), ONE_YEAR(12), FIVE_YEARS(60)
        }

        /**
         * One slot per bar start of each session range of the time model, for every day the bars
         * fall on (bar times are their period start, as ChartInterval.truncator gives them). A
         * slot is marked at each session start and then every full hour (every second hour for
         * 30 and 60 minute bars); with filterHours, only the full hours listed are marked.
         */
        @JvmStatic
        @JvmOverloads
        fun buildIntervals(data: ChartDataContainer?, interval: ChartInterval, timeModel: TimeModel,
                           filterHours: IntArray? = null): List<DisplayEntry> {
            val pair = data?.defaultDataPair ?: return emptyList()
            // The session bounds are used as milliseconds from the day's start. time advances by
            // step and is divided by 60 000 to get the minute of day; a 5-minute chart steps 300
            // 000.
            val step = minutesOf(interval) * 60_000L
            val markEvery = if (minutesOf(interval) >= 30) 120 else 60
            val result = ArrayList<DisplayEntry>()
            for (day in pair.getDistinctDays(data.timeZoneType)) {
                timeModel.intervals.forEachIndexed { index, range ->
                    var time = range.startMinutes
                    while (time < range.endMinutes) {
                        val minuteOfDay = (time / 60_000L).toInt()
                        val visible = if (filterHours != null) {
                            // With filterHours, only whole hours in the array are marked; {10, 14}
                            // marks 10:00 and 14:00 and not even the session start.
                            minuteOfDay % 60 == 0 && filterHours.contains(minuteOfDay / 60)
                        } else {
                            // && binds before ||, so the first session's start is marked, and
                            // after that every slot on a multiple of markEvery. With 30-minute
                            // bars, 10:00 (minute 600) is marked, but 11:00 (660 % 120 = 60) is
                            // not.
                            time == range.startMinutes && index == 0 || minuteOfDay % markEvery == 0
                        }
                        result.add(DisplayEntry(day.time + time, visible))
                        time += step
                    }
                }
            }
            return result
        }

        /**
         * The loaded bars in their order; a bar is marked when it starts a new block of the range
         * type's months (e.g. the first day bar of each quarter for THREE_MONTHS).
         */
        @JvmStatic
        fun buildPeriodPoints(data: ChartDataContainer?, rangeType: RangeType): List<DisplayEntry> {
            val times = data?.defaultDataPair?.chartData?.timeList ?: return emptyList()
            val calendar = Calendar.getInstance(data.timeZoneType.timeZone)
            var lastBlock: Int? = null
            return times.map { time ->
                calendar.timeInMillis = time
                // Months are counted from year zero in the data's time zone. With THREE_MONTHS,
                // March 2024 gives (24288 + 2) / 3 = 8096 and April gives 24291 / 3 = 8097, so
                // April's first bar is marked. The very first bar never is.
                val block = (calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH)) / rangeType.months
                val visible = lastBlock != null && block != lastBlock
                lastBlock = block
                DisplayEntry(time, visible)
            }
        }

        private fun minutesOf(interval: ChartInterval): Int = when (interval) {
            ChartInterval.MIN_1 -> 1
            ChartInterval.MIN_3 -> 3
            ChartInterval.MIN_5 -> 5
            ChartInterval.MIN_15 -> 15
            ChartInterval.MIN_30 -> 30
            else -> 60
        }
    }
}
