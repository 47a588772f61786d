/*
 * Sealed base exposing four optional lines as line1 to line4, which subclasses such as EMATiData
 * override.
 */
package app.chart.indicator

import app.chart.line.TiLineType
import app.chart.ti.TiLine

/**
 * An indicator with 4 lines.
 */
sealed class FourLineTiData<KEY : TiLineType> : TiDataBase<KEY>() {
    abstract val line1: TiLine?
    abstract val line2: TiLine?
    abstract val line3: TiLine?
    abstract val line4: TiLine?
}
