/*
 * Three MACD colours. Both histogram getters read the same histogram value, so one colour fills
 * the whole histogram.
 */
package chart.style

import androidx.annotation.ColorInt

/**
 * Colours of the MACD line, its signal line and the histogram; bars above and below zero share
 * the histogram colour.
 */
data class MacdStyle(
    @ColorInt val macdLine: Int,
    @ColorInt val signalLine: Int,
    @ColorInt val histogram: Int,
) {
    val positiveHistogram: Int get() = histogram
    val negativeHistogram: Int get() = histogram
}
