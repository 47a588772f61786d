/*
 * buildValueRange and draw both read option.state.showSma, so the axis and the drawing agree on
 * whether the SMA counts. The range takes its top from RangeCalculator over the lines it keeps and
 * pins its bottom at zero, which matches bars drawn down to the zero pixel. drawBars pairs each
 * volume value with the item at the same index to choose its colour.
 */
package vol

import android.graphics.Canvas
import android.graphics.Color
import app.chart.factory.ChartAxis
import app.chart.factory.ChartMapper
import app.chart.factory.ChartRenderer
import app.chart.factory.PaintFactory
import app.chart.factory.RangeCalculator
import app.chart.factory.ValueRange
import app.chart.indicator.VOLTiData
import app.chart.layout.LayerLayoutCalculator
import app.indicator2.VolState
import chart4.DataWrapper
import chart4.SeriesBase
import app.chart.line.SeriesLineType
import zentazo.VOLConfig

/**
 * Draws the volume as bars from zero (up colour when the bar closed at or above its open, down
 * colour otherwise) and, while the option shows it, the volume SMA as a line.
 */
class VolPainter(option: VOLConfig) : SeriesBase<VolState, VOLConfig, SeriesLineType, VOLTiData>(option) {
    private val state = DataWrapper<SeriesLineType, VOLTiData>(VOLTiData())
    /**
     * One stroke paint reused for the SMA line; its colour is set just before the line is drawn.
     */
    private val paint = PaintFactory.createScaledStrokePaint(Color.BLACK, true, null, true)

    override fun getWrapper(): DataWrapper<SeriesLineType, VOLTiData> = state

    /** Bars rise from zero, so the range always starts at zero; a hidden SMA does not count. */
    override fun buildValueRange(xMapper: ChartAxis): ValueRange {
        val lines = listOfNotNull(data.volLine, if (option.state.showSma) data.smaLine else null)
        val range = RangeCalculator.calculateTiDataRange(xMapper, lines)
        // If the kept lines span 1200 to 5000, the axis runs from 0 to 5000.
        return ValueRange(0.0, range.maxValue)
    }

    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        // Without a volume style nothing is drawn.
        val vol = style?.subChartTiStyle?.vol ?: return
        clipAndDraw(canvas, layoutModel) {
            data.volLine?.let { line -> drawBars(canvas, mappers, line.dataList.map { it.value }, vol.upColor, vol.downColor) }
            data.smaLine?.takeIf { option.state.showSma }?.let { line ->
                paint.color = vol.smaColor
                ChartRenderer.drawLine(canvas, mappers, line.dataList.map { it.value }, paint)
            }
        }
    }

    private fun drawBars(canvas: Canvas, mappers: ChartMapper, list: List<Double>, upColor: Int, downColor: Int) {
        val xMapper = mappers.xMapper
        // Each bar spans this value on either side of its x, so the full bar is twice as wide.
        val halfWidth = ChartRenderer.computeBarWidth(xMapper)
        val paintUp = PaintFactory.createFillPaint(upColor, true)
        val paintDown = PaintFactory.createFillPaint(downColor, true)
        val baseline = mappers.yMapper.valueToPixel(0)
        // Copies items under its lock, so the loop reads a fixed list.
        val bars = synchronized(items) { items.toList() }
        // An empty or inverted x range draws no bars.
        xMapper.getValueRange().takeIf { it.maxValue > it.minValue }?.let { range ->
            for (i in range.minValue.toInt()..range.maxValue.toInt()) {
                // A missing or NaN value is skipped, which leaves a gap.
                val value = list.getOrNull(i)?.takeIf { !it.isNaN() } ?: continue
                val bar = bars.getOrNull(i)
                val x = xMapper.valueToPixel(i)
                canvas.drawRect(
                    x - halfWidth,
                    mappers.yMapper.valueToPixel(value),
                    x + halfWidth,
                    baseline,
                    if (bar != null && bar.close < bar.open) paintDown else paintUp
                )
            }
        }
    }
}
