/*
 * Holds colors for the cross value display; only its border line style may be null.
 */
package chart.style

import androidx.annotation.ColorInt
import app.chart.style.ChartStyle.LineStyle

data class CrossValueStyle(
    @ColorInt val backgroundColor: Int,
    val borderColor: LineStyle?,
    val lineColor: LineStyle,
    @ColorInt val textColor: Int,
)
