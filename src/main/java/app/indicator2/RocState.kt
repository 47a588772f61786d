/*
 * Holds the ROC time period for Gson. Equality is the exact class plus the hash of timePeriod
 * alone, so isActive is ignored.
 */
package app.indicator2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RocState(
    @Expose
    @SerializedName("isActive")
    override var isActive: Boolean,
    @Expose
    @SerializedName("timePeriod")
    var timePeriod: Int,
) : HashedState {
    /**
     * Copies timePeriod only. Other State types leave this object unchanged.
     */
    override fun copyFrom(state: State) {
        (state as? RocState)?.let {
            timePeriod = it.timePeriod
        }
    }

    override fun equals(other: Any?) = RocState::class.java == other?.javaClass && hashCode() == other.hashCode()

    override fun hashCode() = hash(timePeriod)

    override fun toString() = "ROCState(isActive=$isActive, timePeriod=$timePeriod)"
    companion object Factory {
        /**
         * The default period is 10.
         */
        fun create(isActive: Boolean = false) =
            RocState(isActive, 10)
    }
}
