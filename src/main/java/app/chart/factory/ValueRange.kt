/*
 * Holds a mutable min and max pair of doubles that other ranges can widen, with NaN meaning a side
 * has no value yet.
 */
package app.chart.factory

import kotlin.math.max
import kotlin.math.min

class ValueRange(min:Double = 0.0,max:Double=1.0):Range<Double>(min,max) {
    constructor(value: Double):this(value,value)

    fun copy(): ValueRange {
        return ValueRange(minValue, maxValue)
    }
    
    /**
     * A NaN side takes the other's value, and only two NaNs stay NaN; (NaN, 5) widened by (2, NaN)
     * becomes (2, 5).
     */
    fun expandToInclude(other: ValueRange) {
        this.minValue = when {
            this.minValue.isNaN() && other.minValue.isNaN() -> Double.NaN
            this.minValue.isNaN() -> other.minValue
            other.minValue.isNaN() -> this.minValue
            else -> min(this.minValue, other.minValue)
        }

        this.maxValue = when {
            this.maxValue.isNaN() && other.maxValue.isNaN() -> Double.NaN
            this.maxValue.isNaN() -> other.maxValue
            other.maxValue.isNaN() -> this.maxValue
            else -> max(this.maxValue, other.maxValue)
        }
    }
    fun expandAll(vararg range :ValueRange){
        range.forEach {
            expandToInclude(it)
        }
    }
    override fun toString(): String {
        return "ValueRange: ${minValue} - ${maxValue}"
    }
}
