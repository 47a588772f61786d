/*
 * Holds main chart colors and line styles, and overrides the data-class equals and hashCode
 * because areaColor is an IntArray, whose generated equality would compare array references. Both
 * methods visit the same fields in the same order, so equal styles always give equal hashes.
 */
package chart.style

import androidx.annotation.ColorInt
import app.chart.style.ChartStyle.LineStyle

data class MainChartStyle(
    @ColorInt val candleUpColor: Int,
    @ColorInt val candleDownColor: Int,
    @ColorInt val barUpColor: Int,
    @ColorInt val barDownColor: Int,
    val lineColor: LineStyle,
    @ColorInt val areaColor: IntArray,
    val areaBorderColor: LineStyle?,
    @ColorInt val highLowValueColor: Int,
    @ColorInt val scrollingIndicatorColor: Int,
    @ColorInt val infoBoxBackgroundColor: Int?
) {
    // areaColor is compared by content, not by array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact runtime class; a null other fails here because other?.javaClass is
        // then null.
        if (javaClass != other?.javaClass) return false

        // The class check above guarantees that this cast succeeds.
        other as MainChartStyle

        if (candleUpColor != other.candleUpColor) return false
        if (candleDownColor != other.candleDownColor) return false
        if (barUpColor != other.barUpColor) return false
        if (barDownColor != other.barDownColor) return false
        if (lineColor != other.lineColor) return false
        if (!areaColor.contentEquals(other.areaColor)) return false
        if (areaBorderColor != other.areaBorderColor) return false
        if (highLowValueColor != other.highLowValueColor) return false
        if (scrollingIndicatorColor != other.scrollingIndicatorColor) return false
        // The nullable Int is compared by value, so two nulls match.
        if (infoBoxBackgroundColor != other.infoBoxBackgroundColor) return false

        return true
    }

    override fun hashCode(): Int {
        // Fold with multiplier 31, wrapping on overflow; with candleUpColor 1 and candleDownColor
        // 2, result is 31*1+2 = 33 before the next field.
        var result = candleUpColor
        result = 31 * result + candleDownColor
        result = 31 * result + barUpColor
        result = 31 * result + barDownColor
        result = 31 * result + lineColor.hashCode()
        // contentHashCode keeps the hash consistent with the contentEquals check in equals.
        result = 31 * result + areaColor.contentHashCode()
        result = 31 * result + (areaBorderColor?.hashCode() ?: 0)
        result = 31 * result + highLowValueColor
        result = 31 * result + scrollingIndicatorColor
        // A null contributes 0, so null and a zero color hash alike, though equals still tells
        // them apart.
        result = 31 * result + (infoBoxBackgroundColor ?: 0)
        return result
    }
}
