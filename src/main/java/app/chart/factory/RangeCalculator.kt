/*
 * Finds the vertical extent, or the extreme point, of the data inside the x window that the
 * ChartAxis currently shows. Every function reads the window from getValueRange(), rounds both
 * ends to list indices, clips them to the list size, slices with subList (end exclusive), drops
 * NaN entries and reduces the slice. Any exception is caught: range functions log it and return
 * NaN bounds, find functions return null.
 */
package app.chart.factory

import app.chart.ti.TiLine
import app.debug.LogFactory
import chart.data.OriginalChartValues
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object RangeCalculator {
    private val logger = LogFactory.Logger("RangeTool")
    /**
     * A window of 2.4..7.6 on a five-item list gives indices max(0,2)=2 to min(5,8)=5, so items 2,
     * 3 and 4 count. A window that starts past the end makes subList throw; this is logged and
     * both bounds stay NaN.
     */
    @JvmStatic
    fun calculateNumberRange(xMapper: ChartAxis, dataList: List<Number>): ValueRange {
        var minValue = Double.NaN
        var maxValue = Double.NaN
        runCatching {

            val list = dataList.subList(
                max(0, xMapper.getValueRange().minValue.roundToInt()),
                min(dataList.size, xMapper.getValueRange().maxValue.roundToInt())
            ).filter { !(it.toDouble()).isNaN() }
             maxValue = list.maxOfOrNull { (it.toDouble()) }?:Double.NaN
             minValue = list.minOfOrNull { (it.toDouble()) }?:Double.NaN
        }.onFailure { logger.withTag("calculateNumberRange").error(it.localizedMessage?:"") }
        return ValueRange(minValue,maxValue)
    }
    @JvmStatic
    fun calculateOriginalChartValueRange(xMapper: ChartAxis, dataList: List<OriginalChartValues>): ValueRange {
        var minValue = Double.NaN
        var maxValue = Double.NaN
        runCatching {

            // Here the start index is clipped to the size, so a window beyond the data gives an
            // empty slice and NaN bounds without an exception.
            val list = dataList.subList(
                min(max(0, xMapper.getValueRange().minValue.roundToInt()),dataList.size),
                min(dataList.size, xMapper.getValueRange().maxValue.roundToInt())
            ).filter { !it.high.isNaN() }.filter { !it.low.isNaN() }
            // The upper bound comes from high and the lower from low, so each point
            // must have both fields set to count.
            maxValue = list.maxOfOrNull { (it.high) }?:Double.NaN
            minValue = list.minOfOrNull { (it.low) }?:Double.NaN
        }.onFailure {
            logger.withTag("calculateOriginalChartValueRange").error(it.localizedMessage?:"")
        }
        return ValueRange(minValue,maxValue)
    }

    @JvmStatic
    fun calculateTiDataRange(xMapper: ChartAxis, tiDataList: List<TiLine?>): ValueRange {
        var minValue = Double.NaN
        var maxValue = Double.NaN
        runCatching {
            // Null lines are skipped, and each remaining line's extremes are folded into the
            // shared bounds. If one line throws, later lines are not visited, but bounds already
            // merged are kept.
            tiDataList.filterNotNull().forEach {
                val list = it.dataList.subList(
                    max(0, xMapper.getValueRange().minValue.roundToInt()),
                    min(it.dataList.size, xMapper.getValueRange().maxValue.roundToInt())
                ).map { v -> v.value }.filter { !it.isNaN() }

                // NaN marks a bound not yet set, so the first line with data sets it directly;
                // lines peaking at 4 and 9 give maxValue 9.
                list.maxOrNull()?.let { value ->
                    maxValue = if (maxValue.isNaN()) value else max(maxValue, value)
                }

                // Find minimum value
                list.minOrNull()?.let { value ->
                    minValue = if (minValue.isNaN()) value else min(minValue, value)
                }
            }


        }.onFailure {
            logger.withTag("calculateTiDataRange").error(it.localizedMessage?:"")
        }
        return ValueRange(minValue,maxValue)
    }

    @JvmStatic
    fun findMaxPoint(xMapper: ChartAxis, dataList: List<OriginalChartValues>): OriginalChartValues? {
        // An empty slice makes maxBy throw NoSuchElementException, which getOrNull turns into
        // null, as it does for index errors.
        return runCatching {
            val list = dataList.subList(
                min(max(0, xMapper.getValueRange().minValue.roundToInt()),dataList.size),
                min(dataList.size, xMapper.getValueRange().maxValue.roundToInt())
            ).filter { !it.high.isNaN() }.filter { !it.low.isNaN() }
            // Ties keep the first point with the largest high.
            list.maxBy { (it.high) }
        }.getOrNull()
    }

    // Similarly for minimum values
    @JvmStatic
    fun findMinPoint(xMapper: ChartAxis, dataList: List<OriginalChartValues>): OriginalChartValues? {
        return runCatching {
            val list = dataList.subList(
                min(max(0, xMapper.getValueRange().minValue.roundToInt()),dataList.size),
                min(dataList.size, xMapper.getValueRange().maxValue.roundToInt())
            ).filter { !it.high.isNaN() }.filter { !it.low.isNaN() }
            // Ties keep the first point with the smallest low.
            list.minBy { (it.low) }
        }.getOrNull()
    }



}
