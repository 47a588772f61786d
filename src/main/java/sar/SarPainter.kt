/*
 * Draws the parabolic SAR as filled dots over the price chart. draw reads the main-chart SAR
 * style, then, inside the clipped layer, maps each value through the chart mappers. It draws each
 * dot with a radius of half the current bar width. One fill paint is reused and recolored on every
 * draw.
 */
package sar

import android.graphics.Canvas
import android.graphics.Color
import app.chart.factory.ChartMapper
import app.chart.factory.ChartRenderer
import app.chart.factory.PaintFactory
import app.chart.indicator.SARTiData
import app.chart.layout.LayerLayoutCalculator
import app.indicator2.SarState
import chart4.DataWrapper
import chart4.SeriesBase
import app.chart.line.SarLine
import zentazo.SARConfig

/**
 * Draws the parabolic SAR as one dot per bar over the price chart.
 */
class SarPainter(option: SARConfig) :
    SeriesBase<SarState, SARConfig, SarLine, SARTiData>(option) {
    private val state = DataWrapper<SarLine, SARTiData>(SARTiData())

    private val paint = PaintFactory.createFillPaint(Color.BLACK, true)

    override fun getWrapper(): DataWrapper<SarLine, SARTiData> = state

    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        // Without a style or a SAR style draw returns and draws nothing.
        val sar = style?.mainChartTiStyle?.sar ?: return
        clipAndDraw(canvas, layoutModel) {
            data.sarLine?.let { line ->
                paint.color = sar.color
                // The dots shrink with the bars, never below 1 px.
                val radius = ChartRenderer.computeBarWidth(mappers.xMapper) / 2f
                ChartRenderer.drawDots(canvas, mappers, line.dataList.map { it.value }, radius.coerceAtLeast(1f), paint)
            }
        }
    }
}
