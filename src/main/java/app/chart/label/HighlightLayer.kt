/*
 * Draws the ROC line and a zero reference line for the sub-chart, clipped to the layer's area. The
 * ROC style is read on each draw. One shared paint is recoloured before each stroke, first for the
 * line and then for the zero line.
 */
package app.chart.label

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.chart.factory.ChartMapper
import app.chart.factory.ChartRenderer
import app.chart.factory.PaintFactory
import app.chart.indicator.ROCTiData
import app.chart.layout.LayerLayoutCalculator
import app.indicator2.RocState
import chart.axis.drawHorizontalLine
import chart4.DataWrapper
import chart4.SeriesBase
import app.chart.line.RocLineType
import zentazo.RocConfig

class HighlightLayer(
    option: RocConfig
)  : SeriesBase<RocState, RocConfig, RocLineType, ROCTiData>(option) {

    /**
     * Holds the ROC data that this layer draws, and getWrapper hands this same instance out.
     */
    private val cache = DataWrapper(ROCTiData())
    private val paint: Paint = PaintFactory.createScaledStrokePaint(Color.BLACK, true, null, true)
    override fun getWrapper(): DataWrapper<RocLineType, ROCTiData>
        = cache

    public override val data: ROCTiData
        get() = getWrapper().data

    override fun draw(canvas: Canvas, rect: LayerLayoutCalculator, mapper: ChartMapper) {

        // Without an ROC style, nothing is drawn, not even the zero line.
        val style = style?.subChartTiStyle?.roc ?: return
        clipAndDraw(canvas, rect) {
            data.rocLine?.let { line ->
                val values = line.dataList.map {
                    it.value
                }

                paint.color = style.lineColor
                ChartRenderer.drawLine(canvas, mapper, values, paint)
            }

            // y position of the zero value
            val refValue = mapper.yMapper.valueToPixel(0)
            // This reset is needed because the paint still carries the ROC line colour. The zero
            // line is drawn even when rocLine is null.
            paint.color = style.zeroLineColor

            canvas.drawHorizontalLine(
                refValue,
                rect,
                paint
            )

        }
    }
}
