package chart.style

import androidx.annotation.ColorInt

/** Colours of the Williams %R line and of its SMA. */
data class WillPrStyle(
    @ColorInt val willColor: Int,
    @ColorInt val smaColor: Int,
)
