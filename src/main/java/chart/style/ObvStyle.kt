package chart.style

import androidx.annotation.ColorInt

/** Colour of the on-balance volume line. */
data class ObvStyle(@ColorInt val color: Int)
