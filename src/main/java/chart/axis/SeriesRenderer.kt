/*
 * Draws the main price series in one of four styles chosen by chartType: candlesticks, OHLC bars,
 * a close-price line, or a gradient-filled area under the closes. buildValueRange derives the
 * value range over the x mapper from whole entries for candles and bars, but only from closes for
 * line and area. draw renders inside the content clip. It needs a style with a mainChartStyle and
 * does nothing without one, while onStyleChanged rebuilds the paints and the cached area gradient.
 */
package chart.axis

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import app.chart.factory.ChartAxis
import app.chart.factory.ChartMapper
import app.chart.factory.ChartRenderer
import app.chart.factory.PaintFactory
import app.chart.factory.RangeCalculator
import app.chart.factory.ValueRange
import app.chart.layout.LayerLayoutCalculator
import app.chart.style.ChartStyle
import chart.data.OriginalChartValues
import chart.model.ChartType

class SeriesRenderer : BaseDataDrawer<List<OriginalChartValues>>() {

    /**
     * Entries are looked up by x index, so a list position equals the entry's x value.
     */
    override var entries = listOf<OriginalChartValues>()
    private val density = Resources.getSystem().displayMetrics.density
    /**
     * Default stroke width is one density unit until a style replaces the paint.
     */
    private var linePaint = PaintFactory.createStrokePaint(
        Color.WHITE,
        true,
        null,
        density,
    )

    /**
     * Null when the style has no areaBorderColor, and passed as-is to drawFilledArea.
     */
    private var outlinePaint: Paint? = null
    /**
     * Cached area gradient built from areaColor whenever the style changes.
     */
    private var fillDrawable: GradientDrawable? = null

    var chartType = ChartType.CANDLE_STICK

    override fun onStyleChanged(chartStyle: ChartStyle) {
        chartStyle.mainChartStyle?.let { mainStyle ->
            val lineColor = mainStyle.lineColor
            // A missing lineWidth falls back to density, as it does for the area border.
            linePaint = PaintFactory.createStrokePaint(
                lineColor.color,
                true,
                lineColor.effect,
                lineColor.lineWidth ?: density,
            )

            val areaBorder = mainStyle.areaBorderColor
            outlinePaint = areaBorder?.let {
                PaintFactory.createStrokePaint(
                    it.color,
                    true,
                    it.effect,
                    it.lineWidth ?: density,
                )
            }

            fillDrawable = ChartRenderer.makeGradientDrawable(mainStyle.areaColor)
        }
    }

    /**
     * Candles and bars measure whole entries. Line and area measure only the close values,
     * matching what they draw.
     */
    override fun buildValueRange(xMapper: ChartAxis): ValueRange {
        return when (chartType) {
            ChartType.CANDLE_STICK, ChartType.BAR -> {
                RangeCalculator.calculateOriginalChartValueRange(xMapper, entries)
            }

            ChartType.LINE, ChartType.AREA -> {
                RangeCalculator.calculateNumberRange(xMapper, entries.map { it.close })
            }
        }
    }

    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        val mainStyle = style?.mainChartStyle ?: return

