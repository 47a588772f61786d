/*
 * Turns y-axis values into text labels and draws them beside the chart content. buildLabels must
 * run before drawLabels. It refills items with either every value or just the max and min, formats
 * each in compact form or with decimalFormat, and records textHeight. drawLabels then places every
 * item at its y pixel, next to the left or right axis offset. setPattern and setUseKbmFormat only
 * affect labels built afterwards.
 */
package chart.axis

import android.graphics.Canvas
import app.chart.factory.ChartMapper
import app.chart.factory.NumberFormatter
import app.chart.factory.TextRect
import app.chart.factory.TextSizeFitter
import app.chart.layout.LayerLayoutCalculator
import app.chart.layout.YAxisValue
import app.chart.style.ChartStyle
import java.text.DecimalFormat

class ValueRenderer : AxisLabelDrawer() {
    private var pattern = "#,##0.000"
    private var useKbmFormat = false
    /**
     * Kept in step with pattern by setPattern, so the two never disagree.
     */
    private var decimalFormat = DecimalFormat(pattern)
    private val items = mutableListOf<YAxisValue>()
    /**
     * Stays -1 until buildLabels runs, and becomes 0 when the fitter returns null.
     */
    var textHeight: Float = -1f
        private set

    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        if (!layoutModel.config.showYAxis) return
        // The left-axis layout uses clipAndDraw and the right-axis one uses clipOutAndDraw.
        if (layoutModel.config.isLeftYAxis) {
            clipAndDraw(canvas, layoutModel, callback = {
                drawLabels(canvas, layoutModel, mappers)
            })
        } else {
            clipOutAndDraw(canvas, layoutModel, callback = {
                drawLabels(canvas, layoutModel, mappers)
            })
        }
    }

    override fun onStyleChanged(chartStyle: ChartStyle) {
        super.onStyleChanged(chartStyle)
        chartStyle.baseStyle?.let {
            labelPaint.color = it.yAxisTextColor
        }
    }

    fun buildLabels(
        layoutModel: LayerLayoutCalculator,
        yAxisValues: List<Double>
    ): List<YAxisValue> {
        // Any exception yields an empty list; if it comes after items.clear(), drawLabels then
        // draws nothing.
        return runCatching {
            val values = if (layoutModel.config.showOnlyMinMaxValueOnYAxis) {
                // An empty input gives a NaN pair, which the filter below removes, leaving no
                // labels.
                val maxValue = yAxisValues.maxOrNull() ?: Double.NaN
                val minValue = yAxisValues.minOrNull() ?: Double.NaN
                arrayOf(maxValue, minValue).asList()
            } else {
                yAxisValues.toList()
            }
            items.clear()
            val mappedItems = values.filter { !it.isNaN() }.map { value ->
                val text = when {
                    useKbmFormat -> NumberFormatter.formatCompact(value, 3)
                    else -> decimalFormat.format(value)
                }
                YAxisValue(value, text)
            }
            items.addAll(mappedItems)
            // Labels are fitted to bottomAxisOffset minus 8 px of width.
            textHeight = TextSizeFitter.fitLabelsToWidth(
                labelPaint,
                layoutModel.bottomAxisOffset - 8f,
                items
            )?.height ?: 0f
            // Returns items itself, not a copy, so a later buildLabels call clears and refills a
            // list a caller already holds.
            items
        }.getOrNull().orEmpty()
    }

    fun drawLabels(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        val content = layoutModel.chartContentModel
        items.forEach { item ->
            val value = item.value
            val text = item.text
            val textMetrics = TextRect(text, labelPaint)
            // Example: halfWidth 20 gives 28; on a left axis with totalAxisOffset 100 the label
            // centre goes to 72.
            val labelOffset = textMetrics.halfWidth.plus(8f)
            var labelX = if (layoutModel.config.isLeftYAxis) {
                layoutModel.totalAxisOffset - labelOffset
            } else {
                layoutModel.leftOffset + labelOffset
            }
            val anchor = textMetrics.pointAt(labelX, mappers.yMapper.valueToPixel(value))
            // Keeps the label inside the content height: from half a text height below the top to
            // 5 px past half a text height above the bottom.
            val textY = anchor.y.coerceIn(
                content.top.plus(textMetrics.halfHeight),
                content.bottom - textMetrics.halfHeight + 5f
            )
            canvas.drawText(text, anchor.x, textY, labelPaint)
        }
    }

    fun setPattern(pattern: String) {
        this.pattern = pattern
        decimalFormat = DecimalFormat(pattern)
    }

    fun setUseKbmFormat(useKbmFormat: Boolean) {
        this.useKbmFormat = useKbmFormat
    }

    companion object {}
}
