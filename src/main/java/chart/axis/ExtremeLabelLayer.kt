/*
 * Draws the highest high and lowest low of the default data set as text labels, only while enabled
 * and seriesType is CANDLE_STICK. draw gets the max and min points from RangeCalculator and maps
 * each point's list index and price to pixels. drawLabel clamps x so the text stays between the
 * content's left and right edges, and puts the max label above its point and the min label below.
 * labelHeight reports one label's height, or 0 while labels are off.
 */
package chart.axis

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import app.chart.factory.ChartMapper
import app.chart.factory.PaintFactory
import app.chart.factory.RangeCalculator
import app.chart.factory.TextRect
import app.chart.layout.LayerLayoutCalculator
import app.chart.style.ChartStyle
import chart.data.ChartDataContainer
import chart.model.ChartType
import java.text.DecimalFormat

class ExtremeLabelLayer : BaseLayer() {

  var model: ChartDataContainer? = null

  private val labelPaint = PaintFactory.createTextPaint(
      Color.GREEN,
      true,
      (Resources.getSystem().displayMetrics.density * 12),
  )

  var enabled: Boolean = false
  var seriesType: ChartType = ChartType.CANDLE_STICK
  var numberFormat = "#,##0.000"
  private val isCandleLabelEnabled: Boolean
    get() = seriesType == ChartType.CANDLE_STICK && enabled

  private fun drawLabel(
      canvas: Canvas,
      layoutModel: LayerLayoutCalculator,
      mappers: ChartMapper,
      index: Double,
      value: Double,
      upper: Boolean
  ) {
    // The formatter is built on each call, so a changed numberFormat takes effect on the next
    // draw; with the default pattern, 1234.5 becomes "1,234.500".
    val text = DecimalFormat(numberFormat).format(value)
    val textSize = TextRect(text, labelPaint)
    val pixel = textSize.pointAt(
        x = mappers.xMapper.valueToPixel(index),
        y = mappers.yMapper.valueToPixel(value)
    )
    // Example: with left 0, halfWidth 20 and pixel.x 5, x becomes 20. With right 300, 20 + 20 = 40
    // does not pass 300, so x stays at 20.
    val textX = pixel.x.coerceAtLeast(layoutModel.chartContentModel.left + textSize.halfWidth)
        .let {
          val right = layoutModel.chartContentModel.right
          when {
            // 현재 영역을 넘어 드로잉해야 할 경우 좌표를 재조정
            it + textSize.halfWidth > right -> right - textSize.halfWidth
            else -> it
          }
        }
    canvas.drawText(
        text,
        textX,
        pixel.y + (if (upper) -textSize.height else textSize.height) * 0.7f,
        labelPaint
    )
  }

  override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
    clipAndDraw(canvas, layoutModel) {
      when {
        isCandleLabelEnabled -> {
          // A null anywhere in this chain ends the draw without any labels.
          val dataSet = model?.defaultDataPair?.displayData?.chartDataMap?.values?.toList() ?: return@clipAndDraw
          val xMapper = mappers.xMapper
          val maxPoint = RangeCalculator.findMaxPoint(xMapper, dataSet)
          val minPoint = RangeCalculator.findMinPoint(xMapper, dataSet)
          // The maximum label is placed at high and the minimum at low, each at the
          // point's list index as x.
          maxPoint?.let { drawLabel(canvas, layoutModel, mappers, dataSet.indexOf(it).toDouble(), it.high, true) }
          minPoint?.let { drawLabel(canvas, layoutModel, mappers, dataSet.indexOf(it).toDouble(), it.low, false) }
        }
      }
    }
  }

  override fun onStyleChanged(chartStyle: ChartStyle) {
    super.onStyleChanged(chartStyle)
    chartStyle.mainChartStyle?.apply {
      labelPaint.color = highLowValueColor
    }
  }

  val labelHeight: Float
    get() {
      return if (isCandleLabelEnabled) {
        // A formatted 0.0 is measured as a sample text, since both labels share labelPaint.
        val text = DecimalFormat(numberFormat).format(0.0)
        TextRect(text, labelPaint).height // 상하 라벨이 같으므로 기준 하나 리턴
      } else 0f
    }
}
