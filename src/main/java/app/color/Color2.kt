/*
 * parse reads the hex digits as a single base-16 number, so "FF0000" becomes 16711680; text that
 * is not hex makes toLong throw NumberFormatException.
 */
package app.color

/** A colour given as hex digits (app.theme.ThemeColors): its value, the digits read as one number. */
class Color2(val value: Long) {
    companion object {
        fun parse(hex: String): Color2 = Color2(hex.toLong(16))
    }
}
