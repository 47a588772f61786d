/*
 * Two Bollinger colours; bandColor and middleColor just return the constructor values.
 */
package chart.style

import androidx.annotation.ColorInt

/**
 * The upper and lower bands share one colour; the middle band has its own.
 */
data class BollingerBandsStyle(
    @ColorInt val band: Int,
    @ColorInt val middle: Int,
) {
    fun bandColor() = band
    fun middleColor() = middle
}
