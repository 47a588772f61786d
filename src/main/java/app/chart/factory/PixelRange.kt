/*
 * Float pixel interval, 0 to 1 by default, copyable for snapshots.
 */
package app.chart.factory

class PixelRange(
    minValue: Float = 0f,
    maxValue: Float = 1f
) : Range<Float>(minValue, maxValue) {

    fun copy() = PixelRange(minValue, maxValue)
}
