/*
 * Holds the text and background ColorRef values for a popup setting menu item.
 */
package chart.style

data class TiConfigurationPopupSettingMenuItemStyle(
    val textColor: ColorRef,
    val backgroundColor: ColorRef
)
