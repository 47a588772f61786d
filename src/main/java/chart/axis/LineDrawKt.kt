/*
 * Canvas helpers that draw a full-width horizontal or full-height vertical line across the chart
 * content rectangle at a given pixel coordinate; the border and crosshair layers use both.
 */
package chart.axis

import android.graphics.Canvas
import android.graphics.Paint
import app.chart.layout.LayerLayoutCalculator

internal fun Canvas.drawHorizontalLine(
    y: Float,
    layoutModel: LayerLayoutCalculator,
    linePaint: Paint
) = drawLine(
    layoutModel.chartContentModel.left,
    y,
    layoutModel.chartContentModel.right,
    y,
    linePaint
)


internal fun Canvas.drawVerticalLine(
    x: Float,
    layoutModel: LayerLayoutCalculator,
    linePaint: Paint
) = drawLine(
    x,
    layoutModel.chartContentModel.top,
    x,
    layoutModel.chartContentModel.bottom,
    linePaint
)
