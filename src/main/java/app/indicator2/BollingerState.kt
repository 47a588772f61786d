/*
 * Holds the Bollinger settings as a mutable, Gson-serialised state whose equals and hashCode use
 * only timePeriod and standardDeviation. Because of that, switching isActive never changes
 * equality or the hash.
 */
package app.indicator2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BollingerState(
    @Expose
    @SerializedName("isActive")
    override var isActive: Boolean,

    @Expose
    @SerializedName("timePeriod")
    var timePeriod: Int,

    @Expose
    @SerializedName("standardDeviation")
    var standardDeviation: Double,
) : ParamHashState {

    /**
     * Copies the two parameters but keeps this object's own isActive. A State of any other class
     * fails the safe cast and is ignored.
     */
    override fun copyFrom(state: State) {
        (state as? BollingerState)?.let {
            timePeriod = it.timePeriod
            standardDeviation = it.standardDeviation
        }
    }

    override fun equals(other: Any?) = BollingerState::class.java == other?.javaClass && hashCode() == other.hashCode()

    override fun hashCode() = hash(timePeriod, standardDeviation)
    override fun toString() = "BBState(isActive=$isActive, timePeriod=$timePeriod, standardDeviation=$standardDeviation)"

    companion object Factory {
        /**
         * Defaults are a period of 20 and a deviation of 2.0.
         */
        fun create(isActive: Boolean = false) =
            BollingerState(isActive, 20, 2.0)
    }
}
