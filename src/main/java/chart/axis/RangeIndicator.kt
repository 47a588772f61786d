/*
 * Draws and hit-tests two triangular scroll indicators at the left and right edges of the chart
 * content. Nothing happens until setEnabled(true) is called and a source with display data is set.
 * Each side's visibility comes from comparing the x mapper's visible range with the data set's
 * index range. buildTriangle derives the three vertices from the content rectangle and the axis
 * offsets. drawTriangle fills them as a path, and touchesLeft/touchesRight run the same geometry
 * through Indicator.contains. onStyleChanged replaces the initial grey fill with the main style's
 * scrolling indicator colour.
 */
package chart.axis

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import app.chart.factory.ChartMapper
import app.chart.factory.PaintFactory
import app.chart.layout.LayerLayoutCalculator
import app.chart.style.ChartStyle
import chart.data.ChartDataContainer

class RangeIndicator : BaseLayer() {
    private val paint: Paint = PaintFactory.createFillPaint(Color.parseColor("#AA787878"), true)
    private var source: ChartDataContainer? = null
    private var enabled: Boolean = false

    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        clipAndDraw(canvas, layoutModel, callback = {
            drawIndicators(canvas, layoutModel, mappers)
        })
    }

    private fun drawIndicators(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        if (!enabled) return
        val dataSet = (source?.defaultDataPair ?: return).displayData ?: return
        // Example: with 50 values the right triangle shows while the visible maximum is below 50,
        // including 49.5.
        if (mappers.xMapper.getValueRange().maxValue < dataSet.size) {
            drawTriangle(canvas, rightIndicator(layoutModel))
        }
        // The left triangle is drawn for a visible minimum above -0.5; hitTest instead requires at
        // least 0, so between those values it is drawn but touches on it return false.
        if (mappers.xMapper.getValueRange().minValue > -0.5) {
            drawTriangle(canvas, leftIndicator(layoutModel))
        }
    }

    private fun leftIndicator(layoutModel: LayerLayoutCalculator): Indicator? {
        return buildTriangle(layoutModel, true)
    }

    private fun rightIndicator(layoutModel: LayerLayoutCalculator): Indicator? {
        return buildTriangle(layoutModel, false)
    }

    private fun drawTriangle(canvas: Canvas, triangle: Indicator?) {
        triangle?.let {
            canvas.drawPath(it.toPath(), paint)
        }
    }

    private fun buildTriangle(
        layoutModel: LayerLayoutCalculator,
        isLeft: Boolean
    ): Indicator? {
        // Any exception while reading the layout yields null, and drawTriangle and hitTest then
        // treat that side as absent.
        return runCatching {
            val content = layoutModel.chartContentModel
            val centerY = (content.top + content.bottom) / 2f
            // Example: content height 300 gives 30, raised to 40; height 500 gives 50. Top and
            // bottom each lie 0.8 × width from the centre, so a width of 50 spans 80 px
            // vertically.
            val width = (content.height * 0.1f).coerceIn(40f, 55f)
            val height = width * 0.8f
            val top = centerY - height
            val bottom = centerY + height
            // With a left y axis, the left edge is measured from totalAxisOffset and the right
            // edge from content.right minus bottomAxisOffset.
            val inverted = layoutModel.config.isLeftYAxis
            // The tip sits one width inside the edge. Example: left edge 0 and width 40 put the
            // tip at 40 and the base at 80.
            val tip = if (isLeft) {
                (if (inverted) layoutModel.totalAxisOffset else content.left) + width
            } else {
                (if (inverted) content.right - layoutModel.bottomAxisOffset else content.right) - width
            }
            // The base lies one width further inward than the tip, so the left triangle points
            // left and the right triangle points right.
            val corner = if (isLeft) {
                tip + width
            } else {
                tip - width
            }
            // Vertex order is tip, upper corner, lower corner; contains works for either winding.
            Indicator(PointF(tip, centerY), PointF(corner, top), PointF(corner, bottom))
        }.getOrNull()
    }

    private fun hitTest(
        layoutModel: LayerLayoutCalculator,
        mappers: ChartMapper,
        isLeft: Boolean,
        touch: PointF
    ): Boolean {
        if (!enabled) return false
        val dataSet = (source?.defaultDataPair ?: return false).displayData ?: return false
        val triangle = if (isLeft) {
            if (mappers.xMapper.getValueRange().minValue >= 0.0) leftIndicator(layoutModel) else null
        } else if (mappers.xMapper.getValueRange().maxValue < dataSet.size) {
            rightIndicator(layoutModel)
        } else {
            null
        }
        // A side that is hidden, or whose geometry failed, never reports a touch.
        return triangle?.contains(touch) ?: false
    }

    fun touchesLeft(
        layoutModel: LayerLayoutCalculator,
        mappers: ChartMapper,
        touch: PointF
    ): Boolean {
        return hitTest(layoutModel, mappers, true, touch)
    }

    fun touchesRight(
        layoutModel: LayerLayoutCalculator,
        mappers: ChartMapper,
        touch: PointF
    ): Boolean {
        return hitTest(layoutModel, mappers, false, touch)
    }

    fun setSource(source: ChartDataContainer?) {
        this.source = source
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun onStyleChanged(chartStyle: ChartStyle) {
        super.onStyleChanged(chartStyle)
        chartStyle.mainChartStyle?.let {
            paint.color = it.scrollingIndicatorColor
        }
    }

    private data class Indicator(
        val p0: PointF,
        val p1: PointF,
        val p2: PointF
    ) {
        fun toPath(): Path {
            return Path().apply {
                listOf(p0, p1, p2).forEachIndexed { index, point ->
                    if (index == 0) {
                        moveTo(point.x, point.y)
                    } else {
                        lineTo(point.x, point.y)
                    }
                }
                close()
            }
        }

        // Inside (or on an edge) when the edge signs never disagree.
        fun contains(touch: PointF): Boolean {
            val area1 = sign(touch, p0, p1)
            val area2 = sign(touch, p1, p2)
            val area3 = sign(touch, p2, p0)
            val hasNegative = (area1 < 0) || (area2 < 0) || (area3 < 0)
            val hasPositive = (area1 > 0) || (area2 > 0) || (area3 > 0)
            // Mixed signs mean the point is on the outer side of some edge; a zero sign (on an
            // edge) does not count against it.
            return !(hasNegative && hasPositive)
        }

        private fun sign(
            point: PointF,
            edgeStart: PointF,
            edgeEnd: PointF
        ): Float {
            // Twice the signed area of the triangle (point, edgeStart, edgeEnd); its sign tells
            // which side of the edge line the point is on.
            return (point.x - edgeEnd.x) * (edgeStart.y - edgeEnd.y) -
                (edgeStart.x - edgeEnd.x) * (point.y - edgeEnd.y)
        }
    }
}
