/*
 * Holds the %R period and the optional SMA's flag and period, stored by Gson under the keys
 * timePeriod, isShowSMA and timePeriodSMA. Equality, hashing and copyFrom ignore isActive.
 */
package app.indicator2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Williams %R with an optional SMA over it.
 */
data class WillPrState(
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
        (state as? WillPrState)?.let {
            timePeriod = it.timePeriod
            showSma = it.showSma
            timePeriodSma = it.timePeriodSma
        }
    }

    /**
     * The same rule as the other sub-chart states: the exact class and an equal parameter hash.
     * The SMA period counts even when the SMA is hidden.
     */
    override fun equals(other: Any?) = WillPrState::class.java == other?.javaClass && hashCode() == other.hashCode()

    /**
     * false hashes as 1237. So 14, false, 5 gives 45, then 31 * 45 + 1237 = 2632, then 31 * 2632 +
     * 5 = 81597, unlike the 81411 of the shown default; turning the SMA off changes equality.
     */
    override fun hashCode() = hash(timePeriod, showSma, timePeriodSma)

    override fun toString() = "WILLPRState(isActive=$isActive, timePeriod=$timePeriod, isShowSMA=$showSma, timePeriodSMA=$timePeriodSma)"

    companion object Factory {
        /**
         * Defaults are a 14 period with a 5 period SMA shown, as in the legacy Williams settings.
         */
        fun create(isActive: Boolean = false) =
            WillPrState(isActive, 14, true, 5)
    }
}
