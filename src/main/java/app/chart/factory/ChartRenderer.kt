/*
 * Draws numeric series onto an Android Canvas as lines, dots or filled areas, and sizes bars. A
 * list index is the x value and the element is the y value, and the mapper's two axes turn both
 * into pixels. NaN elements are gaps. The baseline is the y axis pixel maximum. Line, dots and
 * fill each walk the same index window around the visible x range.
 */
package app.chart.factory

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

object ChartRenderer {

    /**
     * Builds a rectangle with a linear gradient running from the first color at the top to the
     * last at the bottom.
     */
    @JvmStatic
    fun makeGradientDrawable(colors: IntArray) = GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM,
        colors
    ).apply {
        gradientType = GradientDrawable.LINEAR_GRADIENT
        shape = GradientDrawable.RECTANGLE
    }

    @JvmStatic
    fun drawFilledArea(
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<Number>,
        strokeWidthDp: Int,
        stroke: Paint?,
        fillDrawable: Drawable
    ) {
        // The drawable paints its whole bounds. Clipping to the fill path keeps only the part
        // under the curve, and restoring to the saved count removes the clip before later drawing.
        drawSeries(canvas, mapper, data, strokeWidthDp, stroke) { c, fillPath ->
            val save = c.save()
            c.clipPath(fillPath)
            fillDrawable.draw(c)
            c.restoreToCount(save)
        }
    }

    /** Draws only the stroke (line over defined points). */
    @JvmStatic
    fun drawLine(
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<Number>,
        linePaint: Paint
    ) {
        // The count of defined values picks the case. Exactly one defined value cannot form a
        // path, so it becomes a vertical segment.
        val filtered = data.filter { !it.toDouble().isNaN() }
        val singleIndex = data.indexOfFirst { !it.toDouble().isNaN() }
        // a single defined point is drawn as a vertical line down to the baseline
        if (filtered.size == 1 && singleIndex >= 0) {
            val v = data.getOrNull(singleIndex) ?: return
            val x = mapper.xMapper.valueToPixel(singleIndex)
            val y = mapper.yMapper.valueToPixel(v)
            canvas.drawLine(x, y, x, mapper.yMapper.getPixelRange().maxValue, linePaint)
            return
        }

        val xRange = mapper.xMapper.getValueRange().takeIf { it.maxValue > it.minValue } ?: return
        // The window starts 1.5 before and ends 1.5 past the visible range, and toInt truncates.
        // Example: x range 10..20 gives start 8 and end 21, so indices 8..22 are tried and the
        // line reaches past both edges. Indices outside the list are skipped by getOrNull.
        val start = (xRange.minValue - 1.5).toInt()
        val end = (xRange.maxValue + 1.5).toInt()

        val strokePath = Path()
        var started = false
        for (index in start..end + 1) {
            // Null or NaN entries are skipped without breaking the path, so a gap is bridged by a
            // straight segment.
            val value = data.getOrNull(index).let { if (it is Double && it.isNaN()) null else it } ?: continue
            val x = mapper.xMapper.valueToPixel(index)
            val y = mapper.yMapper.valueToPixel(value)
            if (!started) {
                strokePath.moveTo(x, y)
                started = true
            } else {
                strokePath.lineTo(x, y)
            }
        }
        canvas.drawPath(strokePath, linePaint)
    }

    /** Draws small circles at each defined data point. */
    @JvmStatic
    fun drawDots(
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<Number>,
        radiusPx: Float,
        dotPaint: Paint
    ) {
        // Dots use the same index window as drawLine, with one circle drawn for each defined
        // value.
        val xRange = mapper.xMapper.getValueRange().takeIf { it.maxValue > it.minValue } ?: return
        val start = (xRange.minValue - 1.5).toInt()
        val end = (xRange.maxValue + 1.5).toInt()

        val strokePath = Path()
        var started = false
        for (index in start..end + 1) {
            val value = data.getOrNull(index).let { if (it is Double && it.isNaN()) null else it } ?: continue
            val x = mapper.xMapper.valueToPixel(index)
            val y = mapper.yMapper.valueToPixel(value)
            if (!started) {
                strokePath.moveTo(x, y)
                started = true
            } else {
                strokePath.lineTo(x, y)
            }
            canvas.drawCircle(x, y, radiusPx, dotPaint)
        }
    }

    /**
     * Compute bar width based on the homogeneous x mapper step.
     * [targetCoverage] keeps small gaps between bars; the result is at least [coordinateMinimumThickness].
     */
    @JvmStatic
    fun computeBarWidth(
        xMapper: ChartAxis,
        targetCoverage: Float = 0.4f,
        coordinateMinimumThickness: Float = 2f
    ): Float {
        // Pixel distance of one index step. The width is that distance minus 1, floored at 0,
        // times the coverage, then raised to the minimum. Example: a 20 px step gives 19 × 0.4 =
        // 7.6, and a 4 px step gives 1.2, raised to 2.
        val indexWidth = xMapper.valueToPixel(1) - xMapper.valueToPixel(0)
        return (indexWidth - 1f).coerceAtLeast(0f).times(targetCoverage).coerceAtLeast(coordinateMinimumThickness)
    }

    /**
     * Draws a series with an included baseline:
     * - skips NaNs
     * - draws stroke
     * - builds a closed fill path to baseline and draws it via [fillRenderer]
     */
    @JvmStatic
    private fun drawSeries(
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<Number>,
        strokeWidthDp: Int,
        stroke: Paint?,
        fillRenderer: (Canvas, Path) -> Unit
    ) {
        val filtered = data.filter { !it.toDouble().isNaN() }
        val singleIndex = data.indexOfFirst { !it.toDouble().isNaN() }
        // a single defined point is drawn as a vertical line down to the baseline
        if (filtered.size == 1 && singleIndex >= 0) {
            val v = data.getOrNull(singleIndex) ?: return
            val x = mapper.xMapper.valueToPixel(singleIndex)
            val y = mapper.yMapper.valueToPixel(v)
            // With one defined value, the stroke width comes from strokeWidthDp, and no fill is
            // drawn.
            val paint = PaintFactory.createScaledStrokePaint(strokeWidthDp, true, null, true)
            canvas.drawLine(x, y, x, mapper.yMapper.getPixelRange().maxValue, paint)
            return
        }

        val xRange = mapper.xMapper.getValueRange().takeIf { it.maxValue > it.minValue } ?: return
        val start = (xRange.minValue - 1.5).toInt()
        val end = (xRange.maxValue + 1.5).toInt()

        val strokePath = Path()
        val fillPath = Path()
        var started = false
        // Remembers the x of the last defined point, so the fill can drop back to the baseline
        // there.
        var lastX = 0f

        for (index in start..end + 1) {
            val value = data.getOrNull(index).let { if (it is Double && it.isNaN()) null else it }
            if (value != null) {
                val x = mapper.xMapper.valueToPixel(index)
                val y = mapper.yMapper.valueToPixel(value)
                if (!started) {
                    strokePath.moveTo(x, y)
                    // The fill contour begins on the baseline below the first point, so the closed
                    // shape covers the area down to the axis.
                    fillPath.moveTo(x, mapper.yMapper.getPixelRange().maxValue)
                    fillPath.lineTo(x, y)
                    started = true
                } else {
                    strokePath.lineTo(x, y)
                    fillPath.lineTo(x, y)
                }
                lastX = x
            }
            // At the window's end, the fill runs down to the baseline below the last point and
            // closes, which completes the shape.
            if (index == end) {
                // close to baseline
                fillPath.lineTo(lastX, mapper.yMapper.getPixelRange().maxValue)
                fillPath.close()
            }
        }

        // fill
        fillRenderer(canvas, fillPath)
        // stroke
        if (stroke != null) {
            canvas.drawPath(strokePath, stroke)
        }
    }
}
