/*
 * Stores MACD's two periods and its diff value for Gson, with equality and hashing built only from
 * those three ints.
 */
package app.indicator2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MacdState(
    @Expose
    @SerializedName("isActive")
    override var isActive: Boolean,

    @Expose
    @SerializedName("timePeriod1")
    var timePeriod1: Int,

    @Expose
    @SerializedName("timePeriod2")
    var timePeriod2: Int,

    @Expose
    @SerializedName("diff")
    var diff: Int,
) : HashedState {
    /**
     * Copies timePeriod1, timePeriod2 and diff, while isActive keeps its current value. Other
     * State types are ignored.
     */
    override fun copyFrom(state: State) {
        (state as? MacdState)?.let {
            timePeriod1 = it.timePeriod1
            timePeriod2 = it.timePeriod2
            diff = it.diff
        }
    }

    /**
     * Because hashCode skips isActive, an active and an inactive MacdState with equal numbers
     * compare as equal.
     */
    override fun equals(other: Any?) = MacdState::class.java == other?.javaClass && hashCode() == other.hashCode()

    override fun hashCode() = hash(timePeriod1, timePeriod2, diff)

    override fun toString() = "MACDState(isActive=$isActive, timePeriod1=$timePeriod1, timePeriod2=$timePeriod2, diff=$diff)"

    companion object Factory {
        fun create(isActive: Boolean = false) =
            MacdState(isActive, 12, 26, 9)
    }
}
