package chart.style

import androidx.annotation.ColorInt

/**
 * One colour per item state of the configuration popup's menus: selected, normal and disabled.
 */
data class StateColorStyle(
    @ColorInt val selected: Int,
    @ColorInt val normal: Int,
    @ColorInt val disabled: Int,
)

/** The menu item styles name the same state colours ColorRef. */
typealias ColorRef = StateColorStyle
