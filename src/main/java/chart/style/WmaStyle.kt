/*
 * Four WMA line colours as ColorInt values. Each lineNColor accessor returns its matching
 * constructor field unchanged.
 */
package chart.style

import androidx.annotation.ColorInt

/**
 * Colours of the four WMA lines, in period order.
 */
data class WmaStyle(
    @ColorInt val line1: Int,
    @ColorInt val line2: Int,
    @ColorInt val line3: Int,
    @ColorInt val line4: Int,
) {
    fun line1Color() = line1
    fun line2Color() = line2
    fun line3Color() = line3
    fun line4Color() = line4
}
