package pair

/**
 * Two values handed back together, e.g. the stored main and sub indicator options.
 */
data class ValuePair<out A, out B>(val first: A, val second: B)
