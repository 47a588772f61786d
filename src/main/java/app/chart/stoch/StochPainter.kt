/*
 * Draws the fast stochastic %K and %D lines into a clipped sub-chart area, reusing one stroke
 * paint that is recolored for each line from the stochastic style.
 */
package app.chart.stoch

import android.graphics.Canvas
import android.graphics.Color
import app.chart.factory.ChartMapper
import app.chart.factory.ChartRenderer
import app.chart.factory.PaintFactory
import app.chart.indicator.STCFastTiData
import app.chart.layout.LayerLayoutCalculator
import app.indicator2.StcFastState
import chart4.DataWrapper
import chart4.SeriesBase
import app.chart.line.StochasticLineType2
import zentazo.STCFastConfig

class StochPainter(
    option: STCFastConfig
) : SeriesBase<StcFastState, STCFastConfig, StochasticLineType2, STCFastTiData>(option) {
    private val cache = DataWrapper(STCFastTiData())

    private val paint = PaintFactory.createScaledStrokePaint(Color.BLACK, true, null, true)

    override fun getWrapper() = cache

    override fun draw(
        canvas: Canvas,
        layoutModel: LayerLayoutCalculator,
        mappers: ChartMapper
    ) {
        // Without a stochastic style the method returns before clipping and draws nothing.
        val stc = style?.subChartTiStyle?.stc ?: return
        clipAndDraw(canvas, layoutModel) {
            // There is no visibility flag here: every non-null line keyed K or D is drawn, and
            // lines with other keys get no color and are skipped.
            tiData().getLineValues().filterNotNull().forEach { line ->
                val color = when (line.lineKey as? StochasticLineType2) {
                    StochasticLineType2.KLine -> stc.kLineColor
                    StochasticLineType2.DLine -> stc.dLineColor
                    null -> null
                }
                // The color must be set on the shared paint before drawLine, because the same
                // paint serves both lines.
                color?.toInt()?.let { col ->
                    paint.color = col
                    val values = line.dataList.map { it.value }
                    ChartRenderer.drawLine(canvas, mappers, values, paint)
                }
            }
        }
    }

    fun tiData() = getWrapper().data
}
