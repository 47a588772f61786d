/*
 * Bundles nine required style objects for sub charts; every one must be supplied.
 */
package chart.style

data class SubChartTiStyle(
    val vol: VolumeStyle,
    val macd: MacdStyle,
    val stc: StcStyle,
    val rsi: RsiStyle,
    val roc: RocStyle,
    val dmi: DmiStyle,
    val obv: ObvStyle,
    val willPR: WillPrStyle,
    val kdj: KdjStyle,
)
