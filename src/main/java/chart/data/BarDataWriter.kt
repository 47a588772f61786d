/*
 * A plain mutable holder with no logic. Every field starts at zero, so a new writer reads as an
 * empty bar at time 0.
 */
package chart.data

/**
 * The running values of the bar that quote snapshots build (CandleUpdater): the last update time,
 * open, high, low, close and the cumulative volume. A series keeps one (InternalChartData.barDataWriter).
 */
class BarDataWriter {
    var time: Long = 0L
    var open: Double = 0.0
    var high: Double = 0.0
    var low: Double = 0.0
    var close: Double = 0.0
    var volume: Long = 0L
}
