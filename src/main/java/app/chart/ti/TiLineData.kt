/*
 * One timed indicator value; NaN marks a missing point.
 */
package app.chart.ti

data class TiLineData(val time: Long, val value: Double)
