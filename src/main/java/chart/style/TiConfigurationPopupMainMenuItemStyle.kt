/*
 * Holds the title, text and background ColorRef values for a popup main menu item.
 */
package chart.style

data class TiConfigurationPopupMainMenuItemStyle(
    val titleColor: ColorRef,
    val textColor: ColorRef,
    val backgroundColor: ColorRef
)
