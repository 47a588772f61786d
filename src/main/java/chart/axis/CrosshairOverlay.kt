/*
 * Tracks a single-finger touch over the chart, snaps it to a data index and draws crosshair lines
 * plus axis value labels for that entry. handleTouch turns the touch pixel into an index through
 * the x mapper, stores it in selectedX and notifies the listener. draw later reads selectedX and
 * takes that entry's close as the y value. It draws the lines inside the content clip and the
 * labels unclipped or through clipOutAndDraw. A NaN selectedX means no selection and hides lines
 * and labels; without data attached, touches and draws do nothing.
 */
package chart.axis

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import app.chart.factory.ChartMapper
import app.chart.factory.PaintFactory
import app.chart.factory.TextSizeFitter
import app.chart.layout.LayerLayoutCalculator
import app.chart.style.ChartStyle
import chart.data.ChartDataContainer
import chart.data.OriginalChartValues
import java.text.DecimalFormat
import kotlin.math.max
import kotlin.math.min

class CrosshairOverlay : BaseLayer() {

    companion object

    /**
     * Called on every selection change, including clearing, when the index passed is -1.
     */
    var listener: SelectionListener? = null
    var data: ChartDataContainer? = null
    private var borderPaint: Paint? = null
    /**
     * The y label builds a new DecimalFormat from this pattern on each draw, so a change shows on
     * the next frame.
     */
    var decimalPattern = "#,##0.000"

    interface SelectionListener {
        fun onSelected(index: Int, value: OriginalChartValues?)
    }

    /**
     * Selected data index held as a Double, with NaN meaning none. It is assigned only in
     * selectAt.
     */
    private var selectedX = Double.NaN

    /**
     * Text size is 12 times the system display density, for example 24px at density 2.0.
     */
    private val xLabelPaint = PaintFactory.createTextPaint(
        Color.BLACK,
        true,
        12 * Resources.getSystem().displayMetrics.density,
    )

    private val yLabelPaint = PaintFactory.createTextPaint(
        Color.BLACK,
        true,
        12 * Resources.getSystem().displayMetrics.density,
    )

    /**
     * Red default until a style with a crossValueStyle swaps in a new paint. It is a var because
     * it is replaced, not mutated.
     */
    private var crosshairPaint = createCrosshairPaint()

    private val labelBackgroundPaint: Paint = PaintFactory.createFillPaint(
        Color.BLACK,
        true,
    )

    /**
     * When false, both the horizontal line and the y label are skipped.
     */
    var showYValue = true

    /**
     * Acts only when crossValueStyle is present. borderPaint becomes null when the style has no
     * border color, which removes the label outlines.
     */
    override fun onStyleChanged(chartStyle: ChartStyle) {
        super.onStyleChanged(chartStyle)
        chartStyle.crossValueStyle?.let { crossValueStyle ->
            xLabelPaint.color = crossValueStyle.textColor
            yLabelPaint.color = crossValueStyle.textColor
            val lineColor = crossValueStyle.lineColor
            crosshairPaint = PaintFactory.createStrokePaint(
                lineColor.color,
                true,
                lineColor.effect,
                lineColor.lineWidth,
            )

            borderPaint = crossValueStyle.borderColor?.let { it ->
                PaintFactory.createStrokePaint(
                    it.color,
                    true,
                    it.effect,
                    it.lineWidth,
                )
            }

            labelBackgroundPaint.color = crossValueStyle.backgroundColor
        }
    }

