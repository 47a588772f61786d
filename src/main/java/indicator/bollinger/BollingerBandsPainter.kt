/*
 * Draws the Bollinger upper, middle and lower band lines onto a chart canvas. The painter keeps
 * its own DataWrapper holding a BBTiData. draw reads the line values from it and picks a color for
 * each line from the main-chart Bollinger style. It then passes each line's values, with one
 * reused stroke paint, to ChartRenderer.drawLine inside clipAndDraw. Nothing is drawn when the
 * style or its bb section is null.
 */
package indicator.bollinger

import android.graphics.Canvas
import android.graphics.Color
import app.chart.factory.ChartRenderer
import app.chart.factory.ChartMapper
import app.chart.factory.PaintFactory
import app.chart.indicator.BBTiData
import app.chart.layout.LayerLayoutCalculator
import app.indicator2.BollingerState
import chart4.DataWrapper
import chart4.SeriesBase
import app.chart.line.BollingerLine
import zentazo.BollingerConfig

class BollingerBandsPainter(option: BollingerConfig) :
    SeriesBase<BollingerState, BollingerConfig, BollingerLine, BBTiData>(option) {
    private val state =
        DataWrapper<BollingerLine, BBTiData>(
            BBTiData()
        )

    /**
     * One paint instance serves all three lines, and its color is overwritten before each line is
     * drawn, so the color left by one line has no bearing on the next.
     */
    private val paint = PaintFactory.createScaledStrokePaint(
        Color.BLACK,
        true,
        null,
        true
    )

    override fun getWrapper(): DataWrapper<BollingerLine, BBTiData>
        = state
    override val data: BBTiData
        get() = getWrapper().data


    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        style?.mainChartTiStyle?.bb?.let { style ->
            clipAndDraw(canvas, layoutModel) {
                data.getLineValues().filterNotNull().forEach { line ->
                    val color = when (line.lineKey as? BollingerLine) {
                        BollingerLine.UpperBand,
                        BollingerLine.LowerBand -> {
                            style.bandColor()
                        }
                        BollingerLine.MiddleBand -> {
                            style.middleColor()
                        }
                        null -> null
                    }
                    color?.let { lineColor ->
                        val list = line.dataList.map { it.value }
                        paint.color = lineColor
                        ChartRenderer.drawLine(canvas, mappers, list, paint)
                    }
                }
            }
        }
    }
}
