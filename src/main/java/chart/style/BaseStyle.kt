/*
 * Holds the chart's base colors as plain Ints, plus line styles for the grid, the previous close
 * and an optional border.
 */
package chart.style

import app.chart.style.ChartStyle.LineStyle

data class BaseStyle(
    val backgroundColor: Int,
    val chartAreaBackgroundColor: Int,
    val borderColor: BorderStyle?,
    val gridLineColor: LineStyle,
    val xAxisTextColor: Int,
    val yAxisTextColor: Int,
    val previousCloseColor: LineStyle,
)
