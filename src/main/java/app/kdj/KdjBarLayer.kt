/*
 * Draws the K, D and J lines of the KDJ indicator inside the layer's clipped area. Each line takes
 * its color from the KDJ style, and lines whose show flag in option.state is off are left out.
 */
package app.kdj

import android.graphics.Canvas
import android.graphics.Paint
import app.chart.factory.ChartMapper
import app.chart.factory.ChartRenderer
import app.chart.factory.PaintFactory
import app.chart.indicator.KDJTiData
import app.chart.layout.LayerLayoutCalculator
import app.chart.line.StochasticLineType
import app.indicator2.KdjState
import chart4.DataWrapper
import chart4.SeriesBase
import zentazo.KdjConfig

class KdjBarLayer(option: KdjConfig) : SeriesBase<KdjState, KdjConfig, StochasticLineType, KDJTiData>(option) {
    private val state = DataWrapper(KDJTiData())
    private val paint: Paint = PaintFactory.createScaledStrokePaint(-0x1000000, true, null, true)

    protected override fun getWrapper() = state
    public override val data get() = state.data

    public override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mapper: ChartMapper) {
        // Nothing is drawn when the style has no KDJ section.
        val kdj = style?.subChartTiStyle?.kdj ?: return
        clipAndDraw(canvas, layoutModel) {
            // Null line entries are dropped before drawing.
            val lines = data.getLineValues().filterNotNull()
            for (i in lines) {
                // hidden lines have no color and are skipped
                val color = when (i.lineKey as? StochasticLineType) {
                    StochasticLineType.StochasticKLine -> if (option.state.showK) kdj.k else null
                    StochasticLineType.StochasticDLine -> if (option.state.showD) kdj.d else null
                    StochasticLineType.StochasticJLine -> if (option.state.showJ) kdj.j else null
                    null -> null
                } ?: continue
                // Each point is reduced to its value, giving the renderer a plain list of numbers
                // per line.
                val values = i.dataList.mapTo(ArrayList(i.dataList.size)) { it.value }
                // One paint is shared and recolored before each line, so the lines are drawn one
                // after another.
                paint.color = color
                ChartRenderer.drawLine(canvas, mapper, values, paint)
            }
        }
    }
}
