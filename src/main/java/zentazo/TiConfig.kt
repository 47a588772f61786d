/*
 * Each option fills in state, startIndex and lookback as abstract properties, so callers holding
 * any TiConfig can read them. copy() is declared here so any option can be duplicated, and each
 * subclass narrows its return type.
 */
package zentazo

import app.indicator2.State

/**
 * The option of one technical indicator: its state (the parameters), the first index it is
 * calculated from and the bars it needs before its first value. Sealed, so every option lives in
 * this package and a `when` over them is exhaustive.
 */
sealed class TiConfig<STATE : State> {
    abstract val state: STATE
    abstract val startIndex: Int
    abstract val lookback: Int

    /**
     * The indicator's id, e.g. "SMA" or "STC_FAST"; storage and the settings popup key by it.
     */
    abstract fun getName(): String

    /**
     * A copy whose state is a copy too.
     */
    abstract fun copy(): TiConfig<STATE>
}
