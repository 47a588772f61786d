package chart.data

/**
 * One bar as it came from the server: its time (ms), open, high, low, close and volume.
 */
data class OriginalChartValues(
    var time: Long,
    var open: Double,
    var high: Double,
    var low: Double,
    var close: Double,
    var volume: Long,
)
