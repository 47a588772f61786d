/*
 * Paints the SMA lines in a single pass. draw needs the SMA entry of the main-chart style; inside
 * clipAndDraw it walks every non-null line in data and picks a colour from the line's key and the
 * matching show flag on option.state. The line's values then go to ChartRenderer.drawLine, and a
 * line that gets no colour is skipped rather than drawn in a default one.
 */
package sma

import android.graphics.Canvas
import app.chart.factory.ChartMapper
import app.chart.factory.ChartRenderer
import app.chart.indicator.SMATiData
import app.chart.layout.LayerLayoutCalculator
import app.indicator2.SmaState
import chart4.FourLineSeries
import chart4.DataWrapper
import app.chart.line.SmaLine
import zentazo.SMAConfig

/**
 * Draws the four SMA lines over the price chart, each in its style colour while its show flag is
 * on.
 */
class SmaPainter(option: SMAConfig)
    : FourLineSeries<SmaState, SMAConfig, SmaLine, SMATiData>(
    option
) {
    /**
     * The wrapper that getWrapper returns. data reads through it on every access, so draw paints
     * whatever the wrapper holds at that moment.
     */
    private val state =
        DataWrapper<SmaLine, SMATiData>(
            SMATiData()
        )
    override fun getWrapper(): DataWrapper<SmaLine, SMATiData>
        = state
    override val data: SMATiData
        get() = getWrapper().data

    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        style?.mainChartTiStyle?.sma?.let { style ->
            clipAndDraw(canvas, layoutModel) {
                data.getLineValues().filterNotNull().forEach { line ->
                    val color = when (line.lineKey as? SmaLine) {
                        SmaLine.Line1 -> if (option.state.isShowLine1) style.line1Color() else null
                        SmaLine.Line2 -> if (option.state.isShowLine2) style.line2Color() else null
                        SmaLine.Line3 -> if (option.state.isShowLine3) style.line3Color() else null
                        SmaLine.Line4 -> if (option.state.isShowLine4) style.line4Color() else null
                        // A key that is not an SmaLine casts to null through as?, so that line is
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
