/*
 * Singleton keys for the main-chart overlay lines, one sealed family per indicator, so a when over
 * one family can be exhaustive.
 */
package app.chart.line

/** The four simple moving average lines. */
sealed class SmaLine : TiLineType() {
    /**
     * Keys compare by identity, but toString gives only the simple name, so SmaLine.Line1 and
     * EmaLine.Line1 both print "Line1".
     */
    object Line1 : SmaLine()
    object Line2 : SmaLine()
    object Line3 : SmaLine()
    object Line4 : SmaLine()
}

/** The four weighted moving average lines. */
sealed class WmaLine : TiLineType() {
    object Line1 : WmaLine()
    object Line2 : WmaLine()
    object Line3 : WmaLine()
    object Line4 : WmaLine()
}

/** The four exponential moving average lines. */
sealed class EmaLine : TiLineType() {
    object Line1 : EmaLine()
    object Line2 : EmaLine()
    object Line3 : EmaLine()
    object Line4 : EmaLine()
}

/** The three Bollinger bands. */
sealed class BollingerLine : TiLineType() {
    object UpperBand : BollingerLine()
    object MiddleBand : BollingerLine()
    object LowerBand : BollingerLine()
}

/** The parabolic SAR points. */
sealed class SarLine : TiLineType() {
    object SarValue : SarLine()
}
