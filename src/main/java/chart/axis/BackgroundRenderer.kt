/*
 * Paints the chart backdrop: draw floods the whole canvas with the base style's background color,
 * then fills the chart content rectangle with its chart-area color. Both paints stay white until a
 * style with a baseStyle arrives.
 */
package chart.axis

import android.graphics.Canvas
import android.graphics.Color
import app.chart.factory.ChartMapper
import app.chart.factory.PaintFactory
import app.chart.layout.LayerLayoutCalculator
import app.chart.style.ChartStyle

class BackgroundRenderer : BaseLayer() {

    private val rectPaint = PaintFactory.createFillPaint(
        Color.WHITE,
        false,
    )

    private val backgroundPaint = PaintFactory.createFillPaint(
        Color.WHITE,
        false,
    )

    override fun onStyleChanged(chartStyle: ChartStyle) {
        chartStyle.baseStyle?.let { baseStyle ->
            rectPaint.color = baseStyle.chartAreaBackgroundColor
            backgroundPaint.color = baseStyle.backgroundColor
        }
    }

    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        // The full-canvas fill must come first, or it would cover the content rectangle drawn
        // after it.
        canvas.drawColor(backgroundPaint.color)
        canvas.drawRect(layoutModel.chartContentModel.toRectF(), rectPaint)
    }
}
