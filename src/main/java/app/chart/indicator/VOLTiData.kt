/*
 * Holds a volume line and its average line under the VolLine and SmaLine keys, and rebuilds both
 * aligned to a time list.
 */
package app.chart.indicator

import app.chart.line.SeriesLineType
import app.chart.line.SeriesLineType.SmaLine
import app.chart.line.SeriesLineType.VolLine
import app.chart.ti.TiLine

data class VOLTiData(
    val volLine: TiLine? = null,
    val smaLine: TiLine? = null,
) : TiDataKeyed<SeriesLineType>() {
    /**
     * Null lines are kept as entries, so both keys are always present.
     */
    init {
        lines.putAll(
            listOf(
                VolLine to volLine,
                SmaLine to smaLine,
            ),
        )
    }

    override fun withTimeList(timeList: List<Long>): VOLTiData {
        return VOLTiData(
            getLine(VolLine)?.align(timeList),
            getLine(SmaLine)?.align(timeList),
        )
    }
}
