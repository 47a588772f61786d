/*
 * Builds the chart's ChartStyle objects. The "Dark" and "Light" themes come from a ColorTheme
 * palette looked up by name, and a "smallChart" style comes from colors in the current activity's
 * theme attributes. Both named themes go through createTheme, which feeds palette colors into each
 * style section and picks one of two hard-coded indicator-configuration popup styles. defaultTheme
 * reads AppHelper.currentActivity, so an activity must be current when it is called. Each call
 * builds a new style graph.
 */
package app.chart.indicator2

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.DashPathEffect
import app.chart.style.ChartStyle
import app.chart4.ColorTheme
import app.resources.AttrIds
import app.resources.ResIds
import chart.style.BaseStyle
import chart.style.BollingerBandsStyle
import chart.style.BorderStyle
import chart.style.CrossValueStyle
import chart.style.DmiStyle
import chart.style.EmaStyle
import chart.style.KdjStyle
import chart.style.KeypadStyle
import chart.style.MacdStyle
import chart.style.MainChartStyle
import chart.style.MainChartTiStyle
import chart.style.ObvStyle
import chart.style.RocStyle
import chart.style.RsiStyle
import chart.style.SarStyle
import chart.style.SmaStyle
import chart.style.StateColorStyle
import chart.style.StcStyle
import chart.style.SubChartTiStyle
import chart.style.TiConfigurationPopupMainMenuItemStyle
import chart.style.TiConfigurationPopupSettingContentStyle
import chart.style.TiConfigurationPopupSettingMenuItemStyle
import chart.style.TiConfigurationPopupStyle
import chart.style.VolumeStyle
import chart.style.WillPrStyle
import chart.style.WmaStyle
import com.talrotia.library.android.util.AppHelper

