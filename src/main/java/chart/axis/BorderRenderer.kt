/*
 * Draws up to four straight border lines along the edges of the chart content rectangle.
 * onStyleChanged builds one stroke paint per side from the base style's border line styles. draw
 * strokes only the sides whose paint is non-null, so leaving a side out of the style hides that
 * edge.
 */
package chart.axis

import android.graphics.Canvas
import android.graphics.Paint
import app.chart.factory.ChartMapper
import app.chart.factory.PaintFactory
import app.chart.layout.LayerLayoutCalculator
import app.chart.style.ChartStyle

class BorderRenderer : BaseLayer() {

    private var leftBorderPaint: Paint? = null
    private var topBorderPaint: Paint? = null
    private var rightBorderPaint: Paint? = null
    private var bottomBorderPaint: Paint? = null

    override fun onStyleChanged(chartStyle: ChartStyle) {
        // A null baseStyle keeps the previous paints. A present baseStyle with a null side, or a
        // null borderColor, resets that side's paint to null.
        chartStyle.baseStyle?.let { baseStyle ->
            val borderStyle = baseStyle.borderColor

            leftBorderPaint = createBorderPaint(borderStyle?.left)
            topBorderPaint = createBorderPaint(borderStyle?.top)
            rightBorderPaint = createBorderPaint(borderStyle?.right)
            bottomBorderPaint = createBorderPaint(borderStyle?.bottom)
        }
    }

    /**
     * Returns null for a null line style, which is how a side is switched off.
     */
    private fun createBorderPaint(lineStyle: ChartStyle.LineStyle?): Paint? =
        lineStyle?.let {
            PaintFactory.createStrokePaint(
                it.color,
                true,
                it.effect,
                it.lineWidth,
            )
        }

    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        leftBorderPaint?.run {
            // Each line spans the content rectangle's full height, or full width for top and
            // bottom, at that edge's pixel coordinate.
            canvas.drawVerticalLine(layoutModel.chartContentModel.left, layoutModel, this)
        }
        topBorderPaint?.run {
            canvas.drawHorizontalLine(layoutModel.chartContentModel.top, layoutModel, this)
        }
        rightBorderPaint?.run {
            canvas.drawVerticalLine(layoutModel.chartContentModel.right, layoutModel, this)
        }
        bottomBorderPaint?.run {
            canvas.drawHorizontalLine(
                layoutModel.chartContentModel.bottom,
                layoutModel,
                this
            )
        }
    }
}
