/*
 * Wraps one optional rate of change line under the RocLine key; withTimeList aligns it, leaving a
 * null line null.
 */
package app.chart.indicator

import app.chart.line.RocLineType
import app.chart.ti.TiLine

/**
 * Rate of change.
 */
data class ROCTiData(
    val rocLine: TiLine? = null
) : TiDataKeyed<RocLineType>() {

    init {
        lines += RocLineType.RocLine to rocLine
    }

    override fun withTimeList(timeList: List<Long>): ROCTiData {
        return ROCTiData(
            rocLine = getLine(RocLineType.RocLine)?.align(timeList)
        )
    }
}
