package app.bytes

import app.io.Buffer
import app.io.Options
import app.io.Segment
import app.io.toUtf8Bytes

val HEX_DIGITS = "0123456789abcdef".toUtf8Bytes()

/**
 * byteCount is the index of the '\n' that ends the line, and a '\r' just before it is dropped too.
 * For "ab\r\n" with byteCount 3, this reads "ab" and skips 2 bytes.
 */
internal fun Buffer.readUtf8Line(byteCount: Long): String {
    return if (byteCount > 0 && getByte(byteCount - 1) == '\r'.code.toByte()) {
        // Read everything until '\r\n', then skip the '\r\n'.
        val result = readUtf8(byteCount - 1)
        skip(2)
        result
    } else {
        // Read everything until '\n', then skip the '\n'.
        val result = readUtf8(byteCount)
        skip(1)
        result
    }
}

/**
 * This reads without consuming. It returns the index of the fully matched option, else the last
 * option that is a matched prefix, else -1. With selectTruncated, it returns -2 when the bytes run
 * out mid-match.
 */
internal fun Buffer.selectPrefix(options: Options, selectTruncated: Boolean = false): Int {
    // An empty buffer cannot match anything.
    val head = this.head ?: return if (selectTruncated) -2 else -1
    var s: Segment? = head

    var data = head.data
    var pos = head.pos
    var limit = head.limit

    val trie = options.trie
    var trieIndex = 0

    var prefixIndex = -1

    navigateTrie@
    while (true) {
        // Each node starts with scanOrSelect and a prefix index (-1 for none). A negative count
        // means scan that many bytes followed by one next step. A positive count means that many
        // choice bytes followed by as many next steps.
        val scanOrSelect = trie[trieIndex++]
        val possiblePrefixIndex = trie[trieIndex++]
        if (possiblePrefixIndex != -1) {
            prefixIndex = possiblePrefixIndex
        }

        if (s == null) {
            break@navigateTrie
        }

        val nextStep: Int
        if (scanOrSelect < 0) {
            // Scan until one of the bytes. This loop takes care of reading more data.
            val scanByteCount = -1 * scanOrSelect
            val trieLimit = trieIndex + scanByteCount
            while (true) {
                val byte = data[pos++].toInt() and 0xff
                if (byte != trie[trieIndex++]) {
                    // No match.
                    return prefixIndex
                }
                val scanComplete = trieIndex == trieLimit

                // Advance to the next segment if this one is exhausted.
                if (pos == limit) {
                    // Segments form a ring, so returning to head means the buffer is exhausted.
                    s = s!!.next!!
                    pos = s.pos
                    data = s.data
                    limit = s.limit
                    if (s === head) {
                        // The data ran out before the scan was complete.
                        if (!scanComplete) break@navigateTrie
                        s = null // no more segments
                    }
                }

                if (scanComplete) {
                    nextStep = trie[trieIndex]
                    break
                }
            }
        } else {
            // Select between one of the bytes.
            val selectChoiceCount = scanOrSelect
            val byte = data[pos++].toInt() and 0xff
            val selectLimit = trieIndex + selectChoiceCount
            while (true) {
                if (trieIndex == selectLimit) {
                    // No match.
                    return prefixIndex
                }
                if (byte == trie[trieIndex]) {
                    // A match. Jump to the next step.
                    nextStep = trie[trieIndex + selectChoiceCount]
                    break
                }
                trieIndex++
            }

            // Advance to the next segment if this one is exhausted.
            if (pos == limit) {
                s = s.next!!
                pos = s.pos
                data = s.data
                limit = s.limit
                if (s === head) {
                    s = null // no more segments
                }
            }
        }

        // A non-negative step is an option index. A negative one is the negated trie offset of the
        // next node.
        if (nextStep >= 0) {
            // A complete match.
            return nextStep
        }

        // Step to another trie node.
        trieIndex = -1 * nextStep
    }

    return when {
        selectTruncated -> -2
        else -> prefixIndex
    }
}
