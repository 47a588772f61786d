/*
 * Implementers receive the pattern as a plain String and parse it themselves.
 */
package chart3

/**
 * A layer that shows prices or indicator values and takes the chart's DecimalFormat pattern,
 * redrawing at once when shouldRefresh is set.
 */
interface NumberFormatter {
    fun setNumberFormat(numberFormat: String, shouldRefresh: Boolean)
}
