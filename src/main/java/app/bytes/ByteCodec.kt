/*
 * Decodes hex digits and measures UTF-8 text. hexDigitValue maps one character to its nibble
 * value, and commonWrite copies a range of a ByteString's bytes into a Buffer. codePointCount
 * walks a UTF-8 array one code point at a time, decoding 1- to 4-byte sequences with xor masks,
 * and adds up how many UTF-16 chars the first limit code points take. Malformed, overlong,
 * surrogate or out-of-range sequences, U+FFFD and control characters other than '\n' and '\r' stop
 * the walk. They give -1 unless limit code points were already counted, in which case the size so
 * far is returned.
 */
package app.bytes

import app.io.Buffer
import app.io.ByteString

/**
 * Lowercase hex digit characters indexed by nibble value, so HEX_CHARS[0xb] is 'b'.
 */
val HEX_CHARS =
    charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

/**
 * Upper and lower case give the same value, e.g. 'C' and 'c' both give 12; any other character
 * throws IllegalArgumentException.
 */
fun hexDigitValue(c: Char): Int = parseHexDigit(c)

private fun parseHexDigit(c: Char): Int {
    return when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}

/**
 * Passes data with offset and byteCount straight to Buffer.write, so the range indexes this
 * ByteString's own bytes.
 */
fun ByteString.commonWrite(buffer: Buffer, offset: Int, byteCount: Int) {
    data.also {
        buffer.write(it, offset, byteCount)
    }
}

/**
 * The result is a UTF-16 size, not a count of code points, or -1 for rejected input; a limit that
 * is never reached, such as a negative one, makes it measure the whole array.
 */
internal fun codePointCount(utf8: ByteArray, limit: Int): Int {
    return codePointsPrefix(utf8, limit)
}

