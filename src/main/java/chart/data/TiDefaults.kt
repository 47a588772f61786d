/*
 * A table of constants read by the indicator code. Every start index is 0, while the look-backs
 * differ: for example 19 for Bollinger, 27 for DMI, and 0 for EMA, MACD, OBV and volume, so those
 * series have a value from the first bar.
 */
package chart.data

/**
 * Fixed start index and look-back (bars before the first value, with the default parameters) of
 * each indicator option.
 */
object TiDefaults {
    const val smaStartIndex = 0
    const val smaLookback = 9
    const val emaStartIndex = 0
    const val emaLookback = 0
    const val wmaStartIndex = 0
    const val wmaLookback = 9
    const val bollingerStartIndex = 0
    const val bollingerLookback = 19
    const val sarStartIndex = 0
    const val sarLookback = 1
    const val dmiStartIndex = 0
    const val dmiLookback = 27
    const val kdjStartIndex = 0
    const val kdjLookback = 8
    const val macdStartIndex = 0
    const val macdLookback = 0
    const val obvStartIndex = 0
    const val obvLookback = 0
    const val rocStartIndex = 0
    const val rocLookback = 12
    const val rsiStartIndex = 0
    const val rsiLookback = 14
    const val stcFastStartIndex = 0
    const val stcFastLookback = 17
    const val stcSlowStartIndex = 0
    const val stcSlowLookback = 21
    const val volStartIndex = 0
    const val volLookback = 0
    const val willPrStartIndex = 0
    const val willPrLookback = 13
}
