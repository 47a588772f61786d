/*
 * Mirrors SmaState for Wma. Gson uses the @SerializedName keys, create supplies defaults, and
 * copyFrom moves settings but never the on/off flag. The hand-written equals, hashCode and
 * toString take the place of the data-class ones, while copy() and componentN remain generated.
 */
package app.indicator2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Four Wma periods with a visibility flag for each line; the constructor also hands every value to
 * MultiLineState.
 */
data class WmaState(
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
    @SerializedName("timePeriod3")
    var timePeriod3: Int,
    @Expose
    @SerializedName("timePeriod4")
    var timePeriod4: Int,
    @Expose
    @SerializedName("isShowLine1")
    override var isShowLine1: Boolean,
    @Expose
    @SerializedName("isShowLine2")
    override var isShowLine2: Boolean,
    @Expose
    @SerializedName("isShowLine3")
    override var isShowLine3: Boolean,
    @Expose
    @SerializedName("isShowLine4")
    override var isShowLine4: Boolean,
) : MultiLineState(
    isActive,
    timePeriod1,
    timePeriod2,
    timePeriod3,
    timePeriod4,
    isShowLine1,
    isShowLine2,
    isShowLine3,
    isShowLine4
) {
    /**
     * Copies all periods and line flags but not isActive; a non-WmaState argument is ignored.
     */
    override fun copyFrom(state: State) {
        (state as? WmaState)?.let {
            // The cast means a SmaState with matching values is ignored like any other class. Only
            // another WmaState's eight settings are taken.
            timePeriod1 = it.timePeriod1
            timePeriod2 = it.timePeriod2
            timePeriod3 = it.timePeriod3
            timePeriod4 = it.timePeriod4
            isShowLine1 = it.isShowLine1
            isShowLine2 = it.isShowLine2
            isShowLine3 = it.isShowLine3
            isShowLine4 = it.isShowLine4
        }
    }

    /**
     * Unlike the other states, equality here compares every field, isActive included, so an
     * inactive and an active copy with the same settings are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An "is" check, so a subclass instance can be equal to this one.
        if (other !is WmaState) return false

        // Checked in the order hashCode mixes the fields, stopping at the first difference. The
        // type check above already rules out a SmaState.
        if (isActive != other.isActive) return false
        if (timePeriod1 != other.timePeriod1) return false
        if (timePeriod2 != other.timePeriod2) return false
        if (timePeriod3 != other.timePeriod3) return false
        if (timePeriod4 != other.timePeriod4) return false
        if (isShowLine1 != other.isShowLine1) return false
        if (isShowLine2 != other.isShowLine2) return false
        if (isShowLine3 != other.isShowLine3) return false
        if (isShowLine4 != other.isShowLine4) return false

        return true
    }

    /**
     * Standard 31-multiplier hash over the same fields equals compares, isActive first, keeping
     * equal objects at equal hashes. For example, the field values 1, 10 give 31 * 1 + 10 = 41
     * after two steps.
     */
    override fun hashCode(): Int {
        // Defaults with isActive false run 0, 10, 330, 10280, 318780 across the periods. The four
        // flag steps add 1 each, and the final multiply overflows Int and wraps, which is harmless
        // for hashing.
        var result = if (isActive) 1 else 0
        result = 31 * result + timePeriod1.hashCode()
        result = 31 * result + timePeriod2.hashCode()
        result = 31 * result + timePeriod3.hashCode()
        result = 31 * result + timePeriod4.hashCode()
        result = 31 * result + (if (isShowLine1) 1 else 0)
        result = 31 * result + (if (isShowLine2) 1 else 0)
        result = 31 * result + (if (isShowLine3) 1 else 0)
        result = 31 * result + (if (isShowLine4) 1 else 0)
        return result
    }

    /**
     * Logs show the upper-case spelling WMAState.
     */
    override fun toString(): String {
        return "WMAState(isActive=$isActive, timePeriod1=$timePeriod1, timePeriod2=$timePeriod2, " +
                "timePeriod3=$timePeriod3, timePeriod4=$timePeriod4, isShowLine1=$isShowLine1, " +
                "isShowLine2=$isShowLine2, isShowLine3=$isShowLine3, isShowLine4=$isShowLine4)"
    }

    companion object Factory {
        /**
         * Default periods are 10, 20, 50 and 100, with every line shown.
         */
        fun create(isActive: Boolean = false) =
            WmaState(isActive, 10, 20, 50, 100, true, true, true, true)
    }
}
