/*
 * Holds the KDJ settings for Gson: the RSV, K and D periods plus three visibility flags. equals
 * requires the exact KdjState class and a matching hash of those six values, so isActive never
 * affects equality.
 */
package app.indicator2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class KdjState(
    @Expose
    @SerializedName("isActive")
    override var isActive: Boolean,
    @Expose
    @SerializedName("rsvDay")
    var rsvDay: Int,
    @Expose
    @SerializedName("kDay")
    var kDay: Int,
    @Expose
    @SerializedName("dDay")
    var dDay: Int,
    @Expose
    @SerializedName("isShowK")
    var showK: Boolean,
    @Expose
    @SerializedName("isShowD")
    var showD: Boolean,
    @Expose
    @SerializedName("isShowJ")
    var showJ: Boolean,
) : HashedState {

    /**
     * Copies all six settings but not isActive. A State of another class is skipped by the safe
     * cast.
     */
    override fun copyFrom(state: State) {
        (state as? KdjState)?.let {
            rsvDay = it.rsvDay
            kDay = it.kDay
            dDay = it.dDay
            showK = it.showK
            showD = it.showD
            showJ = it.showJ
        }
    }

    override fun equals(other: Any?) = KdjState::class.java == other?.javaClass && hashCode() == other.hashCode()

    override fun hashCode() = hash(rsvDay, kDay, dDay, showK, showD, showJ)

    override fun toString() =
        "KDJState(isActive=$isActive, rsvDay=$rsvDay, kDay=$kDay, dDay=$dDay, isShowK=$showK, isShowD=$showD, isShowJ=$showJ)"

    companion object Factory {
        /**
         * Defaults are an RSV period of 9, K and D periods of 3, and all three lines shown.
         */
        fun create(isActive: Boolean = false) =
            KdjState(isActive, 9, 3, 3, true, true, true)
    }
}
