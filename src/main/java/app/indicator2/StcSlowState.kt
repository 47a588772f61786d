/*
 * Stores the two periods under fixed Gson keys. copyFrom, hashCode and equals look only at periodK
 * and periodD, so the on/off flag survives a copy and never affects equality.
 */
package app.indicator2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Slow stochastic: the %K look-back period and the %D smoothing period.
 */
data class StcSlowState(
    @Expose
    @SerializedName("isActive")
    override var isActive: Boolean,
    @Expose
    @SerializedName("periodK")
    var periodK: Int,
    @Expose
    @SerializedName("periodD")
    var periodD: Int,
) : HashedState {
    /**
     * Copies both periods and keeps isActive; input of another class changes nothing.
     */
    override fun copyFrom(state: State) {
        (state as? StcSlowState)?.let {
            periodK = it.periodK
            periodD = it.periodD
        }
    }

    /**
     * The exact class is required, then the period hashes must agree. Switching isActive therefore
     * never makes two states unequal.
     */
    override fun equals(other: Any?) = StcSlowState::class.java == other?.javaClass && hashCode() == other.hashCode()

    /**
     * Periods 14 and 3 give 31 * 1 + 14 = 45, then 31 * 45 + 3 = 1398.
     */
    override fun hashCode() = hash(periodK, periodD)

    /**
     * Log lines show STCSlowState.
     */
    override fun toString() = "STCSlowState(isActive=$isActive, periodK=$periodK, periodD=$periodD)"

    companion object Factory {
        /**
         * Defaults are 18 and 5, as in the legacy STCL settings.
         */
        fun create(isActive: Boolean = false) =
            StcSlowState(isActive, 18, 5)
    }
}
