package chart.style

import androidx.annotation.ColorInt

/**
 * Volume bars take the up colour when the bar closed at or above its open, else the down colour;
 * the SMA of the volume is a line of its own.
 */
data class VolumeStyle(
    @ColorInt val upColor: Int,
    @ColorInt val downColor: Int,
    @ColorInt val smaColor: Int,
)
