package chart.style

import androidx.annotation.ColorInt

/**
 * Colours of the DMI lines (+DI, -DI, ADX, ADXR) and of its reference line.
 */
data class DmiStyle(
    @ColorInt val plusDiColor: Int,
    @ColorInt val minusDiColor: Int,
    @ColorInt val adxColor: Int,
    @ColorInt val adxrColor: Int,
    @ColorInt val referenceColor: Int,
)