// Returns the UTF-16 length of the first `limit` code points, or -1 if a rejected code point comes first.
private fun codePointsPrefix(utf8: ByteArray, limit: Int): Int {
    var byteOffset = 0
    var utf16Size = 0
    // Each branch compares this with limit before counting a new code point, so the code point at
    // index limit is never checked and can't cause -1: for "ab" followed by byte 0x01, limit 2
    // returns 2 while limit 3 returns -1.
    var codePointsBeforeLimit = 0

    while (byteOffset < utf8.size) {
        val b0 = utf8[byteOffset]

        // A non-negative signed byte has its high bit clear, so it is a complete ASCII code point.
        if (b0 >= 0) {
            // 1-byte, 7-bit sequence

            if (codePointsBeforeLimit == limit) return utf16Size
            // The code point is counted before the control-character test, so a rejected one still
            // yields -1 for the whole call.
            codePointsBeforeLimit++

            if (b0.toInt() != 10 && b0.toInt() != 13 && (b0 in 0..31 || b0 in 127..159) || b0.toInt() == 65533) {
                return -1
            }

            // A single byte is always below 65536, so ASCII always adds one UTF-16 char.
            utf16Size += when {
                b0 < 65536 -> 1
                else -> 2
            }

            byteOffset++
            // Consume the following 7-bit bytes in a tight loop.
            while (byteOffset < utf8.size) {
                val b = utf8[byteOffset]

                // A byte with its high bit set starts a multi-byte sequence, so control returns to
                // the outer loop without advancing past it.
                if (b < 0) {
                    break
                }
                byteOffset++

                if (codePointsBeforeLimit == limit) return utf16Size
                codePointsBeforeLimit++

                if (b.toInt() != 10 && b.toInt() != 13 && (b in 0..31 || b in 127..159) || b.toInt() == 65533) {
                    return -1
                }

                utf16Size += when {
                    b < 65536 -> 1
                    else -> 2
                }
            }
        } else if (b0.toInt() shr 5 == -2) { // 0x00000080..0x000007ff
            // 2-byte sequence, 11-bit sequence or malformed

            if (utf8.size <= byteOffset + 1) {
                // 2-byte sequence required
                return when (codePointsBeforeLimit) {
                    // A truncated or malformed sequence right after the limit-th code point does
                    // not matter and the size so far is returned; before that point the whole
                    // result is -1. Every malformed-sequence return below follows the same rule.
                    limit -> utf16Size
                    else -> -1
                }
            }

            // Reached only for lead bytes 0xC0..0xDF (110xxxxx), since those are the signed bytes
            // whose value shifted right by 5 is -2.
            val b1 = utf8[byteOffset + 1]

            // A continuation byte has the form 10xxxxxx, so masking with 0xc0 must leave 0x80.
            if (b1.toInt() and 0xc0 != 0x80) {
                // The second byte is not a continuation byte.
                return when (codePointsBeforeLimit) {
                    limit -> utf16Size
                    else -> -1
                }
            }

            // The xor with 0xf80 cancels the sign-extended lead bits and the continuation marker:
            // C3 A9 gives 0xFFFFF0C0 xor 0xFFFFFFA9 = 0xF69, then xor 0xF80 = 0xE9.
            val codePoint = (
                    b0.toInt() shl 6
                            xor b1.toInt()
                            xor 0x00000f80
                    )

            if (codePoint < 0x80) {
                // Reject 11-bit sequences that are representable by fewer bytes.
                return when (codePointsBeforeLimit) {
                    limit -> utf16Size
                    else -> -1
                }
            }

            if (codePointsBeforeLimit == limit) return utf16Size
            codePointsBeforeLimit++

            if (codePoint != 10 && codePoint != 13 && (codePoint in 0..31 || codePoint in 127..159) || codePoint == 65533) {
                return -1
            }

            // A two-byte sequence decodes to at most 0x7FF, so it always adds one UTF-16 char.
            utf16Size += when {
                codePoint < 65536 -> 1
                else -> 2
            }
            byteOffset += 2
        } else if (b0.toInt() shr 4 == -2) { // 0x00000800..0x0000ffff
            // 3-byte sequence, 16-bit sequence or malformed

            if (utf8.size <= byteOffset + 2) {
                // 3-byte sequence required
                return when (codePointsBeforeLimit) {
                    limit -> utf16Size
                    else -> -1
                }
            }

            // The lead byte is 0xE0..0xEF (1110xxxx), whose signed value shifted right by 4 is -2.
            val b1 = utf8[byteOffset + 1]
            if (b1.toInt() and 0xc0 != 0x80) {
                // The second byte is not a continuation byte.
                return when (codePointsBeforeLimit) {
                    limit -> utf16Size
                    else -> -1
                }
            }

            val b2 = utf8[byteOffset + 2]
            if (b2.toInt() and 0xc0 != 0x80) {
                // The third byte is not a continuation byte.
                return when (codePointsBeforeLimit) {
                    limit -> utf16Size
                    else -> -1
                }
            }

            // As in the 2-byte case, the constant clears the marker and sign-extension bits: E2 82
            // AC decodes to 0x20AC.
            val codePoint = (b0.toInt() shl 12
                    xor (b1.toInt() shl 6)
                    xor b2.toInt()
                    xor 0xfffe1f80.toInt())

            if (codePoint < 0x800) {
                // Reject 16-bit sequences that are representable by fewer bytes.
                return when (codePointsBeforeLimit) {
                    limit -> utf16Size
                    else -> -1
                }
            }

            if (codePoint in 0xd800..0xdfff) {
                // Reject partial surrogates.
                return when (codePointsBeforeLimit) {
                    limit -> utf16Size
                    else -> -1
                }
            }

            if (codePointsBeforeLimit == limit) return utf16Size
            codePointsBeforeLimit++

            if (codePoint != 10 && codePoint != 13 && (codePoint in 0..31 || codePoint in 127..159) || codePoint == 65533) {
                return -1
            }

            // Three bytes decode to at most 0xFFFF, so this always adds one UTF-16 char.
            utf16Size += when {
                codePoint < 65536 -> 1
                else -> 2
            }
            byteOffset += 3
        } else if (b0.toInt() shr 3 == -2) { // 0x00010000..0x001fffff
            // 4-byte sequence, 21-bit sequence or malformed

            if (utf8.size <= byteOffset + 3) {
                // 4-byte sequence required
                return when (codePointsBeforeLimit) {
                    limit -> utf16Size
                    else -> -1
                }
            }

            // Lead bytes 0xF0..0xF7 (11110xxx) reach here because shifted right by 3 they give -2;
            // 0xF8..0xFF give -1 and fall to the final else.
            val b1 = utf8[byteOffset + 1]
            if (b1.toInt() and 0xc0 != 0x80) {
                // The second byte is not a continuation byte.
                return when (codePointsBeforeLimit) {
                    limit -> utf16Size
                    else -> -1
                }
            }

            val b2 = utf8[byteOffset + 2]
            if (b2.toInt() and 0xc0 != 0x80) {
                // The third byte is not a continuation byte.
                return when (codePointsBeforeLimit) {
                    limit -> utf16Size
                    else -> -1
                }
            }

            val b3 = utf8[byteOffset + 3]
            if (b3.toInt() and 0xc0 != 0x80) {
                // The fourth byte is not a continuation byte.
                return when (codePointsBeforeLimit) {
                    limit -> utf16Size
                    else -> -1
                }
            }

            // The sign-extension and marker bits cancel against 0x381f80: F0 9F 98 80 decodes to
            // 0x1F600.
            val codePoint = (
                    b0.toInt() shl 18
                            xor (b1.toInt() shl 12)
                            xor (b2.toInt() shl 6)
                            xor b3.toInt()
                            xor 0x381f80
                    )

            if (codePoint > 0x10ffff) {
                // Reject code points larger than the Unicode maximum.
                return when (codePointsBeforeLimit) {
                    limit -> utf16Size
                    else -> -1
                }
            }

            if (codePoint in 0xd800..0xdfff) {
                // Reject partial surrogates.
                return when (codePointsBeforeLimit) {
                    limit -> utf16Size
                    else -> -1
                }
            }

            if (codePoint < 0x10000) {
                // Reject 21-bit sequences that are representable by fewer bytes.
                return when (codePointsBeforeLimit) {
                    limit -> utf16Size
                    else -> -1
                }
            }

            if (codePointsBeforeLimit == limit) return utf16Size
            codePointsBeforeLimit++

            if (codePoint != 10 && codePoint != 13 && (codePoint in 0..31 || codePoint in 127..159) || codePoint == 65533) {
                return -1
            }

            // Smaller values were rejected above, so each accepted 4-byte code point takes a
            // surrogate pair and adds 2.
            utf16Size += when {
                codePoint < 65536 -> 1
                else -> 2
            }
            byteOffset += 4
        } else {
            // We expected a leading byte but got something else.
            return when (codePointsBeforeLimit) {
                // Stray continuation bytes 0x80..0xBF and bytes 0xF8..0xFF end up here.
                limit -> utf16Size
                else -> -1
            }
        }
    }

    // The array ran out before limit code points were counted, so this is the UTF-16 size of all
    // of it.
    return utf16Size
}
