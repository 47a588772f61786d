/*
 * Describes how a chart is laid out: which side the Y axis sits on, which axes and grid lines are
 * shown, the share of width and height given to the plot, and some offsets and a label size.
 * Instances hold only vals and are usually made through the nested ChartLayoutConfigBuilder, which
 * starts from defaults or copies an existing config. Its build step ties heightPercent to
 * showXAxis. LayerLayoutCalculator reads these values to size the chart's plot area.
 */
package app.chart.layout

/**
 * Compared field by field. widthPercent and heightPercent are the fractions of the layer's width
 * and height kept for the plot, and the remainder goes to the axes.
 */
class ChartLayoutConfig(
    val isLeftYAxis: Boolean,
    val isRightTextAlign: Boolean,
    val transparentAxis: Boolean,
    val widthPercent: Float,
    val heightPercent: Float,
    val infoWidthOffset: Float,
    val axisHeightOffset: Float,
    val showVerticalGridLine: Boolean,
    val showHorizontalGridLine: Boolean,
    val showXAxis: Boolean,
    val showYAxis: Boolean,
    val showOnlyMinMaxValueOnYAxis: Boolean,
    val showTiInfoOnlyWhenTouched: Boolean,
    val futureLabelSize: Float
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChartLayoutConfig) return false

        if (isLeftYAxis != other.isLeftYAxis) return false
        if (isRightTextAlign != other.isRightTextAlign) return false
        if (transparentAxis != other.transparentAxis) return false
        if (widthPercent != other.widthPercent) return false
        if (heightPercent != other.heightPercent) return false
        if (infoWidthOffset != other.infoWidthOffset) return false
        if (axisHeightOffset != other.axisHeightOffset) return false
        if (showVerticalGridLine != other.showVerticalGridLine) return false
        if (showHorizontalGridLine != other.showHorizontalGridLine) return false
        if (showXAxis != other.showXAxis) return false
        if (showYAxis != other.showYAxis) return false
        if (showOnlyMinMaxValueOnYAxis != other.showOnlyMinMaxValueOnYAxis) return false
        if (showTiInfoOnlyWhenTouched != other.showTiInfoOnlyWhenTouched) return false
        if (futureLabelSize != other.futureLabelSize) return false

        return true
    }

    /**
     * Booleans hash as 1 or 0 and floats by Float.hashCode, folded with multiplier 31 in
     * declaration order.
     */
    override fun hashCode(): Int {
        var result = (if (isLeftYAxis) 1 else 0)
        result = 31 * result + (if (isRightTextAlign) 1 else 0)
        result = 31 * result + (if (transparentAxis) 1 else 0)
        result = 31 * result + widthPercent.hashCode()
        result = 31 * result + heightPercent.hashCode()
        result = 31 * result + infoWidthOffset.hashCode()
        result = 31 * result + axisHeightOffset.hashCode()
        result = 31 * result + (if (showVerticalGridLine) 1 else 0)
        result = 31 * result + (if (showHorizontalGridLine) 1 else 0)
        result = 31 * result + (if (showXAxis) 1 else 0)
        result = 31 * result + (if (showYAxis) 1 else 0)
        result = 31 * result + (if (showOnlyMinMaxValueOnYAxis) 1 else 0)
        result = 31 * result + (if (showTiInfoOnlyWhenTouched) 1 else 0)
        result = 31 * result + futureLabelSize.hashCode()
        return result
    }

    override fun toString(): String {
        return "ChartLayoutConfig(isLeftYAxis=$isLeftYAxis, isRightTextAlign=$isRightTextAlign, " +
                "transparentAxis=$transparentAxis, widthPercent=$widthPercent, heightPercent=$heightPercent, " +
                "infoWidthOffset=$infoWidthOffset, axisHeightOffset=$axisHeightOffset, " +
                "showVerticalGridLine=$showVerticalGridLine, showHorizontalGridLine=$showHorizontalGridLine, " +
                "showXAxis=$showXAxis, showYAxis=$showYAxis, " +
                "showOnlyMinMaxValueOnYAxis=$showOnlyMinMaxValueOnYAxis, " +
                "showTiInfoOnlyWhenTouched=$showTiInfoOnlyWhenTouched, futureLabelSize=$futureLabelSize)"
    }

    /**
     * Mutable builder. Each setter returns the builder so calls can chain, and build can be called
     * any number of times to produce separate configs.
     */
    class ChartLayoutConfigBuilder {

        private var isLeftYAxis: Boolean = false
        private var isRightTextAlign: Boolean = false
        private var transparentAxis: Boolean = false
        /**
         * Default share of the layer width given to the plot. With a right-side Y axis on a 1000
         * px layer, the plot ends at 880 px.
         */
        private var widthPercent: Float = 0.88f
        /**
         * Default share of the height given to the plot while the X axis is shown. build replaces
         * it with 1.0 when the X axis is hidden.
         */
        private var heightPercent: Float = 0.95f
        private var infoWidthOffset: Float = 0.0f
        private var axisHeightOffset: Float = 0.0f
        private var showVerticalGridLine: Boolean = true
        private var showHorizontalGridLine: Boolean = true
        private var showXAxis: Boolean = true
        private var showYAxis: Boolean = true
        private var showOnlyMinMaxValueOnYAxis: Boolean = false
        private var showTiInfoOnlyWhenTouched: Boolean = false
        private var futureLabelSize: Float = 16.0f

        constructor()

        /**
         * Copies config's fields, and a null config leaves the defaults as they are.
         */
        constructor(config: ChartLayoutConfig?) {
            if (config != null) {
                isLeftYAxis = config.isLeftYAxis
                isRightTextAlign = config.isRightTextAlign
                transparentAxis = config.transparentAxis
                widthPercent = config.widthPercent
                // heightPercent is copied only when the source shows the X axis, because a config
                // built with the axis hidden holds 1.0 there. Copying such a config keeps the 0.95
                // default, so turning the axis back on restores a normal axis band instead of
                // none.
                if (config.showXAxis) heightPercent = config.heightPercent
                infoWidthOffset = config.infoWidthOffset
                axisHeightOffset = config.axisHeightOffset
                showVerticalGridLine = config.showVerticalGridLine
                showHorizontalGridLine = config.showHorizontalGridLine
                showXAxis = config.showXAxis
                showYAxis = config.showYAxis
                showOnlyMinMaxValueOnYAxis = config.showOnlyMinMaxValueOnYAxis
                showTiInfoOnlyWhenTouched = config.showTiInfoOnlyWhenTouched
                futureLabelSize = config.futureLabelSize
            }
        }

        /**
         * Forces heightPercent to 1.0 when the X axis is hidden, so the plot takes the full
         * height. For example, heightPercent 0.9 with showXAxis false yields 1.0.
         */
        fun build(): ChartLayoutConfig {
            return ChartLayoutConfig(
                isLeftYAxis = isLeftYAxis,
                isRightTextAlign = isRightTextAlign,
                transparentAxis = transparentAxis,
                widthPercent = widthPercent,
                heightPercent = if (showXAxis) heightPercent else 1.0f,
                infoWidthOffset = infoWidthOffset,
                axisHeightOffset = axisHeightOffset,
                showVerticalGridLine = showVerticalGridLine,
                showHorizontalGridLine = showHorizontalGridLine,
                showXAxis = showXAxis,
                showYAxis = showYAxis,
                showOnlyMinMaxValueOnYAxis = showOnlyMinMaxValueOnYAxis,
                showTiInfoOnlyWhenTouched = showTiInfoOnlyWhenTouched,
                futureLabelSize = futureLabelSize
            )
        }

        /**
         * Setters store the value and return this. They do no range checks, so a widthPercent
         * outside 0 to 1 passes straight through to layout.
         */
        fun setLeftYAxis(value: Boolean): ChartLayoutConfigBuilder {
            isLeftYAxis = value
            return this
        }

        fun setShowXAxis(value: Boolean): ChartLayoutConfigBuilder {
            showXAxis = value
            return this
        }

        fun setShowYAxis(value: Boolean): ChartLayoutConfigBuilder {
            showYAxis = value
            return this
        }

        fun setWidthPercent(value: Float): ChartLayoutConfigBuilder {
            widthPercent = value
            return this
        }

    }

}
