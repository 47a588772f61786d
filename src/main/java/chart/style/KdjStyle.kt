package chart.style

import androidx.annotation.ColorInt

/** Colours of the K, D and J lines, and of the reference band. */
data class KdjStyle(
    @ColorInt val k: Int,
    @ColorInt val d: Int,
    @ColorInt val j: Int,
    @ColorInt val band: Int,
)
