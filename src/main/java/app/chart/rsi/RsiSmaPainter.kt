/*
 * Draws the RSI line and, when showSma is on, its SMA signal line into a clipped sub-chart area.
 * The vertical range is built from the same lines that get drawn, and one stroke paint is
 * recolored before each line goes to the renderer.
 */
package app.chart.rsi

import android.graphics.Canvas
import android.graphics.Color
import app.chart.factory.ChartAxis
import app.chart.factory.ChartMapper
import app.chart.factory.ChartRenderer
import app.chart.factory.PaintFactory
import app.chart.factory.RangeCalculator
import app.chart.factory.ValueRange
import app.chart.indicator.RSITiData
import app.chart.layout.LayerLayoutCalculator
import app.indicator2.RsiState
import chart4.DataWrapper
import chart4.SeriesBase
import app.chart.line.RsiLineType
import zentazo.RsiConfig

class RsiSmaPainter(
    option: RsiConfig
) : SeriesBase<RsiState, RsiConfig, RsiLineType, RSITiData>(option) {

    private val cache = DataWrapper(RSITiData())

    private val paint = PaintFactory.createScaledStrokePaint(Color.BLACK, true, null, true)

    override fun getWrapper() = cache

    override fun buildValueRange(xMapper: ChartAxis): ValueRange {
        val data = mutableListOf(tiData().rsiLine)
        // The SMA widens the value range only when it is shown, so a hidden signal line cannot
        // stretch the RSI scale.
        if (option.state.showSma) {
            data.add(tiData().smaLine)
        }
        return RangeCalculator.calculateTiDataRange(xMapper, data)
    }

    override fun draw(
        canvas: Canvas,
        layoutModel: LayerLayoutCalculator,
        mappers: ChartMapper
    ) {
        val rsi = style?.subChartTiStyle?.rsi ?: return
        clipAndDraw(canvas, layoutModel) {
            // Null line slots are dropped. A line whose key is not an RsiLineType gets no color
            // and is skipped, and so does the signal line while showSma is off.
            tiData().getLineValues().filterNotNull().forEach { line ->
                val color = when (line.lineKey as? RsiLineType) {
                    RsiLineType.RsiLine -> rsi.rsiLineColor
                    RsiLineType.RsiSignalLine -> {
                        if (option.state.showSma) {
                            rsi.signalLineColor
                        } else {
                            null
                        }
                    }
                    null -> null
                }
                // The shared paint is recolored here before each draw, so its initial black is
                // never used for a line.
                color?.toInt()?.let { col ->
                    paint.color = col
                    val values = line.dataList.map { it.value }
                    ChartRenderer.drawLine(canvas, mappers, values, paint)
                }
            }
        }
    }

    /**
     * Reads the wrapper's data on each call, so the range and the drawing use whatever it holds at
     * that moment.
     */
    fun tiData() = getWrapper().data
}
