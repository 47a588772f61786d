/*
 * Draws one horizontal line at value across the chart content, and buildValueRange returns a
 * ValueRange built from that same value. value starts as NaN, and no line is drawn while it stays
 * NaN.
 */
package chart.axis

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.chart.factory.ChartAxis
import app.chart.factory.ChartMapper
import app.chart.factory.PaintFactory
import app.chart.factory.ValueRange
import app.chart.layout.LayerLayoutCalculator
import app.chart.style.ChartStyle
import chart3.ChartDataProvider

/**
 * 차트 기준선(전일 종가 등)
 */
open class ReferenceLineLayer : BaseLayer(), ChartDataProvider {

  override fun buildValueRange(xMapper: ChartAxis): ValueRange {
    return ValueRange(value)
  }

  protected var linePaint: Paint = PaintFactory.createScaledStrokePaint(
      Color.RED,
      true,
      null,
      true,
  )
    private set

  var value: Double = Double.NaN

  override fun onStyleChanged(chartStyle: ChartStyle) {
    // The red default paint is replaced only when the style supplies previousCloseColor.
    chartStyle.baseStyle?.previousCloseColor?.apply {
      linePaint = PaintFactory.createStrokePaint(color, true, effect, lineWidth)
    }
  }

  override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
    // NaN becomes null, so draw returns before clipping or drawing anything.
    val data = if (value.isNaN()) null else value
    if (data == null) return
    clipAndDraw(canvas, layoutModel) {
      canvas.drawHorizontalLine(mappers.yMapper.valueToPixel(data), layoutModel, linePaint)
    }
  }
}
