/*
 * Combines the popup's own color Ints with its nested main menu, setting menu, setting content and
 * keypad styles. Only backButtonColor is nullable, so every other part must be supplied.
 */
package chart.style

import androidx.annotation.ColorInt

data class TiConfigurationPopupStyle(
    @ColorInt val textColor: Int,
    @ColorInt val buttonTextColor: Int,
    @ColorInt val backgroundColor: Int,
    @ColorInt val dividerColor: Int,
    @ColorInt val backButtonColor: Int?,
    val mainMenuItemStyle: TiConfigurationPopupMainMenuItemStyle,
    val settingMenuItemStyle: TiConfigurationPopupSettingMenuItemStyle,
    val settingContentStyle: TiConfigurationPopupSettingContentStyle,
    val keypadStyle: KeypadStyle
)
