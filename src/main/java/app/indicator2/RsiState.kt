/*
 * Stores the RSI settings: the main period, whether the SMA line shows, and the SMA's own period.
 * The JSON keys differ from the property names, so renaming either breaks saved data. Equality and
 * the hash use these three values and not isActive.
 */
package app.indicator2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RsiState(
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
     * Copies all three settings, leaving isActive alone. Non-RsiState input changes nothing.
     */
    override fun copyFrom(state: State) {
        (state as? RsiState)?.let {
            timePeriod = it.timePeriod
            showSma = it.showSma
            timePeriodSma = it.timePeriodSma
        }
    }

    override fun equals(other: Any?) = RsiState::class.java == other?.javaClass && hashCode() == other.hashCode()

    override fun hashCode() = hash(timePeriod, showSma, timePeriodSma)

    override fun toString() = "RSIState(isActive=$isActive, timePeriod=$timePeriod, isShowSMA=$showSma, timePeriodSMA=$timePeriodSma)"

    companion object Factory {
        /**
         * Defaults are period 14, with the SMA shown over 5.
         */
        fun create(isActive: Boolean = false) =
            RsiState(isActive, 14, true, 5)
    }
}
