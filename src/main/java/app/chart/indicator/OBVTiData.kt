/*
 * Wraps one optional on-balance volume line under the ObvLine key and can return a copy aligned to
 * a given time list.
 */
package app.chart.indicator

import app.chart.line.ObvLineType
import app.chart.ti.TiLine

/**
 * On-balance volume.
 */
data class OBVTiData(
    val obvLine: TiLine? = null
) : TiDataKeyed<ObvLineType>() {

    init {
        lines += ObvLineType.ObvLine to obvLine
    }

    override fun withTimeList(timeList: List<Long>): OBVTiData {
        return OBVTiData(
            obvLine = getLine(ObvLineType.ObvLine)?.align(timeList)
        )
    }
}
