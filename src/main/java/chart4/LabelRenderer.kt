/*
 * Draws one horizontal row of indicator value labels. Subclasses supply the data wrapper, the
 * entries to label, each label's colour and how a line's value is formatted. fitTextSize and
 * setLabelTextSize share one mutable text paint: the first shrinks it to fit this renderer's
 * labels, and the second lets the caller impose a common size before drawWithOffset.
 * drawWithOffset paints an optional background across the row, writes labels left to right and
 * returns the row height so rows can be stacked. White in fixedColor means no fixed colour.
 */
package chart4

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.chart.factory.ChartMapper
import app.chart.factory.PaintFactory
import app.chart.factory.TextRect
import app.chart.factory.TextSizeFitter
import app.chart.indicator.TiDataMap
import app.chart.line.LineKey
import app.chart.line.SeriesLineType
import app.chart.layout.LayerLayoutCalculator
import app.chart.style.ChartStyle
import app.chart.ti.TiLine
import app.indicator2.State
import chart.axis.BaseSupplier
import java.text.DecimalFormat
import java.util.LinkedList
import kotlin.math.max
import zentazo.TiConfig

/**
 * 指标标签渲染器
 */
abstract class LabelRenderer<
    STATE : State,
    OPTION : TiConfig<STATE>,
    KEY : LineKey,
    DATA : TiDataMap<KEY>
    >(
        protected val option: OPTION,
    ) : BaseSupplier<DataWrapper<KEY, DATA>>() {

    /**
     * Subclasses own the wrapper; get, labelSpace, fitTextSize and setChartData all read or
     * replace data through it.
     */
    protected abstract fun getWrapper(): DataWrapper<KEY, DATA>
    override fun get(): DataWrapper<KEY, DATA> = getWrapper()

    abstract var numberFormat: String
    /**
     * Stays null until a style with an info box background colour arrives; while null no row
     * background is drawn.
     */
    private var backgroundPaint: Paint? = null
    /**
     * Its size and colour are changed by fitTextSize, setLabelTextSize and each drawn label, so
     * measurements depend on the last such call.
     */
    private val textPaint: Paint =
        PaintFactory.createTextPaint(
            Color.BLACK,
            true,
            12f.dp,
        )
    /**
     * White is the "not set" value checked by the touch-only filter in drawLabels.
     */
    var fixedColor: Int = Color.WHITE

    val labelSpace: Float
        get() {
            val info = get()
            val measuredHeight = getLabelEntries(info.data).filterNotNull()
                .maxOfOrNull {
                    TextSizeFitter.measureBounds(
                        it.value,
                        textPaint,
                    ).height()
                } ?: 0
            // With no labels the row is still 10 px; e.g. a tallest label of 14 px gives 24.
            return measuredHeight + 10f
        }

    val color: Int
        get() = fixedColor.takeIf { it != Color.WHITE }
            ?: (get().data.getLineValues().filterNotNull().map { it.lastValidIndex() })
                .maxOrNull()
                ?.takeIf { it != -1 }
            ?: fixedColor

    /**
     * Null entries are allowed and dropped by every caller.
     */
    protected abstract fun getLabelEntries(data: DATA): LinkedList<InternalInfo<KEY>?>

    /**
     * A null colour makes drawLabels skip that entry.
     */
    protected abstract fun getLabelColor(key: KEY): Int?

    protected abstract fun formatValue(line: TiLine): String?

    protected fun formatNumber(line: TiLine, index: Int): String {
        // A missing index or a NaN value yields an empty string, which drawLabels does not draw.
        val value = line.dataList.getOrNull(
            index = index,
        )?.value
            ?.takeIf { !it.toDouble().isNaN() }
            ?: return ""
        // Built per call from the current pattern; with "#,##0.000", 1234.5 formats as
        // "1,234.500".
        val decimalFormat = DecimalFormat(numberFormat)
        return decimalFormat.format(value.toDouble())
    }

    protected fun createInfo(key: KEY, line: TiLine?): InternalInfo<KEY>? {
        // Null when the line is absent or formatValue returns null, so the entry is dropped later.
        return line?.let(::formatValue)
            ?.let {
                InternalInfo(
                    key = key,
                    value = it,
                )
            }
    }

    fun setChartData(data: DATA) {
        get().data = data
    }

    fun fitTextSize(layoutModel: LayerLayoutCalculator): Float {
        // Resets to the full size first so repeated calls don't keep shrinking from the previous
        // result; the loop steps down at least once, so the result is never above 12 dp minus 0.5
        // px.
        textPaint.textSize = 12f.dp
        val labelLeft = getLabelLeft(layoutModel)
        // Width between the same left and right edges drawLabels uses.
        val maxWidth = getLabelRight(layoutModel) - labelLeft
        var textSize = textPaint.textSize
        val labels = get().data.getLineValues()
            .filterNotNull()
            .map(this::formatValue)
        // Shrink the text until all labels fit side by side
        var width: Double
        // Shrinks in 0.5 px steps, at least once, until the total width (each label plus 20 px
        // gap) is less than the width available or the size is down to 0.5 px. Example: three
        // 40 px labels need 180 px.
        do {
            textSize -= .5f
            textPaint.textSize = textSize
            width = labels.sumOf { value ->
                TextSizeFitter.measureBounds(
                    value!!,
                    textPaint,
                ).width() +
                        15f +
                        5.0
            }
        } while (width >= maxWidth && textSize > .5f)
        // The paint keeps this size, but the composite then applies the smallest size across all
        // renderers.
        return textSize
    }

    override fun onStyleChanged(chartStyle: ChartStyle) {
        super.onStyleChanged(chartStyle)
        // Rebuilt on every style change; a style without the colour clears the background.
        backgroundPaint = chartStyle.mainChartStyle
            ?.infoBoxBackgroundColor
            ?.let {
                PaintFactory.createFillPaint(
                    it,
                    true,
                )
            }
    }

    fun setLabelTextSize(size: Float) {
        textPaint.textSize = size
    }

    fun drawWithOffset(
        canvas: Canvas,
        layoutModel: LayerLayoutCalculator,
        offset: Float,
    ): Float {
        var space = 0f
        // drawLabels runs inside the clip block, and its row height is carried out through space.
        clipAndDraw(
            canvas = canvas,
            layoutModel = layoutModel,
        ) {
            space = drawLabels(
                canvas = canvas,
                layoutModel = layoutModel,
                offset = offset,
            )
        }
        return space
    }

    private fun getLabelLeft(layoutModel: LayerLayoutCalculator): Float {
        // With a left y axis the labels start past whichever is wider, the axis or the info
        // offset.
        return if (layoutModel.config.isLeftYAxis) {
            max(
                layoutModel.totalAxisOffset,
                layoutModel.infoWidthOffset,
            )
        } else {
            val padding = layoutModel.chartContentModel.left
            layoutModel.infoWidthOffset + padding
        }
    }

    private fun getLabelRight(layoutModel: LayerLayoutCalculator): Float {
        // With a left y axis the row runs to the content width; otherwise it stops at leftOffset.
        return if (layoutModel.config.isLeftYAxis) layoutModel.chartContentModel.width
        else layoutModel.leftOffset
    }

    private fun drawLabels(
        canvas: Canvas,
        layoutModel: LayerLayoutCalculator,
        offset: Float,
    ): Float {
        val space = labelSpace
        var labelLeft = getLabelLeft(layoutModel)
        val labelRight = getLabelRight(layoutModel)
        var labels: Iterable<InternalInfo<KEY>> = getLabelEntries(get().data).filterNotNull()
        // The background covers the full row height from the left edge to the right edge unless
        // the axis is transparent.
        if (!layoutModel.config.transparentAxis)
            backgroundPaint?.let { pt ->
                canvas.drawRect(
                    labelLeft,
                    offset,
                    labelRight,
                    offset + space,
                    pt,
                )
            }
        // In touch-only mode with no fixed colour, the row is cut to the first VolLine entry, or
        // to nothing; the background is still drawn.
        if (layoutModel.config.showTiInfoOnlyWhenTouched && fixedColor == Color.WHITE)
            labels = labels
                .firstOrNull {
                    it.key == SeriesLineType.VolLine
                }
                .let { listOfNotNull(it) }
        // Entries skipped for a null colour or an empty string do not advance the x position.
        labels.forEach { (key, string) ->
            getLabelColor(key)?.takeIf { string.isNotEmpty() }?.let { color ->
                textPaint.color = color
                val textRect = TextRect(
                    string,
                    textPaint,
                )
                // Places the text with a 5 px inset from the current left edge and the row top.
                val origin = textRect.pointAt(
                    labelLeft + textRect.halfWidth + 5f,
                    offset + textRect.halfHeight + 5f,
                )
                canvas.drawText(
                    string,
                    origin.x,
                    origin.y,
                    textPaint,
                )
                // E.g. starting at 100, a 40 px label spans 105–145 and the next starts from 155.
                labelLeft += textRect.width + 15f
            }
        }
        // Returns the height measured before drawing, at the size already applied to the paint.
        return space
    }

    /**
     * Left empty because drawing goes through drawWithOffset.
     */
    override fun draw(
        canvas: Canvas,
        layoutModel: LayerLayoutCalculator,
        mappers: ChartMapper,
    ) {
    }

    /**
     * Destructured as (key, string) when drawing.
     */
    data class InternalInfo<KEY : LineKey>(val key: KEY, val value: String)

    companion object {
        /**
         * Scales by the system display density rather than a view's own resources.
         */
        private val Float.dp: Float
            get() = this * Resources.getSystem().displayMetrics.density
    }

}
