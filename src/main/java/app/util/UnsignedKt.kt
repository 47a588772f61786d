/*
 * Formats an Int as unsigned in the given radix. For example, -1 in radix 16 gives "ffffffff".
 */
package app.util

fun Int.toUnsignedString(radix: Int): String =
    toLong().and(0xFFFFFFFFL).toString(radix)
