/*
 * Draws the MACD indicator inside the layer's clipped area. The MACD and signal lines are drawn as
 * strokes in their style colors. The histogram is drawn as bars from the zero line, colored by
 * sign. Drawing is skipped when the style has no MACD section.
 */
package app.macd

import android.graphics.Canvas
import android.graphics.Paint
import app.chart.factory.ChartMapper
import app.chart.factory.ChartRenderer
import app.chart.factory.PaintFactory
import app.chart.indicator.MACDTiData
import app.chart.layout.LayerLayoutCalculator
import app.chart.line.MacdLineType
import app.indicator2.MacdState
import chart.style.MacdStyle
import chart4.DataWrapper
import chart4.SeriesBase
import zentazo.MacdConfig

class MacdBarLayer(option: MacdConfig) : SeriesBase<MacdState, MacdConfig, MacdLineType, MACDTiData>(option) {
    private val state = DataWrapper(MACDTiData())
    private val paint: Paint = PaintFactory.createScaledStrokePaint(-0x1000000, true, null, true)

    protected override fun getWrapper() = state
    public override val data get() = state.data

    public override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        val macd = style?.subChartTiStyle?.macd ?: return
        clipAndDraw(canvas, layoutModel) {
            // Null line entries are dropped, and each remaining line is reduced to a list of plain
            // values.
            val lines = data.getLineValues().filterNotNull()
            for (i in lines) {
                val values = i.dataList.mapTo(ArrayList(i.dataList.size)) { it.value }
                // Keys that are not MACD line types fall through to else and are not drawn.
                when (i.lineKey as? MacdLineType) {
                    MacdLineType.MacdLine -> {
                        paint.color = macd.macdLine
                        ChartRenderer.drawLine(canvas, mappers, values, paint)
                    }

                    MacdLineType.MacdSignalLine -> {
                        paint.color = macd.signalLine
                        ChartRenderer.drawLine(canvas, mappers, values, paint)
                    }

                    MacdLineType.MacdHistogramLine -> drawBars(canvas, mappers, values, macd)
                    else -> Unit
                }
            }
        }
    }

    /**
     * Draws one bar per integer index in the x mapper's visible range. Each bar spans from xVal -
     * scaledBarWidth to xVal + scaledBarWidth, and vertically from the value's pixel to the zero
     * line.
     */
    private fun drawBars(canvas: Canvas, mappers: ChartMapper, list: List<Double>, macdStyle: MacdStyle) {
        val xMapper = mappers.xMapper
        val scaledBarWidth = ChartRenderer.computeBarWidth(xMapper)
        // Fill paints for the two signs are created on every call.
        val paintUp = PaintFactory.createFillPaint(macdStyle.positiveHistogram, true)
        val paintDown = PaintFactory.createFillPaint(macdStyle.negativeHistogram, true)
        // Pixel row of value zero, which is the bar baseline.
        val yToBaseline = mappers.yMapper.valueToPixel(0)
        // Bars are skipped when the visible range is empty or inverted, that is, when max is not
        // greater than min.
        mappers.xMapper.getValueRange().takeIf { it.maxValue.toDouble() > it.minValue.toDouble() }?.let {
            // The bounds are truncated by toInt. For example, a range of 3.7 to 10.2 visits
            // indexes 3 through 10.
            for (i in it.minValue.toInt()..it.maxValue.toInt()) {
                // Indexes past the end of the values list are skipped through getOrNull.
                list.getOrNull(i)?.let {
                    val xVal = xMapper.valueToPixel(i)
                    // A negative value such as -0.5 uses the negative paint. Zero and positive
                    // values use the positive paint.
                    canvas.drawRect(
                        xVal - scaledBarWidth,
                        mappers.yMapper.valueToPixel(it),
                        xVal + scaledBarWidth,
                        yToBaseline,
                        if (it < 0) paintDown else paintUp
                    )
                }
            }
        }
    }
}
