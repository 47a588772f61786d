package chart.style

import androidx.annotation.ColorInt

/** Colour of the parabolic SAR dots. */
data class SarStyle(@ColorInt val color: Int)
