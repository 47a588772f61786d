/*
 * Base for layers drawn only inside the chart content area: draw clips to that area and hands off
 * to drawContent. It holds a stroke paint that subclasses read, rebuilt from the style's grid line
 * color, plus a replaceable list of display entries and a data model.
 */
package chart.axis

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.chart.factory.ChartMapper
import app.chart.factory.PaintFactory
import app.chart.layout.LayerLayoutCalculator
import app.chart.style.ChartStyle
import chart.data.ChartDataContainer
import chart.model.DisplayEntry

abstract class DisplayTimeLayer : BaseLayer() {

  protected var paint: Paint = PaintFactory.createStrokePaint(
      Color.BLACK,
      true,
      null,
      Resources.getSystem().displayMetrics.density
  )
    private set

  protected val displayTimes = ArrayList<DisplayEntry>()
  fun replaceDisplayTimes(displayTime: List<DisplayEntry>) {
    // Clearing and then adding copies the given entries into this list, so later changes to the
    // caller's list do not reach it.
    displayTimes.clear()
    displayTimes += displayTime
  }

  override fun onStyleChanged(chartStyle: ChartStyle) {
    super.onStyleChanged(chartStyle)
    // If baseStyle or gridLineColor is null, the previous paint is kept.
    chartStyle.baseStyle?.gridLineColor?.apply {
      paint = PaintFactory.createStrokePaint(color, true, effect, lineWidth)
    }
  }

  var model: ChartDataContainer? = null

  override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
    clipAndDraw(canvas, layoutModel) { drawContent(canvas, layoutModel, mappers) }
  }

  abstract fun drawContent(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper)
}
