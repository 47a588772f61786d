/*
 * Draws vertical grid lines when the layout enables them. If displayTimes has items, each visible
 * one gets a line at its position in a copied snapshot. Otherwise, when model is set, the lines go
 * on data indices chosen like the x-axis labels: a step of a third of the visible span, rounded,
 * on multiples counted from index 0. Unlike the labels, this path has no limit of three lines.
 */
package chart.axis

import android.graphics.Canvas
import app.chart.factory.ChartMapper
import app.chart.layout.LayerLayoutCalculator
import chart.data.ChartDataContainer

class TickRenderer : DisplayTimeLayer() {
    override fun drawContent(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        if (!layoutModel.config.showVerticalGridLine) return
        if (displayTimes.isNotEmpty()) {
            drawSeriesTicks(canvas, layoutModel, mappers)
        } else {
            model?.let {
                drawIntervalTicks(canvas, layoutModel, mappers, it)
            }
        }
    }

    private fun drawSeriesTicks(
        canvas: Canvas,
        layoutModel: LayerLayoutCalculator,
        mappers: ChartMapper
    ) {
        // Copies displayTimes while holding its monitor and iterates the copy.
        synchronized(displayTimes) {
            displayTimes.toList().forEachIndexed { index, time ->
                if (time.isVisible) {
                    val x = mappers.xMapper.valueToPixel(index)
                    canvas.drawVerticalLine(x, layoutModel, paint)
                }
            }
        }
    }

    private fun drawIntervalTicks(
        canvas: Canvas,
        layoutModel: LayerLayoutCalculator,
        mappers: ChartMapper,
        dataSource: ChartDataContainer
    ) {
        val dataSet = (dataSource.defaultDataPair ?: return).displayData ?: return
        val range = mappers.xMapper.getValueRange()
        val minBound = range.minValue
        // Capping at the last index makes an empty data set give -1, so start <= end fails and no
        // line is drawn.
        val maxBound = Math.min((dataSet.size - 1).toDouble(), range.maxValue)
        // Example: a visible span of 10 gives 3 and draws lines at 0, 3, 6 and 9; a span of 1.5 or
        // less gives 0.
        val span = Math.rint((maxBound - minBound).coerceAtLeast(0.0) / 3).toInt()
        if (span > 0) {
            val start = Math.floor(minBound).toInt().coerceAtLeast(0)
            val end = Math.ceil(maxBound).toInt()
            if (start <= end) {
                for (index in start..end) {
                    if (index % span == 0) {
                        val x = mappers.xMapper.valueToPixel(index)
                        canvas.drawVerticalLine(x, layoutModel, paint)
                    }
                }
            }
        } else {
            // With no usable span, a single line marks index 0.
            val x = mappers.xMapper.valueToPixel(0)
            canvas.drawVerticalLine(x, layoutModel, paint)
        }
    }
}
