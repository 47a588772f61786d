/*
 * Draws up to four EMA lines onto a chart canvas. The painter keeps its own DataWrapper of
 * EMATiData, and draw walks its non-null line values. Each line gets a color from the main-chart
 * EMA style only if its matching isShowLine flag in option.state is set. The values then go, with
 * the shared linePaint, to ChartRenderer.drawLine inside clipAndDraw, and nothing is drawn when
 * there is no EMA style.
 */
package indicator.ema

import android.graphics.Canvas
import app.chart.factory.ChartMapper
import app.chart.factory.ChartRenderer
import app.chart.indicator.EMATiData
import app.chart.layout.LayerLayoutCalculator
import app.indicator2.EmaState
import chart4.FourLineSeries
import chart4.DataWrapper
import app.chart.line.EmaLine
import zentazo.EmaConfig

class EmaPainter(option: EmaConfig)
    : FourLineSeries<EmaState, EmaConfig, EmaLine, EMATiData>(
    option
) {
    private val state =
        DataWrapper<EmaLine, EMATiData>(
            EMATiData()
        )
    override fun getWrapper(): DataWrapper<EmaLine, EMATiData>
        = state
    override val data: EMATiData
        get() = getWrapper().data

    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        style?.mainChartTiStyle?.ema?.let { style ->
            clipAndDraw(canvas, layoutModel) {
                data.getLineValues().filterNotNull().forEach { line ->
                    val color = when (line.lineKey as? EmaLine) {
                        EmaLine.Line1 -> if (option.state.isShowLine1) style.line1Color() else null
                        EmaLine.Line2 -> if (option.state.isShowLine2) style.line2Color() else null
                        EmaLine.Line3 -> if (option.state.isShowLine3) style.line3Color() else null
                        EmaLine.Line4 -> if (option.state.isShowLine4) style.line4Color() else null
                        null -> null
                    }
                    color?.let { lineColor ->
                        val list = line.dataList.map { it.value }
                        // linePaint is shared by all the lines, so it is recolored before each
                        // drawLine call.
                        linePaint.color = lineColor
                        ChartRenderer.drawLine(canvas, mappers, list, linePaint)
                    }
                }
            }
        }
    }
}
