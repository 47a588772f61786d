/*
 * Draws the STC (Slow) K and D lines in a sub-chart. Its data lives in a single DataWrapper that
 * getWrapper hands out and that draw reads through get(). draw takes each line's colour from the
 * chart style's STC entry and renders the line through ChartRenderer with one shared paint.
 */
package chart

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.chart.factory.ChartMapper
import app.chart.factory.ChartRenderer
import app.chart.factory.PaintFactory
import app.chart.indicator.STCSlowTiData
import app.chart.layout.LayerLayoutCalculator
import app.indicator2.StcSlowState
import chart4.DataWrapper
import chart4.SeriesBase
import app.chart.line.SeriesKey
import zentazo.STCSlowConfig

/**
 * STC (Slow) 指標線繪製層。
 *
 * 在子圖中繪製 K 線和 D 線兩條指標線，顏色取自 STC 樣式設定：
 * - K 線：樣式中的 K 線顏色
 * - D 線：樣式中的 D 線顏色
 */
class StcSlowPainter(
    option: STCSlowConfig,
) : SeriesBase<StcSlowState, STCSlowConfig, SeriesKey, STCSlowTiData>(
    option = option,
) {

    /**
     * getWrapper returns this same wrapper every time, so whatever data is put into it is what
     * draw reads.
     */
    private val state = DataWrapper<SeriesKey, STCSlowTiData>(STCSlowTiData())

    override fun get(): STCSlowTiData = getWrapper().data


    override fun getWrapper(): DataWrapper<SeriesKey, STCSlowTiData> {
        return state
    }


    /**
     * Created once per painter and recoloured for each line in draw.
     */
    private val paint: Paint = PaintFactory.createScaledStrokePaint(Color.BLACK, true, null, true)

    /**
     * Every non-null line of the current data is drawn inside the layer's clip, in the order
     * getLineValues gives them, so a later line paints over an earlier one where they cross.
     */
    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        // Without an STC style nothing is drawn, not even in a default color.
        val subChartClrS = style?.subChartTiStyle?.stc ?: return

        // Only the last group of lineValues is drawn; last() throws if lineValues is empty.
        clipAndDraw(canvas, layoutModel) {
            get().getLineValues().filterNotNull().forEach { line ->
                val lineClr = when (line.lineKey as? SeriesKey) {
                    // K (ValueSeriesKey) takes the style's k colour and D (CountSeriesKey) its d
                    // colour, the same pairing StcSlowSeries uses for its labels.
                    SeriesKey.ValueSeriesKey -> subChartClrS.k
                    SeriesKey.CountSeriesKey -> subChartClrS.d
                    // A lineKey that is not a SeriesKey gives no color, and its line is skipped.
                    null -> null
                }
                lineClr?.let {
                    // drawLine receives only the values, in dataList order; the points' times are
                    // not passed.
                    val lineValues = line.dataList.map { point -> point.value }
                    // The single paint is shared across lines, so its color must be set before
                    // each drawLine.
                    paint.color = it
                    ChartRenderer.drawLine(canvas, mappers, lineValues, paint)
                }
            }
        }
    }
}
