/*
 * Pairs a Y axis number with its label text. displayText and number simply return text and value,
 * and equality requires both to match.
 */
package app.chart.layout

class YAxisValue(
    val value: Double,
    val text: String
) {

    val displayText: String get() = text

    val number: Double get() = value

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is YAxisValue) return false

        if (value != other.value) return false
        if (text != other.text) return false

        return true
    }

    override fun hashCode(): Int {
        var result = value.hashCode()
        result = 31 * result + text.hashCode()
        return result
    }

    override fun toString(): String {
        return "YAxisValue(value=$value, text=$text)"
    }

}
