/*
 * Keeps the SAR acceleration factor and its maximum as Doubles for Gson. This class implements
 * ParamHashState rather than HashedState. Equality rests on the exact class and the hash of the
 * two factors, never on isActive.
 */
package app.indicator2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SarState(
    @Expose
    @SerializedName("isActive")
    override var isActive: Boolean,

    @Expose
    @SerializedName("accelerationFactor")
    var accelerationFactor: Double,

    @Expose
    @SerializedName("maxAccelerationFactor")
    var maxAccelerationFactor: Double,
) : ParamHashState {

    /**
     * Copies both factors but keeps this object's isActive. Another State type is ignored.
     */
    override fun copyFrom(state: State) {
        (state as? SarState)?.let {
            accelerationFactor = it.accelerationFactor
            maxAccelerationFactor = it.maxAccelerationFactor
        }
    }

    override fun equals(other: Any?) = SarState::class.java == other?.javaClass && hashCode() == other.hashCode()
    override fun hashCode() = hash(accelerationFactor, maxAccelerationFactor)
    override fun toString() = "SARState(isActive=$isActive, accelerationFactor=$accelerationFactor, maxAccelerationFactor=$maxAccelerationFactor)"
    companion object Factory {
        /**
         * Defaults are an acceleration factor of 0.02 and a maximum of 0.2.
         */
        fun create(isActive: Boolean = false) =
            SarState(isActive, 0.02, 0.2)
    }
}
