/*
 * Singleton keys for the sub-chart indicator lines, one sealed family per indicator. Each family
 * can be matched exhaustively, and keys from different indicators never compare equal.
 */
package app.chart.line

/** DMI: +DI, -DI, ADX and ADXR. */
sealed class AdxLineType : TiLineKey() {
    /**
     * Declared in the same order as DmiIndicator's four buffers, whose ADXR slot can be null.
     */
    object PlusDiLine : AdxLineType()
    object MinusDiLine : AdxLineType()
    object AdxLine : AdxLineType()
    object AdxrLine : AdxLineType()
}

/** MACD: the difference line, its signal line and the histogram between them. */
sealed class MacdLineType : TiLineKey() {
    /**
     * Declared in the same order as MacdIndicator's three buffers.
     */
    object MacdLine : MacdLineType()
    object MacdSignalLine : MacdLineType()
    object MacdHistogramLine : MacdLineType()
}

/** On-balance volume. */
sealed class ObvLineType : TiLineKey() {
    object ObvLine : ObvLineType()
}

/** Rate of change. */
sealed class RocLineType : TiLineKey() {
    object RocLine : RocLineType()
}

/** RSI and its SMA signal line. */
sealed class RsiLineType : TiLineKey() {
    object RsiLine : RsiLineType()
    object RsiSignalLine : RsiLineType()
}

/** KDJ: the K, D and J lines. */
sealed class StochasticLineType : TiLineKey() {
    object StochasticKLine : StochasticLineType()
    object StochasticDLine : StochasticLineType()
    object StochasticJLine : StochasticLineType()
}

/** Fast stochastic: %K and %D. */
sealed class StochasticLineType2 : TiLineKey() {
    object KLine : StochasticLineType2()
    object DLine : StochasticLineType2()
}

/** Slow stochastic: the slow %K (value) and slow %D (count) lines. */
sealed class SeriesKey : TiLineKey() {
    object ValueSeriesKey : SeriesKey()
    object CountSeriesKey : SeriesKey()
}

/** Volume bars and their SMA. */
sealed class SeriesLineType : TiLineKey() {
    object VolLine : SeriesLineType()
    /**
     * This prints "SmaLine" like the main-chart SmaLine family, but is a different object and
     * never equal to it.
     */
    object SmaLine : SeriesLineType()
}

/** Williams %R and its SMA. */
sealed class WilliamsRLineType : TiLineKey() {
    object Will : WilliamsRLineType()
    object Sma : WilliamsRLineType()
}
