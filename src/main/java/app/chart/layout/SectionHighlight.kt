/*
 * Pairs a TimeRange with a color to highlight. lineColorPair always returns null, so equality and
 * hashing depend on section and color alone, and toString prints the form [930-1600](color|null).
 */
package app.chart.layout

import androidx.annotation.ColorInt

class SectionHighlight @JvmOverloads constructor(
    val section: TimeRange,
    @ColorInt val color: Int,
    extra: RangeExtra? = null
) {

    val lineColorPair: RangeExtra? get() = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SectionHighlight) return false

        if (section != other.section) return false
        if (color != other.color) return false
        if (lineColorPair != other.lineColorPair) return false

        return true
    }

    override fun hashCode(): Int {
        var result = section.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + lineColorPair.hashCode()
        return result
    }

    override fun toString(): String {
        return "$section($color|$lineColorPair)"
    }

}
