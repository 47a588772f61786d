/*
 * Stochastic line colours; k and d are getters over kLineColor and dLineColor.
 */
package chart.style

import androidx.annotation.ColorInt

/** Colours of the stochastic %K and %D lines (fast and slow). */
data class StcStyle(
    @ColorInt val kLineColor: Int,
    @ColorInt val dLineColor: Int,
) {
    val k: Int get() = kLineColor
    val d: Int get() = dLineColor
}
