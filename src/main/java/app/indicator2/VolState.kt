/*
 * Holds the bar period and the optional SMA's flag and period. The Gson key isShowSMA differs from
 * the property name showSma, so JSON must use the key. copyFrom, hashCode and equals cover these
 * three settings, never isActive.
 */
package app.indicator2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Volume bars with an optional SMA over them.
 */
data class VolState(
    @Expose
    @SerializedName("isActive")
    override var isActive: Boolean,
    @Expose
    @SerializedName("timePeriod")
    var timePeriod: Int,
    @Expose
    @SerializedName("isShowSMA")
    var showSma: Boolean,
    @Expose
    @SerializedName("timePeriodSMA")
    var timePeriodSma: Int,
) : HashedState {
    /**
     * Copies the three parameters but keeps this state's isActive; other classes are ignored.
     */
    override fun copyFrom(state: State) {
        (state as? VolState)?.let {
            timePeriod = it.timePeriod
            showSma = it.showSma
            timePeriodSma = it.timePeriodSma
        }
    }

    /**
     * The exact class plus an equal hash decide equality. timePeriodSma counts even while showSma
     * is false, so states differing only in a hidden SMA period are unequal.
     */
    override fun equals(other: Any?) = VolState::class.java == other?.javaClass && hashCode() == other.hashCode()

    /**
     * Booleans hash as 1231 for true. create()'s 14, true, 5 gives 45, then 31 * 45 + 1231 = 2626,
     * then 31 * 2626 + 5 = 81411.
     */
    override fun hashCode() = hash(timePeriod, showSma, timePeriodSma)

    override fun toString() = "VOLState(isActive=$isActive, timePeriod=$timePeriod, isShowSMA=$showSma, timePeriodSMA=$timePeriodSma)"

    companion object Factory {
        /**
         * Defaults are a 14 period with a 5 period SMA shown, as in the legacy volume settings.
         */
        fun create(isActive: Boolean = false) =
            VolState(isActive, 14, true, 5)
    }
}
