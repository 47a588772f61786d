/*
 * Contract of every indicator state: the on/off flag, copying settings between states, and hash,
 * which feeds values through contentHashCode for parameter-based equality.
 */
package app.indicator2

/**
 * Parameters of one technical indicator plus whether it is switched on.
 */
interface State {
    var isActive: Boolean

    /**
     * Takes the parameters of another state of the same class; isActive stays as it is.
     */
    fun copyFrom(state: State)

    /**
     * Hash over the given parameter values, in order.
     */
    fun hash(vararg values: Any?): Int = values.contentHashCode()
}