    private fun createCrosshairPaint(): Paint {
        return PaintFactory.createScaledStrokePaint(
            Color.RED,
            true,
            null,
            true,
        )
    }

    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        val chartData = data?.defaultDataPair?.displayData ?: return
        // Any exception thrown while drawing is caught by runCatching and dropped, so the frame
        // simply ends early.
        runCatching {
            // Copied once so every step below uses the same selection.
            val selectedX = selectedX
            val value = if (!selectedX.isNaN())
                chartData.getChartValueAt(selectedX.toInt()) else
                null

            // selectedY is NaN when nothing is selected or no entry exists at the index. Then the
            // vertical line and x label can still draw, but the horizontal line and y label
            // cannot.
            val selectedY = value?.close ?: Double.NaN

            clipAndDraw(canvas, layoutModel) {
                drawCrosshairLines(canvas, layoutModel, mappers, selectedX, selectedY)
            }

            if (layoutModel.config.transparentAxis) {
                drawLabels(canvas, layoutModel, mappers, selectedX, selectedY)
            } else {
                clipOutAndDraw(canvas, layoutModel) {
                    drawLabels(canvas, layoutModel, mappers, selectedX, selectedY)
                }
            }
        }
    }

    private fun drawLabels(
        canvas: Canvas,
        layoutModel: LayerLayoutCalculator,
        mappers: ChartMapper,
        selectedX: Double,
        selectedY: Double
    ) {
        val data = data ?: return
        // The x label needs a selection and showXAxis. Its text is the entry's time formatted by
        // the data container.
        if (!selectedX.isNaN() && layoutModel.config.showXAxis) {
            val valueIndex = selectedX.toInt()
            data.defaultDataPair?.displayData?.getChartValueAt(valueIndex)?.let { value ->
                val text = data.formatDisplayTime(value.time)

                // The paint is fitted to the x axis height. A null fit leaves only this let block,
                // so the y label below is still tried.
                val textRect =
                    TextSizeFitter.fitTextToHeight(xLabelPaint, layoutModel.xAxisHeight, listOf(text), 0f)
                        ?: return@let

                // Centers the text vertically in the axis band: an axis height of 40 and text
                // height of 20 give 10.
                val paddingY = (layoutModel.xAxisHeight - textRect.height) / 2f

                // Half the label width plus a 10px margin on each side.
                val paddingX = textRect.halfWidth + 10f
                val px = mappers.xMapper.valueToPixel(valueIndex)
                val pointF = textRect.pointAt(px, layoutModel.xAxisHeight - textRect.height)
                // Keeps the label center within the content area. For example, with left 0,
                // paddingX 40 and pointF.x 15, x becomes 40. If the right edge would pass
                // chartRight, x becomes chartRight - paddingX.
                var x = max(pointF.x, layoutModel.chartContentModel.left + paddingX)

                val chartRight = layoutModel.chartContentModel.right

                if (x + textRect.halfWidth > chartRight) {
                    x = chartRight - paddingX
                }

                // Baseline sits paddingY above the layer bottom and is never negative.
                val y = max(layoutModel.layerModel.bottom - paddingY, 0f)

                // The box runs from the content bottom to the layer bottom and is 1px wider than
                // the padded text on each side.
                val labelBackgroundRect = RectF(
                    x - paddingX - 1f,
                    layoutModel.chartContentModel.bottom,
                    x + paddingX + 1f,
                    layoutModel.layerModel.bottom
                )

                canvas.drawRect(labelBackgroundRect, labelBackgroundPaint)

                // The outline is stroked over the fill only when the style supplies a border
                // color.
                borderPaint?.let { paint ->
                    canvas.drawRect(labelBackgroundRect, paint)
                }

                canvas.drawText(text, x, y, xLabelPaint)
            }
        }

        // The y label needs a y value, showYValue and showYAxis.
        if (!selectedY.isNaN() && showYValue && layoutModel.config.showYAxis) {
            val text = DecimalFormat(decimalPattern).format(selectedY)

            // Text is fitted to bottomAxisOffset minus 8px of width. A null fit returns from
            // drawLabels after the x label is already drawn.
            val textRect = TextSizeFitter.fitTextToWidth(
                yLabelPaint,
                layoutModel.bottomAxisOffset - 8f,
                listOf(text),
                0f,
            )
                ?: return

            val py = mappers.yMapper.valueToPixel(selectedY)

            // With a left y axis the text is placed 8px in from totalAxisOffset, otherwise 8px in
            // from leftOffset.
            val px = if (layoutModel.config.isLeftYAxis) {
                layoutModel.totalAxisOffset - textRect.halfWidth - 8f
            } else {
                layoutModel.leftOffset + textRect.halfWidth + 8f
            }

            val pointF = textRect.pointAt(px, py)

            // The box spans the axis band from leftOffset to totalAxisOffset, and extends the
            // text's half-height plus 8px above and below py.
            val labelBackgroundRect = RectF(
                layoutModel.leftOffset,
                py - textRect.halfHeight - 8f,
                layoutModel.totalAxisOffset,
                py + textRect.halfHeight + 8f
            )

            canvas.drawRect(labelBackgroundRect, labelBackgroundPaint)

            borderPaint?.let { paint ->
                canvas.drawRect(labelBackgroundRect, paint)
            }
            canvas.drawText(text, pointF.x, pointF.y, yLabelPaint)
        }
    }


    private fun drawCrosshairLines(
        canvas: Canvas,
        layoutModel: LayerLayoutCalculator,
        mappers: ChartMapper,
        selectedX: Double,
        selectedY: Double
    ) {
        // The index maps straight to its pixel, so the line sits on the entry itself and not on
        // the raw touch position.
        if (!selectedX.isNaN()) {
            val px = mappers.xMapper.valueToPixel(selectedX)
            canvas.drawVerticalLine(px, layoutModel, crosshairPaint)
        }

        // The horizontal line marks the entry's close and follows showYValue, like the y label.
        if (!selectedY.isNaN() && showYValue) {
            val py = mappers.yMapper.valueToPixel(selectedY)
            canvas.drawHorizontalLine(py, layoutModel, crosshairPaint)
        }
    }

    /**
     * selectedX is only assigned here, so every change, including clearing to NaN, reaches the
     * listener.
     */
    private fun selectAt(x: Double) {
        selectedX = x
        notifySelectionChanged()
    }

    /**
     * Returns true only for ACTION_DOWN with a single pointer and attached data. Move events
     * update the selection but return false.
     */
    fun handleTouch(
        event: MotionEvent?,
        layoutModel: LayerLayoutCalculator,
        mappers: ChartMapper
    ): Boolean {
        val chartData = data?.defaultDataPair?.displayData ?: return false
        // A null event or more than one pointer clears the selection and declines the event.
        val ev = event
            ?.takeIf { it.pointerCount == 1 }
            ?: run {
                selectAt(Double.NaN)
                return false
            }

        var dispatchEvent = false

        when (ev.action) {
            // Lifting or cancelling the touch clears the crosshair.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                selectAt(Double.NaN)
                return false
            }

            MotionEvent.ACTION_DOWN -> {
                dispatchEvent = true
            }

            // Moves update the selection without claiming the event.
            MotionEvent.ACTION_MOVE -> Unit

            else -> return false
        }

        // Clamping means a finger past either edge selects the value at that edge.
        val x = ev.x.coerceIn(
            layoutModel.chartContentModel.left,
            layoutModel.chartContentModel.right
        )

        // pixelToValue gives a fractional index, and toInt truncates toward zero before the clamp
        // below. For example, 57.8 with a last valid index of 50 gives 50, and -1.3 gives 0.
        val xValue = mappers.xMapper.pixelToValue(x)

        // The index is capped at the last valid index and kept at or above the first entry.
        val valueIndex = max(
            0,
            min(
                xValue.toInt(),
                chartData.getLastValidIndex()
            )
        )

        val chartValue = chartData.getChartValueAt(valueIndex)
        // An entry with a NaN close leaves the previous selection unchanged, with no listener
        // call.
        if (chartValue != null && !chartValue.close.isNaN()) {
            selectAt(valueIndex.toDouble())
        }
        return dispatchEvent
    }

    /**
     * Sends -1 when nothing is selected, along with whatever getChartValueAt returns for that
     * index.
     */
    fun notifySelectionChanged() {
        val valueIndex = if (selectedX.isNaN()) -1 else selectedX.toInt()
        listener?.onSelected(
            valueIndex,
            data?.defaultDataPair?.displayData?.getChartValueAt(valueIndex),
        )
    }
}
