/*
 * Computes the plot rectangle inside a layer from a ChartLayoutConfig. layerModel holds the outer
 * bounds and chartContentModel holds the plot bounds. Assigning config, and the init block once,
 * recompute the plot bounds, store them in chartContentModel and pass them to onRectChanged.
 * Changing layerModel alone triggers no layout, so update it before assigning config.
 */
package app.chart.layout

import android.content.res.Resources
import android.graphics.Rect
import android.graphics.RectF

class LayerLayoutCalculator(
    val layerModel: LayoutModel = LayoutModel(),
    val chartContentModel: LayoutModel = LayoutModel(),
    private val onRectChanged: ((RectF) -> Unit)? = null
) {

    var config: ChartLayoutConfig = ChartLayoutConfig.ChartLayoutConfigBuilder().build()
        set(config) {
            field = config
            layoutChart(config)
        }

    /**
     * Needed because a property initializer bypasses the setter. With the default zero models,
     * this first layout produces an empty rect.
     */
    init {
        layoutChart(config)
    }

    val axisHeightOffset: Float get() = config.axisHeightOffset

    val infoWidthOffset: Float get() = config.infoWidthOffset

    /**
     * At least 50 px when shown. For example, height 600 with heightPercent 0.95 gives 30, which
     * is raised to 50.
     */
    val xAxisHeight: Float get() {
        return if (config.showXAxis) {
            (layerModel.height * (1 - config.heightPercent)).coerceAtLeast(50f)
        } else {
            0f
        }
    }

    val totalAxisOffset: Float get() {
        return leftOffset + bottomAxisOffset
    }

    val leftOffset: Float get() {
        return if (config.isLeftYAxis) 0f else layerModel.right - bottomAxisOffset
    }

    /**
     * Horizontal space left for the Y axis. A 1000 px width with widthPercent 0.88 gives 120.
     */
    val bottomAxisOffset: Float get() {
        return if (config.showYAxis) {
            layerModel.width * (1 - config.widthPercent)
        } else {
            0f
        }
    }

    private fun layoutChart(config: ChartLayoutConfig) {
        val density = Resources.getSystem().displayMetrics.density

        // The plot is inset from the left only for a left Y axis that is shown and not
        // transparent. A transparent axis lets the plot extend underneath it.
        val left = if (config.isLeftYAxis && !config.transparentAxis && config.showYAxis) {
            layerModel.width * (1 - config.widthPercent)
        } else 0f

        val top = chartContentModel.top

        val right = if (!config.isLeftYAxis && !config.transparentAxis && config.showYAxis) {
            layerModel.width * config.widthPercent
        } else {
            layerModel.width
        }

        // Measured from the plot's current top, kept at least 50 px, then reduced by density. For
        // example, height 800, top 0, heightPercent 0.95 and density 2 give 40, raised to 50, then
        // 48.
        val axisHeightValue = if (config.showXAxis) {
            ((layerModel.height - top) * (1 - config.heightPercent)).coerceAtLeast(50f) - density
        } else {
            0f
        }

        // Keeps bottom from rising above top, so the height never goes negative on a small layer.
        val bottom = (layerModel.bottom - axisHeightValue).coerceAtLeast(top)

        val newBounders = RectF(left, top, right, bottom)
        // The model copies the coordinates, so the listener receives a separate RectF with the
        // same values.
        chartContentModel.setFromRectF(newBounders)
        onRectChanged?.invoke(newBounders)
    }

    class LayoutModel(
        var left: Float = 0.0f,
        var top: Float = 0.0f,
        var right: Float = 0.0f,
        var bottom: Float = 0.0f
    ) {

        val height: Float get() = toRectF().height()

        val width: Float get() = toRectF().width()

        private fun convertToRect(rectF: RectF): Rect =
            Rect(
                rectF.left.toInt(),
                rectF.top.toInt(),
                rectF.right.toInt(),
                rectF.bottom.toInt()
            )

        fun toRect(): Rect = convertToRect(toRectF())

        fun toRectF(): RectF = RectF(left, top, right, bottom)

        fun setBounds(l: Float, t: Float, r: Float, b: Float) {
            left = l
            top = t
            right = r
            bottom = b
        }

        fun setFromRectF(rectF: RectF) {
            setBounds(rectF.left, rectF.top, rectF.right, rectF.bottom)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LayoutModel) return false

            if (left != other.left) return false
            if (top != other.top) return false
            if (right != other.right) return false
            if (bottom != other.bottom) return false

            return true
        }

        override fun hashCode(): Int {
            var result = left.hashCode()
            result = 31 * result + top.hashCode()
            result = 31 * result + right.hashCode()
            result = 31 * result + bottom.hashCode()
            return result
        }

        override fun toString(): String {
            return "LayoutModel(left=$left, top=$top, right=$right, bottom=$bottom)"
        }

    }


}
