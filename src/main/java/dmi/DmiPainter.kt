/*
 * Draws each DMI line present in its DataWrapper with one reused stroke paint, taking each line's
 * colour from the chart style. Without a style or its DMI part nothing is drawn, and all drawing
 * runs inside clipAndDraw.
 */
package dmi

import android.graphics.Canvas
import android.graphics.Color
import app.chart.factory.ChartMapper
import app.chart.factory.ChartRenderer
import app.chart.factory.PaintFactory
import app.chart.indicator.DMITiData
import app.chart.layout.LayerLayoutCalculator
import app.indicator2.DmiState
import chart4.DataWrapper
import chart4.SeriesBase
import app.chart.line.AdxLineType
import zentazo.AdxConfig

/**
 * Draws +DI, -DI and ADX, and ADXR while the option shows it, in the DMI style colours.
 */
class DmiPainter(option: AdxConfig) : SeriesBase<DmiState, AdxConfig, AdxLineType, DMITiData>(option) {
    /**
     * Starts as an empty DMITiData and is handed out by getWrapper.
     */
    private val state = DataWrapper<AdxLineType, DMITiData>(DMITiData())
    private val paint = PaintFactory.createScaledStrokePaint(Color.BLACK, true, null, true)

    override fun getWrapper(): DataWrapper<AdxLineType, DMITiData> = state

    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        val dmi = style?.subChartTiStyle?.dmi ?: return
        clipAndDraw(canvas, layoutModel) {
            // Missing lines are skipped; a line whose key is not an AdxLineType, or ADXR while
            // showAdxr is off, gets no colour and is not drawn.
            data.getLineValues().filterNotNull().forEach { line ->
                val color = when (line.lineKey as? AdxLineType) {
                    AdxLineType.PlusDiLine -> dmi.plusDiColor
                    AdxLineType.MinusDiLine -> dmi.minusDiColor
                    AdxLineType.AdxLine -> dmi.adxColor
                    AdxLineType.AdxrLine -> if (option.state.showAdxr) dmi.adxrColor else null
                    null -> null
                }
                color?.let {
                    // The shared paint takes each line's colour just before that line is drawn.
                    paint.color = it
                    ChartRenderer.drawLine(canvas, mappers, line.dataList.map { point -> point.value }, paint)
                }
            }
        }
    }
}