        clipAndDraw(canvas, layoutModel) {
            when (chartType) {
                ChartType.CANDLE_STICK -> drawCandles(
                    canvas,
                    mappers,
                    upColor = mainStyle.candleUpColor,
                    downColor = mainStyle.candleDownColor
                )

                ChartType.BAR -> drawOhlcBars(
                    canvas,
                    mappers,
                    upColor = mainStyle.barUpColor,
                    downColor = mainStyle.barDownColor
                )

                // This paint is built on every draw with width density, not the style's lineWidth.
                ChartType.LINE -> ChartRenderer.drawLine(
                    canvas,
                    mappers,
                    entries.map { it.close },
                    PaintFactory.createStrokePaint(
                        mainStyle.lineColor.color,
                        true,
                        mainStyle.lineColor.effect,
                        density,
                    )
                )

                ChartType.AREA -> {
                    // Falls back to a fresh gradient when no style change has cached one yet.
                    val drawable = fillDrawable ?: ChartRenderer.makeGradientDrawable(mainStyle.areaColor)
                    // The gradient spans the whole pixel area of both axes
                    drawable.setBounds(
                        mappers.xMapper.getPixelRange().minValue.toInt(),
                        mappers.yMapper.getPixelRange().minValue.toInt(),
                        mappers.xMapper.getPixelRange().maxValue.toInt(),
                        mappers.yMapper.getPixelRange().maxValue.toInt(),
                    )
                    ChartRenderer.drawFilledArea(
                        canvas,
                        mappers,
                        entries.map { it.close },
                        mainStyle.lineColor.color,
                        outlinePaint,
                        drawable
                    )
                }
            }
        }
    }

    /**
     * Each entry is a vertical high-low line with a tick dx long to the left at open and to the
     * right at close. downColor is used when open > close, and upColor otherwise, including equal
     * values.
     */
    private fun drawOhlcBars(
        canvas: Canvas,
        mappers: ChartMapper,
        upColor: Int,
        downColor: Int
    ) {
        val xAxis = mappers.xMapper
        fun xDelta(): Float {
            return ChartRenderer.computeBarWidth(xAxis)
        }

        val dx = xDelta()

        fun getPaint(y: Double): Paint {
            return PaintFactory.createScaledStrokePaint(
                if (y > 0) downColor else upColor,
                true,
                null,
                true,
            )
        }

        val valueRange = xAxis.getValueRange()
        // Nothing is drawn unless the visible x range has positive width.
        if (!(valueRange.maxValue > valueRange.minValue))
            return

        // Runs from the truncated minimum to one past the truncated maximum, so a partly visible
        // last entry is drawn. For example, 10.4..20.7 visits 10 through 21, and indices outside
        // entries are skipped by getOrNull.
        for (i in valueRange.minValue.toInt()..valueRange.maxValue.toInt() + 1) {
            val entry = entries.getOrNull(i) ?: continue
            val x = xAxis.valueToPixel(i)

            fun createPaint(): Paint {
                return getPaint(entry.open - entry.close)
            }

            val openY = mappers.yMapper.valueToPixel(entry.open)
            val highY = mappers.yMapper.valueToPixel(entry.high)
            val lowY = mappers.yMapper.valueToPixel(entry.low)
            val closeY = mappers.yMapper.valueToPixel(entry.close)

            val paint = createPaint()

            // High low line
            canvas.drawLine(x, highY, x, lowY, paint)

            canvas.drawLine(x - dx, openY, x, openY, paint)
            canvas.drawLine(x, closeY, x + dx, closeY, paint)
        }
    }

    /**
     * Each entry is a body rectangle 2*dx wide between the open and close pixels, with wicks added
     * only where high or low reach past the body.
     */
    private fun drawCandles(
        canvas: Canvas,
        mappers: ChartMapper,
        upColor: Int,
        downColor: Int
    ) {
        val xAxis = mappers.xMapper
        fun xDelta(): Float {
            return ChartRenderer.computeBarWidth(xAxis)
        }

        val dx = xDelta()

        fun getPaint(y: Double): Paint {
            return PaintFactory.createScaledStrokePaint(
                if (y > 0) downColor else upColor,
                true,
                null,
                true,
            )
        }

        fun getStrokePaint(): Paint {
            return PaintFactory.createStrokePaint(
                upColor,
                true,
                null,
                density,
            )
        }

        fun getFillPaint(): Paint {
            return PaintFactory.createFillPaint(
                downColor,
                true,
            )
        }

        val valueRange = xAxis.getValueRange()
        if (!(valueRange.maxValue > valueRange.minValue))
            return

        for (i in valueRange.minValue.toInt()..valueRange.maxValue.toInt() + 1) {
            val entry = entries.getOrNull(i) ?: continue
            val x = xAxis.valueToPixel(i)

            fun createPaint(): Paint {
                return getPaint(entry.open - entry.close)
            }

            val openY = mappers.yMapper.valueToPixel(entry.open)
            val highY = mappers.yMapper.valueToPixel(entry.high)
            val lowY = mappers.yMapper.valueToPixel(entry.low)
            val closeY = mappers.yMapper.valueToPixel(entry.close)

            val paint = createPaint()

            // Falling entries, where open > close, get a downColor filled body. Others get an
            // upColor outline of width density.
            val isOpenHigher = entry.open > entry.close

            // y1 holds the pixel of the larger of open and close, and y2 the pixel of the smaller.
            val y1 = if (isOpenHigher) openY else closeY
            val y2 = if (isOpenHigher) closeY else openY

            // High line
            if (highY < y1) {
                // Pixels are compared, so a high whose pixel equals the body edge adds no wick.
                canvas.drawLine(x, highY, x, y1, paint)
            }

            // Low line
            if (lowY > y2) {
                // Likewise, a low whose pixel equals y2 adds no wick.
                canvas.drawLine(x, lowY, x, y2, paint)
            }

            val fillPaint = if (isOpenHigher) getFillPaint() else getStrokePaint()
            // y2 is passed as the top and y1 as the bottom, so the body covers exactly the
            // open-to-close span.
            canvas.drawRect(x - dx, y2, x + dx, y1, fillPaint)
        }
    }
}
