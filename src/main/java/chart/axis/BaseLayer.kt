/*
 * Base for chart layers: it keeps the current style and calls onStyleChanged whenever a non-null
 * style is assigned, so subclasses can rebuild their paints there. Subclasses implement draw and
 * wrap their drawing in clipAndDraw or clipOutAndDraw. Each of these saves the canvas, clips
 * inside or outside the content rectangle, runs the callback, and logs a thrown exception instead
 * of rethrowing it.
 */
package chart.axis

import android.graphics.Canvas
import app.chart.factory.ChartMapper
import app.chart.layout.LayerLayoutCalculator
import app.chart.style.ChartStyle
import app.debug.LogFactory

abstract class BaseLayer {
  var style: ChartStyle? = null
    set(value) {
      field = value
      // Assigning null skips the hook, so the paints built from the previous style stay in use.
      if (value != null) onStyleChanged(value)
    }

  protected open fun onStyleChanged(chartStyle: ChartStyle) {}

  private val logger = LogFactory.Logger("LayerDrawer")

  abstract fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper)

  protected fun clipAndDraw(
      canvas: Canvas,
      layoutModel: LayerLayoutCalculator,
      callback: (() -> Unit)?
  ) {
    val restoreCount = canvas.save()
    canvas.clipRect(layoutModel.chartContentModel.toRectF())
    runCatching { callback?.invoke() }
        .onFailure { logger.child("clipChart_exception").error(it.localizedMessage ?: "UnknownError") }
    // Restoring after runCatching means a failing callback cannot leave its clip applied to the
    // layers drawn later.
    canvas.restoreToCount(restoreCount)
  }

  protected fun clipOutAndDraw(
      canvas: Canvas,
      layoutModel: LayerLayoutCalculator,
      callback: (() -> Unit)?
  ) {
    val restoreCount = canvas.save()
    canvas.clipOutRect(layoutModel.chartContentModel.toRectF())
    runCatching { callback?.invoke() }
        .onFailure { logger.child("clipOutChart_exception").error(it.localizedMessage ?: "UnknownError") }
    canvas.restoreToCount(restoreCount)
  }
}
