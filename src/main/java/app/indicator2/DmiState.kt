/*
 * Stores the DMI period and ADXR flag for Gson, with equality decided by the exact class plus the
 * hash of those two values.
 */
package app.indicator2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DmiState(
    @Expose
    @SerializedName("isActive")
    override var isActive: Boolean,
    @Expose
    @SerializedName("timePeriod")
    var timePeriod: Int,
    @Expose
    @SerializedName("isShowADXR")
    var showAdxr: Boolean,
) : HashedState {
    /**
     * Only timePeriod and showAdxr are copied, so isActive stays as it is. A non-DmiState argument
     * does nothing.
     */
    override fun copyFrom(state: State) {
        (state as? DmiState)?.let {
            timePeriod = it.timePeriod
            showAdxr = it.showAdxr
        }
    }

    /**
     * Two DmiStates with the same period and ADXR flag are equal even if only one is active.
     */
    override fun equals(other: Any?) = DmiState::class.java == other?.javaClass && hashCode() == other.hashCode()

    override fun hashCode() = hash(timePeriod, showAdxr)

    override fun toString() = "DMIState(isActive=$isActive, timePeriod=$timePeriod, isShowADXR=$showAdxr)"

    companion object Factory {
        fun create(isActive: Boolean = false) = DmiState(isActive, 14, false)
    }
}
