/*
 * buildValueRange fits the axis to the Will line, plus the SMA only when showSma is on. draw
 * applies the same flag when it picks colours, so a hidden SMA neither stretches the axis nor
 * appears. draw walks the non-null lines inside clipAndDraw, maps each line key to a colour, and
 * sends the values to ChartRenderer.drawLine.
 */
package willpr

import android.graphics.Canvas
import android.graphics.Color
import app.chart.factory.ChartAxis
import app.chart.factory.ChartMapper
import app.chart.factory.ChartRenderer
import app.chart.factory.PaintFactory
import app.chart.factory.RangeCalculator
import app.chart.factory.ValueRange
import app.chart.indicator.WillPrtData
import app.chart.layout.LayerLayoutCalculator
import app.indicator2.WillPrState
import chart4.DataWrapper
import chart4.SeriesBase
import app.chart.line.WilliamsRLineType
import zentazo.WillPRConfig

/**
 * Draws Williams %R and, while the option shows it, its SMA.
 */
class WillPrPainter(option: WillPRConfig) :
    SeriesBase<WillPrState, WillPRConfig, WilliamsRLineType, WillPrtData>(option) {
    private val state = DataWrapper<WilliamsRLineType, WillPrtData>(WillPrtData())
    /**
     * One stroke paint shared by both lines and recoloured before each one is drawn.
     */
    private val paint = PaintFactory.createScaledStrokePaint(Color.BLACK, true, null, true)

    override fun getWrapper(): DataWrapper<WilliamsRLineType, WillPrtData> = state

    /** A hidden SMA does not stretch the axis. */
    override fun buildValueRange(xMapper: ChartAxis): ValueRange {
        val lines = listOfNotNull(data.willLine, if (option.state.showSma) data.smaLine else null)
        return RangeCalculator.calculateTiDataRange(xMapper, lines)
    }

    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        // Without a Williams style entry nothing is drawn.
        val will = style?.subChartTiStyle?.willPR ?: return
        clipAndDraw(canvas, layoutModel) {
            data.getLineValues().filterNotNull().forEach { line ->
                val color = when (line.lineKey as? WilliamsRLineType) {
                    WilliamsRLineType.Will -> will.willColor
                    WilliamsRLineType.Sma -> if (option.state.showSma) will.smaColor else null
                    // A key of another type casts to null through as?, so that line is skipped.
                    null -> null
                }
                color?.let {
                    paint.color = it
                    ChartRenderer.drawLine(canvas, mappers, line.dataList.map { point -> point.value }, paint)
                }
            }
        }
    }
}