class ChartTheme {
    companion object {
        @JvmStatic
        fun darkTheme(): ChartStyle = createTheme("Dark")

        @JvmStatic
        fun lightTheme(): ChartStyle = createTheme("Light")

        @JvmStatic
        fun defaultTheme(): ChartStyle {
            // The attributes resolve against the activity's current theme, and each getColor index
            // below is the attribute's position in this array, so the array and the reads must be
            // reordered together.
            val ta = AppHelper.currentActivity.obtainStyledAttributes(intArrayOf(
                AttrIds.smallChartLineColor,
                AttrIds.smallChartPriceTextColor,
                AttrIds.smallChartCrossLabelColor,
                AttrIds.smallChartDividerColor,
                AttrIds.smallChartTiTextColor,
                AttrIds.smallChartVolumeFullColor))

            // The -1 fallback applies when the theme does not define the attribute; as an ARGB int
            // -1 is 0xFFFFFFFF, which is opaque white.
            val lineColor = ta.getColor(0, -1)
            val priceText = ta.getColor(1, -1)
            val crossLabel = ta.getColor(2, -1)
            val divider = ta.getColor(3, -1)
            val tiText = ta.getColor(4, -1)
            val volumeFullColor = ta.getColor(5, -1)

            // the same line style is shared by all four borders
            val borderLineStyle = ChartStyle.LineStyle(lineColor)
            // BorderStyle takes one LineStyle per side. Passing the same instance four times means
            // all sides draw identically.
            val borderStyle = BorderStyle(
                borderLineStyle,
                borderLineStyle,
                borderLineStyle,
                borderLineStyle)
            // The two leading zeros sit where createTheme passes the palette's background and
            // panel colors. As a color int, 0 is fully transparent. The divider dashes run 2 on
            // and 3 off with phase 1.
            val baseStyle = BaseStyle(
                0,
                0,
                borderStyle,
                ChartStyle.LineStyle(divider, DashPathEffect(floatArrayOf(2f, 3f), 1f)),
                tiText,
                tiText,
                ChartStyle.LineStyle(crossLabel))

            // Arguments are positional and line up with createTheme's call. The int array is where
            // createTheme passes two teal shades; here it runs from the theme's volume color to
            // transparent. The final argb color with alpha 100 fills the slot that createTheme
            // leaves null.
            val mainChartStyle = MainChartStyle(Color.rgb(204, 0, 0),
                Color.rgb(16, 84, 169),
                Color.rgb(204, 0, 0),
                Color.rgb(16, 84, 169),
                ChartStyle.LineStyle(Color.rgb(0, 161, 189)),
                intArrayOf(volumeFullColor, Color.TRANSPARENT),
                ChartStyle.LineStyle(priceText),
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.argb(100, 209, 209, 209))

            // Only the base and main-chart sections are set on this builder. Cross-value,
            // indicator and popup styles are never set here, unlike in createTheme.
            return ChartStyle.Builder("smallChart")
                .setBaseStyle(baseStyle)
                .setMainChartStyle(mainChartStyle)
                .build()
        }

        /**
         * The name both selects the palette and names the builder. The popup choice below tests
         * name == "Light" exactly, so "Dark" or any other name gets popupStyle2.
         */
        private fun createTheme(name: String): ChartStyle {
            val colorTheme = ColorTheme.fromName(name)

            // This is the light popup: dark text on white and light grey. Its setting-content
            // style passes null in the ColorStateList slot that the dark popup fills.
            val popupStyle = TiConfigurationPopupStyle(
                (Color.BLACK),
                Color.parseColor("#30617F"),
                (Color.WHITE),
                Color.parseColor("#E7E7E7"),
                (Color.BLACK),
                TiConfigurationPopupMainMenuItemStyle(
                    StateColorStyle(Color.parseColor("#235579"), Color.parseColor("#7F7F7F"), Color.parseColor("#BEBEBE")),
                    StateColorStyle(Color.parseColor("#235579"), Color.parseColor("#7F7F7F"), Color.parseColor("#BEBEBE")),
                    StateColorStyle(
                        Color.parseColor("#E5F5FE"), Color.parseColor("#FFFFFF"), Color.parseColor("#F3F3F3"))),
                TiConfigurationPopupSettingMenuItemStyle(
                    StateColorStyle(Color.parseColor("#1A1A1A"), Color.parseColor("#4D4D4D"), Color.parseColor("#CFCFCF")),
                    StateColorStyle(
                        Color.parseColor("#E6E6E6"), Color.parseColor("#FFFFFF"), Color.parseColor("#F3F3F3"))),
                TiConfigurationPopupSettingContentStyle(
                    (Color.BLACK), (Color.BLACK), (Color.WHITE), (Color.WHITE), ResIds.settingContentActionLight, null, ResIds.settingContentApplyLight),
                KeypadStyle(
                    Color.parseColor("#E7E7E7"), Color.BLACK, ResIds.keypadBackgroundLight, (Color.WHITE), ResIds.keypadSemicircleLight))

            // This is the dark popup: white and cyan text on dark greys. The same seven-slot
            // layout is used as in popupStyle, so positions must match between the two.
            val popupStyle2 = TiConfigurationPopupStyle(
                (Color.WHITE),
                Color.parseColor("#00D3EF"),
                Color.parseColor("#383838"),
                Color.parseColor("#292E34"),
                (Color.WHITE),
                TiConfigurationPopupMainMenuItemStyle(
                    StateColorStyle(Color.parseColor("#00D3EF"), Color.parseColor("#B5C7D1"), Color.parseColor("#666666")),
                    StateColorStyle(Color.parseColor("#00D3EF"), Color.parseColor("#B5C7D1"), Color.parseColor("#666666")),
                    StateColorStyle(
                        Color.parseColor("#214C80"), Color.parseColor("#4D5055"), Color.parseColor("#474747"))),
                TiConfigurationPopupSettingMenuItemStyle(
                    StateColorStyle((Color.WHITE), Color.parseColor("#838383"), Color.parseColor("#666666")),
                    StateColorStyle(
                        Color.parseColor("#5B5B5B"), Color.parseColor("#2B2B2B"), Color.parseColor("#474747"))),
                TiConfigurationPopupSettingContentStyle(
                    (Color.WHITE), (Color.WHITE), Color.parseColor("#383838"), Color.parseColor("#282E35"), ResIds.settingContentActionDark,
                    ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(Color.parseColor("#30617F"), Color.GRAY)),
                    ResIds.settingContentApplyDark),
                KeypadStyle(
                    Color.parseColor("#292E34"), (Color.WHITE), ResIds.keypadBackgroundDark, (Color.WHITE), ResIds.keypadSemicircleDark))

            // Both popup styles are built on every call even though only one is attached.
            // BaseStyle gets null for the border, where defaultTheme passes a full BorderStyle.
            // The cross line is a red dash with the same 2/3 pattern as the grid. The sub-chart
            // section uses named arguments, so each indicator style is tied to its field rather
            // than to its position.
            return ChartStyle
                .Builder(name)
                .setBaseStyle(BaseStyle((colorTheme.background), (colorTheme.panel), null, ChartStyle.LineStyle((colorTheme.grid), DashPathEffect(floatArrayOf(2f, 3f), 1f)), (colorTheme.text), (colorTheme.text), ChartStyle.LineStyle(Color.rgb(255, 0, 0), DashPathEffect(floatArrayOf(2f, 3f), 1f))))
                .setMainChartStyle(MainChartStyle((colorTheme.danger), (colorTheme.primaryBlue), (colorTheme.danger), (colorTheme.primaryBlue), ChartStyle.LineStyle((colorTheme.tealA)), intArrayOf((colorTheme.translucentTeal), (colorTheme.faintTeal)), ChartStyle.LineStyle((colorTheme.tealA)), Color.rgb(255, 125, 0), Color.parseColor("#AA787878"), null))
                .setCrossValueStyle(CrossValueStyle((colorTheme.title), null, ChartStyle.LineStyle((colorTheme.axis)), (colorTheme.label)))
                .setMainChartTiStyle(MainChartTiStyle(SmaStyle((colorTheme.dangerB), (colorTheme.primaryBlueB), (colorTheme.yellowB), (colorTheme.greenB)), WmaStyle((colorTheme.dangerB), (colorTheme.primaryBlueB), (colorTheme.yellowB), (colorTheme.greenB)), EmaStyle((colorTheme.dangerB), (colorTheme.primaryBlueB), (colorTheme.yellowB), (colorTheme.greenB)), BollingerBandsStyle((colorTheme.blueC), (colorTheme.dangerC)), SarStyle((colorTheme.greenC))))
                .setSubChartTiStyle(SubChartTiStyle(vol = VolumeStyle((colorTheme.greenD), (colorTheme.blueE), (colorTheme.dangerE)), dmi = DmiStyle((colorTheme.white), (colorTheme.dangerF), (colorTheme.blueF), (colorTheme.blueG), (colorTheme.dangerG)), stc = StcStyle((colorTheme.blueH), (colorTheme.dangerH)), rsi = RsiStyle((colorTheme.blueI), (colorTheme.dangerI)), roc = RocStyle((colorTheme.blueJ), (colorTheme.rocZeroLine)), kdj = KdjStyle((colorTheme.blueK), (colorTheme.dangerJ), (colorTheme.yellowC), (colorTheme.greenE)), obv = ObvStyle((colorTheme.blueL)), willPR = WillPrStyle((colorTheme.blueM), (colorTheme.dangerK)), macd = MacdStyle((colorTheme.pinkAccent), (colorTheme.skyAccent), (colorTheme.goldAccent))))
                .setTiConfigurationPopupStyle(if (name == "Light") popupStyle else popupStyle2)
                .build()
        }
    }
}
