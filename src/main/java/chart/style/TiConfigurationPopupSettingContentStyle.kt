/*
 * Holds setting content colors as resolved @ColorInt values, unlike the ColorRef fields of the
 * menu item styles. The check box drawable, its tint and the radio button drawable may each be
 * null.
 */
package chart.style

import android.content.res.ColorStateList
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

data class TiConfigurationPopupSettingContentStyle(
    @ColorInt val titleColor: Int,
    @ColorInt val textColor: Int,
    @ColorInt val backgroundColor: Int,
    @ColorInt val editTextBackgroundColor: Int,
    @DrawableRes val checkBoxDrawable: Int?,
    val checkBoxTint: ColorStateList?,
    @DrawableRes val radioButtonDrawable: Int?
)
