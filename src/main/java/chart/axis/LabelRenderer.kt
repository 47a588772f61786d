/*
 * Draws the x-axis time labels in the band below the chart content. render checks that the axis is
 * shown and data is set, then takes one of two paths: drawSeriesLabels when displayEntries has
 * items, otherwise drawAxisLabels, which picks evenly spaced data indices. Both paths format an
 * entry's time with formatExportTime and size the text to the x-axis height with TextSizeFitter.
 * Each then maps the index to a pixel through the x mapper, clamps the label into the content
 * rectangle and draws it near the bottom of the layer. onStyleChanged keeps the label colour in
 * step with the base style.
 */
package chart.axis

import android.graphics.Canvas
import app.chart.factory.ChartMapper
import app.chart.factory.TextSizeFitter
import app.chart.layout.LayerLayoutCalculator
import app.chart.style.ChartStyle
import chart.data.ChartDataContainer

class LabelRenderer : AxisLabelDrawer() {
    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        clipOutAndDraw(canvas, layoutModel, callback = {
            render(canvas, layoutModel, mappers)
        })
    }

    override fun onStyleChanged(chartStyle: ChartStyle) {
        super.onStyleChanged(chartStyle)
        chartStyle.baseStyle?.let {
            labelPaint.color = it.xAxisTextColor
        }
    }

    fun render(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        if (!layoutModel.config.showXAxis) return
        val dataSource = data ?: return
        // Series entries take precedence: while any exist, the data set's own indices are not used
        // for labels at all.
        if (displayEntries.isNotEmpty()) {
            drawSeriesLabels(canvas, layoutModel, mappers, dataSource)
        } else {
            drawAxisLabels(canvas, layoutModel, mappers, dataSource)
        }
    }

    private fun drawSeriesLabels(
        canvas: Canvas,
        layoutModel: LayerLayoutCalculator,
        mappers: ChartMapper,
        dataSource: ChartDataContainer
    ) {
        // Holds displayEntries' monitor while copying it, then iterates the copy; the position in
        // that copy, not a field of the entry, is the x value mapped to pixels.
        synchronized(displayEntries) {
            displayEntries.toList().forEachIndexed { index, entry ->
                if (entry.isVisible) {
                    val text = dataSource.formatExportTime(entry.time)
                    // A null fit result skips this label and nothing is drawn for it.
                    TextSizeFitter.fitTextToHeight(
                        labelPaint,
                        layoutModel.xAxisHeight,
                        listOf(text)
                    )?.let { metrics ->
                        val verticalOffset = (layoutModel.xAxisHeight - metrics.height) / 2f
                        // Only the x of this anchor is used below; the vertical position comes
                        // from verticalOffset.
                        val anchor = metrics.pointAt(
                            mappers.xMapper.valueToPixel(index),
                            layoutModel.xAxisHeight - metrics.height
                        )
                        val content = layoutModel.chartContentModel
                        var textX = anchor.x
                        // The clamps treat textX as the label's centre. Example: left 0, right
                        // 100, halfWidth 20: anchor 10 becomes 20, and anchor 95 stays 95, then
                        // becomes 80.
                        textX = textX.coerceAtLeast(content.left.plus(metrics.halfWidth))
                        if (textX + metrics.halfWidth > content.right) {
                            textX = content.right - metrics.halfWidth
                        }
                        // After the clamps this fails only when halfWidth exceeds the content
                        // width, where the right clamp pushes textX past content.left.
                        if (textX >= content.left && textX <= content.right) {
                            // Example: xAxisHeight 30, text height 20 gives offset 5; with layer
                            // height 400 the baseline is 395, kept within 0..400.
                            val textY = (layoutModel.layerModel.height - verticalOffset)
                                .coerceIn(0f, layoutModel.layerModel.height)
                            canvas.drawText(text, textX, textY, this.labelPaint)
                        }
                    }
                }
            }
        }
    }

    private fun drawAxisLabels(
        canvas: Canvas,
        layoutModel: LayerLayoutCalculator,
        mappers: ChartMapper,
        dataSource: ChartDataContainer
    ) {
        // Without a default pair or display data there is nothing to label.
        val dataSet = (dataSource.defaultDataPair ?: return).displayData ?: return
        val range = mappers.xMapper.getValueRange()
        val minBound = range.minValue
        // Caps the range at the last data index, so an empty data set gives -1 and start <= end
        // then fails.
        val maxBound = Math.min((dataSet.size - 1).toDouble(), range.maxValue)
        val content = layoutModel.chartContentModel
        // Aims for about three gaps across the visible span. Example: span 10 gives 10/3 = 3.33,
        // rounded to 3, so indices 0, 3, 6 are drawn and 9 is cut by the three-label limit. A span
        // of 1.5 or less rounds to 0 and takes the single-label branch.
        val step = Math.rint((maxBound - minBound).coerceAtLeast(0.0) / 3).toInt()
        if (step > 0) {
            // Floor and ceil include partly visible indices; coercing to 0 keeps negative range
            // values from producing negative indices.
            val start = Math.floor(minBound).toInt().coerceAtLeast(0)
            val end = Math.ceil(maxBound).toInt()
            if (start <= end) {
                var drawnCount = 0
                var lastRight = -1f
                for (index in start..end) {
                    // Multiples are measured from index 0, not from start, so labels stay on the
                    // same data indices while the range scrolls.
                    if (index % step == 0 && drawnCount >= 0 && drawnCount < 3) {
                        // A missing value is skipped without counting toward the three labels.
                        val entry = dataSet.getChartValueAt(index) ?: continue
                        val text = dataSource.formatExportTime(entry.time)
                        TextSizeFitter.fitTextToHeight(
                            labelPaint,
                            layoutModel.xAxisHeight,
                            listOf(text)
                        )?.let { metrics ->
                            val verticalOffset = (layoutModel.xAxisHeight - metrics.height) / 2f
                            val anchor = metrics.pointAt(
                                mappers.xMapper.valueToPixel(index),
                                layoutModel.xAxisHeight - metrics.height
                            )
                            var textX = anchor.x
                            textX = textX.coerceAtLeast(content.left + metrics.halfWidth + 5f)
                            if (textX + metrics.halfWidth > content.right) {
                                textX = content.right - metrics.halfWidth
                            }
                            // -1 marks that nothing has been drawn yet. This push runs after the
                            // right-edge clamp, so it overrides that clamp.
                            if (lastRight != -1f) {
                                textX = textX.coerceAtLeast(
                                    lastRight + metrics.halfWidth + 5f
                                )
                            }
                            val textY = (layoutModel.layerModel.height - verticalOffset)
                                .coerceIn(0f, layoutModel.layerModel.height)
                            canvas.drawText(text, textX, textY, labelPaint)
                            // Example: textX 50 and halfWidth 20 give lastRight 75; a next label
                            // with halfWidth 15 must sit at 95 or more, leaving 10 px between
                            // edges.
                            lastRight = textX + metrics.halfWidth + 5f
                            drawnCount++
                        }
                    }
                }
            }
        } else {
            // With no usable step, only index 0 is labelled, whatever range is visible.
            val entry = dataSet.getChartValueAt(0) ?: return
            val text = dataSource.formatExportTime(entry.time)
            TextSizeFitter.fitTextToHeight(
                labelPaint,
                layoutModel.xAxisHeight,
                listOf(text)
            )?.let { metrics ->
                val verticalOffset = (layoutModel.xAxisHeight - metrics.height) / 2f
                // Unlike the other paths, this uses the full text width: x is at least
                // content.left and at most content.right minus the width.
                val textX = Math.max(content.left, mappers.xMapper.valueToPixel(0) + metrics.width.div(2f))
                    .coerceAtMost(content.right - metrics.width)
                val textY = (layoutModel.layerModel.height - verticalOffset)
                    .coerceIn(0f, layoutModel.layerModel.height)
                canvas.drawText(text, textX, textY, labelPaint)
            }
        }
    }
}
