/*
 * Fills vertical bands that span the full content height over x ranges. model holds groups of
 * RangeBar lists, and get exposes it. draw flattens every group and paints each bar from start to
 * end, mapped through the x mapper. RangeBar compares and hashes by start, end, color and extra.
 */
package chart.axis

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import androidx.annotation.ColorInt
import app.chart.factory.ChartMapper
import app.chart.factory.PaintFactory
import app.chart.layout.LayerLayoutCalculator
import app.chart.layout.RangeExtra
import java.util.LinkedList

/**
 * x축 구간을 색으로 채워 나타내는 레이어
 */
class RangeBarLayer : BaseSupplier<LinkedList<List<RangeBarLayer.RangeBar>>>() {

  var model: LinkedList<List<RangeBar>> = LinkedList()
  override fun get() = model

  private val dashedPaint =
      PaintFactory.createScaledStrokePaint(
          Color.BLACK,
          true,
          DashPathEffect(floatArrayOf(10f, 10f), 5f),
          true,
      )

  private val fillPaint = PaintFactory.createFillPaint(
      Color.BLACK,
      true,
  )

  override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
    clipAndDraw(canvas, layoutModel) {
      val top = layoutModel.chartContentModel.top
      val bottom = layoutModel.chartContentModel.bottom
      // Groups are drawn in list order, so where bars overlap, later bars paint over earlier ones.
      model.flatten().forEach {
        val startPixel = mappers.xMapper.valueToPixel(it.start.toDouble())
        val endPixel = mappers.xMapper.valueToPixel(it.end.toDouble())
        // One fill paint is shared by all bars, so its color must be set before every drawRect.
        fillPaint.color = it.color
        canvas.drawRect(
            startPixel,
            top,
            endPixel,
            bottom,
            fillPaint
        )
      }
    }
  }

  class RangeBar(
      val start: Float,
      val end: Float,
      @ColorInt val color: Int,
      val extra: RangeExtra? = null
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is RangeBar) return false

      if (start != other.start) return false
      if (end != other.end) return false
      if (color != other.color) return false
      if (extra != other.extra) return false

      return true
    }

    /**
     * The hash uses the same four fields as equals, so equal bars get equal hashes; color is added
     * as its raw int.
     */
    override fun hashCode(): Int {
      var result = start.hashCode()
      result = 31 * result + end.hashCode()
      result = 31 * result + color
      result = 31 * result + (extra?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String {
      // Example: start 1.0, end 3.0, black and no extra gives "[1.0-3.0](-16777216|null)".
      return "[$start-$end]($color|$extra)"
    }
  }
}
