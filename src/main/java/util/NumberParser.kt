package util

/**
 * Reads the whole numbers typed into the indicator setting fields.
 */
object NumberParser {
    /** The trimmed text as an Int, or null when it is empty or not a whole number. */
    @JvmStatic
    fun parseIntOrNull(text: String?): Int? = text?.trim()?.toIntOrNull()
}
