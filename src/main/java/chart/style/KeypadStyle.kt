package chart.style

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * Colours and drawables of the configuration popup's number keypad.
 */
data class KeypadStyle(
    @ColorInt val backgroundColor: Int,
    @ColorInt val keyTextColor: Int,
    @DrawableRes val keyBackground: Int,
    @ColorInt val actionTextColor: Int,
    @DrawableRes val actionBackground: Int,
)
