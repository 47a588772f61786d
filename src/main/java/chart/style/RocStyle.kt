package chart.style

import androidx.annotation.ColorInt

/** Colours of the ROC line and of its zero line. */
data class RocStyle(
    @ColorInt val lineColor: Int,
    @ColorInt val zeroLineColor: Int,
)
