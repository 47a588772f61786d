package chart.style

import androidx.annotation.ColorInt

/** Colours of the RSI line and of its SMA signal line. */
data class RsiStyle(
    @ColorInt val rsiLineColor: Int,
    @ColorInt val signalLineColor: Int,
)
