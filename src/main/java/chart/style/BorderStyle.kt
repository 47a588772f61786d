/*
 * Groups one line style per chart edge, and each side can be null on its own.
 */
package chart.style

import app.chart.style.ChartStyle.LineStyle

data class BorderStyle(
    val left: LineStyle?,
    val top: LineStyle?,
    val right: LineStyle?,
    val bottom: LineStyle?,
)
