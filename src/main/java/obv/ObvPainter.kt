/*
 * Draws the OBV line on the sub chart from the series data. draw reads the sub-chart OBV style,
 * then, inside the clipped layer area, maps the line's values through the chart mappers. It
 * strokes them with one reused paint set to the style's color.
 */
package obv

import android.graphics.Canvas
import android.graphics.Color
import app.chart.factory.ChartMapper
import app.chart.factory.ChartRenderer
import app.chart.factory.PaintFactory
import app.chart.indicator.OBVTiData
import app.chart.layout.LayerLayoutCalculator
import app.indicator2.ObvState
import chart4.DataWrapper
import chart4.SeriesBase
import app.chart.line.ObvLineType
import zentazo.ObvConfig

/**
 * Draws the on-balance volume line in the sub chart.
 */
class ObvPainter(option: ObvConfig) : SeriesBase<ObvState, ObvConfig, ObvLineType, OBVTiData>(option) {
    private val state = DataWrapper<ObvLineType, OBVTiData>(OBVTiData())
    /**
     * There is one paint per painter, recolored at each draw, so no Paint is created per frame.
     */
    private val paint = PaintFactory.createScaledStrokePaint(Color.BLACK, true, null, true)

    override fun getWrapper(): DataWrapper<ObvLineType, OBVTiData> = state

    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        // With no style or no OBV style draw returns at once; with no line the block draws
        // nothing.
        val obv = style?.subChartTiStyle?.obv ?: return
        clipAndDraw(canvas, layoutModel) {
            data.obvLine?.let { line ->
                paint.color = obv.color
                ChartRenderer.drawLine(canvas, mappers, line.dataList.map { it.value }, paint)
            }
        }
    }
}
