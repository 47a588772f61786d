/*
 * Maps data values to pixel positions along one axis and back by a linear scale. Each setter
 * stores its range and then recomputes the scale from both spans. The getters hand out copies, so
 * callers cannot change the axis's own ranges.
 */
package app.chart.factory

abstract class ChartAxis(
    private val inverted: Boolean = false
) {

    private var valueRange = ValueRange(0.0, 1.0); private set
    private var pixelRange = PixelRange(); private set

    /**
     * Value units per pixel; stays NaN until a setter runs. Example: values 0..10 over pixels
     * 0..100 give 0.1, so value 5 maps to pixel 50.
     */
    private var scale = Double.NaN

    private fun updateScale() {
        scale = runCatching { valueRange.span / pixelRange.span }.getOrDefault(Double.NaN)
    }

    fun getPixelRange(): PixelRange = pixelRange.copy()
    fun getValueRange(): ValueRange = valueRange.copy()

    fun setPixelRange(minimum: Float, maximum: Float) {
        pixelRange.setRange(minValue = minimum, maxValue = maximum)
        updateScale()
    }

    fun setValueRange(minimum: Double, maximum: Double) {
        // An inverted axis stores the larger bound as minimum, so the largest value lands on the
        // pixel minimum.
        if (inverted) valueRange.setRange(minValue = maximum, maxValue = minimum)
        else valueRange.setRange(minValue = minimum, maxValue = maximum)
        updateScale()
    }

    fun valueToPixel(value: Number): Float {
        val converted = runCatching {
            (pixelRange.minValue + (value.toDouble() - valueRange.minValue.toDouble()) / scale).toFloat()
        }.getOrDefault(0f)
        return converted
    }

    fun pixelToValue(pixel: Number): Number {
        return valueRange.minValue + (pixel.toDouble() - pixelRange.minValue.toDouble()) * scale
    }

    override fun toString(): String = "${getValueRange()}|${getPixelRange()}"


}
