/*
 * Paints the WMA lines in a single pass. draw needs the WMA entry of the main-chart style; inside
 * clipAndDraw it walks every non-null line in data and picks a colour from the line's key and the
 * matching show flag on option.state. The line's values then go to ChartRenderer.drawLine, and a
 * line that gets no colour is skipped rather than drawn in a default one.
 */
package wma

import android.graphics.Canvas
import app.chart.factory.ChartMapper
import app.chart.factory.ChartRenderer
import app.chart.indicator.WmaTiData
import app.chart.layout.LayerLayoutCalculator
import app.indicator2.WmaState
import chart4.FourLineSeries
import chart4.DataWrapper
import app.chart.line.WmaLine
import zentazo.WMAConfig

/**
 * Draws the four WMA lines over the price chart, each in its style colour while its show flag is
 * on.
 */
class WmaPainter(option: WMAConfig)
    : FourLineSeries<WmaState, WMAConfig, WmaLine, WmaTiData>(
    option
) {
    /**
     * The wrapper that getWrapper returns. data reads through it on every access, so draw paints
     * whatever the wrapper holds at that moment.
     */
    private val state =
        DataWrapper<WmaLine, WmaTiData>(
            WmaTiData()
        )
    override fun getWrapper(): DataWrapper<WmaLine, WmaTiData>
        = state
    override val data: WmaTiData
        get() = getWrapper().data

    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        style?.mainChartTiStyle?.wma?.let { style ->
            clipAndDraw(canvas, layoutModel) {
                data.getLineValues().filterNotNull().forEach { line ->
                    val color = when (line.lineKey as? WmaLine) {
                        WmaLine.Line1 -> if (option.state.isShowLine1) style.line1Color() else null
                        WmaLine.Line2 -> if (option.state.isShowLine2) style.line2Color() else null
                        WmaLine.Line3 -> if (option.state.isShowLine3) style.line3Color() else null
                        WmaLine.Line4 -> if (option.state.isShowLine4) style.line4Color() else null
                        // A key that is not a WmaLine casts to null through as?, so that line is
                        // skipped.
                        null -> null
                    }
                    color?.let { lineColor ->
                        val list = line.dataList.map { it.value }
                        // linePaint is shared by all the lines, so its colour is set again before
                        // every drawLine call.
                        linePaint.color = lineColor
                        ChartRenderer.drawLine(canvas, mappers, list, linePaint)
                    }
                }
            }
        }
    }
}
