/*
 * Mutable numeric interval whose subclasses fix the number type and default bounds.
 */
package app.chart.factory

abstract class Range<Type : Number>(
    private val defaultMinValue: Type,
    private val defaultMaxValue: Type
) {

    var minValue = defaultMinValue
    var maxValue = defaultMaxValue

    /**
     * Max minus min as a Double. It is negative when min exceeds max, as on inverted axes.
     */
    val span: Double get() = runCatching { maxValue.toDouble() - minValue.toDouble() }.getOrDefault(Double.NaN)

    fun setRange(minValue: Type, maxValue: Type) {
        this.minValue = minValue
        this.maxValue = maxValue
    }

    override fun toString(): String = "PixelRange: $minValue - $maxValue"
}
