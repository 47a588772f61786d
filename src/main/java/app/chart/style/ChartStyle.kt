/*
 * Bundles the chart's style parts under a key and gives them value semantics. A Builder makes a
 * style from scratch or from an existing one and lets callers replace single parts before it
 * builds a new instance. equals, hashCode and toString cover the key and the stored styles, so two
 * styles with the same parts compare equal and hash alike. LineStyle is a small nested value that
 * holds the color, the optional width and the optional path effect of one drawn line.
 */
package app.chart.style

import android.graphics.PathEffect
import chart.style.BaseStyle
import chart.style.CrossValueStyle
import chart.style.FutureChartStyle
import chart.style.MainChartStyle
import chart.style.MainChartTiStyle
import chart.style.SubChartTiStyle
import chart.style.TiConfigurationPopupStyle
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChartStyle(
    @Expose @SerializedName("key") val key: String,
    val baseStyle: BaseStyle?,
    val mainChartStyle: MainChartStyle?,
    val crossValueStyle: CrossValueStyle?,
    futureChartStyle: FutureChartStyle?,
    val mainChartTiStyle: MainChartTiStyle?,
    val subChartTiStyle: SubChartTiStyle?,
    val tiConfigurationPopupStyle: TiConfigurationPopupStyle?,
)  {
    // The constructor argument is not kept; this is always null.
    val futureChartStyle: FutureChartStyle?
        get() = null

    /**
     * Starts empty, or as a copy of chartStyle when one is given. The key passed here is the one
     * kept, even when chartStyle has a different key.
     */
    class Builder(private val key: String, chartStyle: ChartStyle? = null) {
        private var baseStyle: BaseStyle? = null
        private var mainChartStyle: MainChartStyle? = null
        private var crossValueStyle: CrossValueStyle? = null
        private var mainChartTiStyle: MainChartTiStyle? = null
        private var subChartTiStyle: SubChartTiStyle? = null
        private var tiConfigurationPopupStyle: TiConfigurationPopupStyle? = null
        init {
            // Each stored style field is copied here from the source style.
            chartStyle?.run {
                this@Builder.baseStyle = this.baseStyle
                this@Builder.mainChartStyle = this.mainChartStyle
                this@Builder.crossValueStyle = this.crossValueStyle
                futureChartStyle
                this@Builder.mainChartTiStyle = this.mainChartTiStyle
                this@Builder.subChartTiStyle = this.subChartTiStyle
                this@Builder.tiConfigurationPopupStyle = this.tiConfigurationPopupStyle
            }
        }

        /**
         * Each setter replaces one field and returns this builder so calls can be chained. The
         * setters take only non-null values, so they cannot clear a field that was copied in.
         */
        fun setBaseStyle(baseStyle: BaseStyle) = apply { this.baseStyle = baseStyle }
        fun setMainChartStyle(mainChartStyle: MainChartStyle) = apply { this.mainChartStyle = mainChartStyle }
        fun setCrossValueStyle(crossValueStyle: CrossValueStyle) = apply { this.crossValueStyle = crossValueStyle }
        fun setMainChartTiStyle(mainChartTiStyle: MainChartTiStyle) = apply { this.mainChartTiStyle = mainChartTiStyle }
        fun setSubChartTiStyle(subChartTiStyle: SubChartTiStyle) = apply { this.subChartTiStyle = subChartTiStyle }
        fun setTiConfigurationPopupStyle(tiConfigurationPopupStyle: TiConfigurationPopupStyle) = apply { this.tiConfigurationPopupStyle = tiConfigurationPopupStyle }
        fun build() = ChartStyle(key, baseStyle, mainChartStyle, crossValueStyle, null, mainChartTiStyle, subChartTiStyle, tiConfigurationPopupStyle)
    }

    /**
     * Two styles are equal when the key and the six stored styles all match by equals. The future
     * style never changes the result.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChartStyle) return false
        if (key != other.key) return false
        if (baseStyle != other.baseStyle) return false
        if (mainChartStyle != other.mainChartStyle) return false
        if (crossValueStyle != other.crossValueStyle) return false
        if (null != null) return false
        if (mainChartTiStyle != other.mainChartTiStyle) return false
        if (subChartTiStyle != other.subChartTiStyle) return false
        if (tiConfigurationPopupStyle != other.tiConfigurationPopupStyle) return false
        return true
    }

    /**
     * Folds in the key and the same fields as equals, with a factor of 31; a null field adds 0.
     * For example, a style whose fields are all null hashes to key.hashCode() × 31^7, wrapping on
     * Int overflow.
     */
    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + (baseStyle?.hashCode() ?: 0)
        result = 31 * result + (mainChartStyle?.hashCode() ?: 0)
        result = 31 * result + (crossValueStyle?.hashCode() ?: 0)
        result = 31 * result + (null?.hashCode() ?: 0)
        result = 31 * result + (mainChartTiStyle?.hashCode() ?: 0)
        result = 31 * result + (subChartTiStyle?.hashCode() ?: 0)
        result = 31 * result + (tiConfigurationPopupStyle?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ChartStyle(key=$key, baseStyle=$baseStyle, mainChartStyle=$mainChartStyle, crossValueStyle=$crossValueStyle, futureChartStyle=${null}, mainChartTiStyle=$mainChartTiStyle, subChartTiStyle=$subChartTiStyle, tiConfigurationPopupStyle=$tiConfigurationPopupStyle)"
    }

    /**
     * The shorter constructors leave the width, and with the first one the effect too, as null.
     */
    class LineStyle(
        val color: Int,
        val lineWidth: Float?,
        val effect: PathEffect?,
    ) {

        constructor(color: Int) : this(color, null, null)

        constructor(color: Int, effect: PathEffect?) : this(color, null, effect)

        /**
         * Equal when color, width and effect all match. A null width differs from any width that
         * is set.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LineStyle) return false
            if (color != other.color) return false
            if (lineWidth != other.lineWidth) return false
            if (effect != other.effect) return false
            return true
        }

        /**
         * Uses the same fields as equals. A null width or effect adds 0, so LineStyle(c) hashes to
         * c × 31 × 31.
         */
        override fun hashCode(): Int {
            var result = color.hashCode()
            result = 31 * result + (lineWidth?.hashCode() ?: 0)
            result = 31 * result + (effect?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "LineStyle(color=$color, lineWidth=$lineWidth, effect=$effect)"
        }

    }
}
