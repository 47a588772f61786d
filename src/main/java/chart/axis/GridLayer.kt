package chart.axis

import android.graphics.Canvas
import app.chart.factory.ChartMapper
import app.chart.layout.LayerLayoutCalculator
import app.chart.layout.YAxisValue

/**
 * 차트 영역상 수평 그리드 선을 나타낸다.
 */
class GridLayer : DisplayTimeLayer() {

  override fun drawContent(
      canvas: Canvas,
      layoutModel: LayerLayoutCalculator,
      mappers: ChartMapper
  ) {
    // Hidden grid returns before any markers or even lines are drawn.
    if (!layoutModel.config.showHorizontalGridLine) return
    synchronized(markers) {
      if (markers.isNotEmpty()) {
        // 설정한 마커가 있는 경우 설정한 위치만 그린다
        markers.forEach { value ->
          val y = mappers.yMapper.valueToPixel(value.number)
              .coerceIn(
                  layoutModel.chartContentModel.top,
                  layoutModel.chartContentModel.bottom
              )
          canvas.drawHorizontalLine(y, layoutModel, paint)
        }
      } else if (drawEndMarks) {
        // 마커가 없으면 gridCount 등분 간격으로 그린다
        val yInterval = mappers.yMapper.getPixelRange().span / gridCount
        (0..gridCount).forEachIndexed { index, _ ->
          val y = with(mappers.yMapper.getPixelRange().minValue) { toDouble() + (index * yInterval) }.toFloat()
              .coerceAtMost(layoutModel.chartContentModel.bottom - 5f)
          canvas.drawHorizontalLine(y, layoutModel, paint)
        }
      }
    }
  }

  var gridCount = 4
  /**
   * 마커가 없을 때 균등 간격 그리드 선을 그릴지 여부
   */
  var drawEndMarks = false
  var markers: List<YAxisValue> = emptyList()
}
