/*
 * Wraps one optional parabolic stop and reverse line under SarLine.SarValue; withTimeList returns
 * a copy aligned to the given times.
 */
package app.chart.indicator

import app.chart.line.SarLine
import app.chart.ti.TiLine

/**
 * Parabolic Stop And Reverse.
 */
data class SARTiData(
    val sarLine: TiLine? = null
) : TiDataBase<SarLine>() {

    init {
        lines += SarLine.SarValue to sarLine
    }

    override fun withTimeList(timeList: List<Long>): SARTiData {
        return SARTiData(
            sarLine = getLine(SarLine.SarValue)?.align(timeList)
        )
    }
}
