/*
 * Pairs an optional next EditText with a decimal flag; equality and hash code come from both
 * fields, and a null next hashes as 0.
 */
package app.ui.list

import android.widget.EditText

class EditTextTag (
    val next: EditText?,
    val hasDecimal: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EditTextTag) return false

        if (next != other.next) return false
        if (hasDecimal != other.hasDecimal) return false

        return true
    }

    override fun hashCode(): Int {
        var result = next?.hashCode() ?: 0
        result = 31 * result + if (hasDecimal) 1 else 0
        return result
    }

    override fun toString(): String {
        return "EditTextTag(next=$next, hasDecimal=$hasDecimal)"
    }
}
