/*
 * Keeps the bars in a LinkedHashMap, so index order and time order agree as long as bars are put
 * in time order. The column getters build fresh lists from it on every call. Indicator results sit
 * in tiDataMap keyed by their config and are only ever swapped whole, through replaceTiDataMap.
 * The stream-update values (selectedTime, lastCumulativeVolume, endTime and the bar writer) are
 * kept alongside the bars.
 */
package chart.data

import app.chart.indicator.TiDataMap
import zentazo.TiConfig

/**
 * The bars of one series keyed by their time (insertion order is time order), and the indicator
 * data calculated from them.
 */
class InternalChartData @JvmOverloads constructor(
    val chartDataMap: LinkedHashMap<Long, OriginalChartValues> = LinkedHashMap(),
    tiDataMap: LinkedHashMap<TiConfig<*>, TiDataMap<*>> = LinkedHashMap(),
) {
    var tiDataMap: LinkedHashMap<TiConfig<*>, TiDataMap<*>> = tiDataMap
        private set

    /** Time of the bar the stream updates last. */
    var selectedTime: Long? = null

    /** Cumulative volume at the last stream update (CandleUpdater). */
    var lastCumulativeVolume: Long = 0L

    /** Time of the last stream update (CandleUpdater). */
    var endTime: Long = 0L

    val size: Int get() = chartDataMap.size

    /**
     * A new list on every call, in map order.
     */
    val timeList: List<Long> get() = chartDataMap.keys.toList()

    val lastValue: OriginalChartValues? get() = chartDataMap.values.lastOrNull()

    private val barWriter = BarDataWriter()

    /** The snapshot bar this series folds quote snapshots into (CandleUpdater). */
    fun barDataWriter(): BarDataWriter = barWriter

    fun getTimes(): List<Long> = timeList

    /**
     * Each column getter maps the bars in order into a new list, so [b1, b2] gives [b1.open,
     * b2.open].
     */
    fun getOpens(): List<Double> = chartDataMap.values.map { it.open }

    fun getHighs(): List<Double> = chartDataMap.values.map { it.high }

    fun getLows(): List<Double> = chartDataMap.values.map { it.low }

    fun getCloses(): List<Double> = chartDataMap.values.map { it.close }

    fun getVolumes(): List<Long> = chartDataMap.values.map { it.volume }

    fun getChartValue(time: Long?): OriginalChartValues? = time?.let { chartDataMap[it] }

    /**
     * Walks the values, so the cost grows with index; an index that is negative or out of range
     * gives null.
     */
    fun getChartValueAt(index: Int): OriginalChartValues? = chartDataMap.values.elementAtOrNull(index)

    /**
     * Puts the bar under key (a new key goes last, an existing one is replaced in place).
     */
    fun putValues(key: Long, time: Long, open: Double, high: Double, low: Double, close: Double, volume: Long) {
        // key orders the map while time is stored inside the bar, so the two may differ. Putting
        // an existing key again keeps its position, e.g. putting key 100 a second time leaves that
        // bar where it was.
        chartDataMap[key] = OriginalChartValues(time, open, high, low, close, volume)
    }

    fun getTiData(option: TiConfig<*>): TiDataMap<*>? = tiDataMap[option]

    fun replaceTiDataMap(map: Map<TiConfig<*>, TiDataMap<*>>) {
        // The given map is copied, so later changes to it do not reach this series; the order
        // follows the given map's iteration order.
        tiDataMap = LinkedHashMap(map)
    }

    /** Bars with a close, i.e. not NaN. */
    fun countValidValues(): Int = chartDataMap.values.count { !it.close.isNaN() }

    /** Index of the last bar with a close, or -1. */
    fun getLastValidIndex(): Int = chartDataMap.values.indexOfLast { !it.close.isNaN() }

    /**
     * Each bar is copied with its own copy(). The new tiDataMap is a fresh map that shares the
     * same TiDataMap objects. The copy gets a new, zeroed BarDataWriter rather than this one's
     * values.
     */
    fun copy(): InternalChartData =
        InternalChartData(
            LinkedHashMap(chartDataMap.mapValues { it.value.copy() }),
            LinkedHashMap(tiDataMap),
        ).also {
            it.selectedTime = selectedTime
            it.lastCumulativeVolume = lastCumulativeVolume
            it.endTime = endTime
        }
}
