/*
 * Holds the single OBV option, whether to use the weighted closing price, serialised under the key
 * isUseWeightedClosingPrice.
 */
package app.indicator2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ObvState(
    @Expose
    @SerializedName("isActive")
    override var isActive: Boolean,

    @Expose
    @SerializedName("isUseWeightedClosingPrice")
    var useWeightedClosingPrice: Boolean,
) : HashedState {
    /**
     * Only the flag is copied, so isActive is left alone. Non-ObvState input does nothing.
     */
    override fun copyFrom(state: State) {
        (state as? ObvState)?.let {
            useWeightedClosingPrice = it.useWeightedClosingPrice
        }
    }

    override fun equals(other: Any?) = ObvState::class.java == other?.javaClass && hashCode() == other.hashCode()

    override fun hashCode() = hash(useWeightedClosingPrice)

    override fun toString() = "OBVState(isActive=$isActive, isUseWeightedClosingPrice=$useWeightedClosingPrice)"

    companion object Factory {
        /**
         * The default turns the weighted closing price on.
         */
        fun create(isActive: Boolean = false) =
            ObvState(isActive, true)
    }
}
