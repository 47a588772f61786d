/*
 * Holds one code's chart series for a single interval and time zone as keyed InternalChartDataPair
 * entries, plus the patterns that turn timestamps into display and export text. Data goes in
 * through addData and comes out by key or through defaultDataPair. updateDisplayTimes reaches
 * every pair. copy, equals and hashCode all use the same map and both format fields.
 */
package chart.data

import chart.model.ChartInterval
import chart.model.DisplayEntry
import chart.model.TimeZoneType
import java.util.Date

class ChartDataContainer(
    val code: String,
    val interval: ChartInterval,
    val timeZoneType: TimeZoneType
) {
    val dataPairList = HashMap<String, InternalChartDataPair>()
    var dateFormat: String = "yyyyMMddHHmm"
    var exportDateFormat: String = "yyyyMMddHHmm"

    /**
     * Wraps the data, even when it is null, in a new pair, and replaces any pair already stored
     * under the key.
     */
    fun addData(key: String, data: InternalChartData?) {
        dataPairList[key] = InternalChartDataPair(data)
    }

    fun copy(): ChartDataContainer {
        return ChartDataContainer(code, interval, timeZoneType).also {
            it.dateFormat = dateFormat
            it.exportDateFormat = exportDateFormat
            it.dataPairList.clear()
            // The copy holds each pair's own copy() under the same key, so adding or removing keys
            // on one container later leaves the other's map unchanged.
            it.dataPairList.putAll(this.dataPairList.map { (key, value) -> key to value.copy() })
        }
    }

    fun formatExportTime(time: Long?): String {
        // A null time, or any exception while building or using the formatter, yields an empty
        // string instead of propagating.
        return time?.let { runCatching { timeZoneType.getFormatter(exportDateFormat).format(it) }.getOrNull() } ?: ""
    }

    fun formatDisplayTime(time: Long?): String {
        return time?.let { runCatching { timeZoneType.getFormatter(dateFormat).format(it) }.getOrNull() } ?: ""
    }

    fun getDataPair(key: String): InternalChartDataPair? {
        return runCatching { dataPairList[key] }.getOrNull()
    }

    val defaultDataPair: InternalChartDataPair?
        get() = getDataPair("default")

    fun getDates(timeZoneType: TimeZoneType = this.timeZoneType): List<Date> {
        // Days come from whichever pair the map yields first, and an empty map gives an empty
        // list.
        return dataPairList.values.firstOrNull()?.getDistinctDays(timeZoneType) ?: listOf()
    }

    fun updateDisplayTimes(displayTimeList: List<DisplayEntry>) {
        dataPairList.forEach { it.value.updateDisplayData(displayTimeList) }
    }

    override fun equals(other: Any?): Boolean {
        // Equality compares the same fields that feed hashCode.
        if (this === other) return true
        if (other !is ChartDataContainer) return false
        return dataPairList == other.dataPairList &&
            code == other.code &&
            interval == other.interval &&
            timeZoneType == other.timeZoneType &&
            dateFormat == other.dateFormat &&
            exportDateFormat == other.exportDateFormat
    }

    /**
     * Mirrors equals field by field, so the hash changes after addData or after either format is
     * reassigned.
     */
    override fun hashCode(): Int {
        var result = dataPairList.hashCode()
        result = 31 * result + code.hashCode()
        result = 31 * result + interval.hashCode()
        result = 31 * result + timeZoneType.hashCode()
        result = 31 * result + dateFormat.hashCode()
        result = 31 * result + exportDateFormat.hashCode()
        return result
    }

    override fun toString(): String {
        return "ChartDataContainer(code=$code, interval=$interval, timeZoneType=$timeZoneType)"
    }

    companion object
}
