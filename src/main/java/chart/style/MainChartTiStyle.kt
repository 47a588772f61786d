/*
 * Bundles five required style objects used by the main chart, one per field.
 */
package chart.style

data class MainChartTiStyle(
    val sma: SmaStyle,
    val wma: WmaStyle,
    val ema: EmaStyle,
    val bb: BollingerBandsStyle,
    val sar: SarStyle,
)
