/*
 * Stores a K line and a D line under the SeriesKey keys ValueSeriesKey and CountSeriesKey, and
 * rebuilds both aligned to a time list.
 */
package app.chart.indicator

import app.chart.line.SeriesKey
import app.chart.line.SeriesKey.CountSeriesKey
import app.chart.line.SeriesKey.ValueSeriesKey
import app.chart.ti.TiLine

data class STCSlowTiData(
    val kLine: TiLine? = null,
    val dLine: TiLine? = null,
) : TiDataKeyed<SeriesKey>() {
    /**
     * K goes under ValueSeriesKey and D under CountSeriesKey; withTimeList reads them back in that
     * same order.
     */
    init {
        lines.putAll(
            listOf(
                ValueSeriesKey to kLine,
                CountSeriesKey to dLine,
            ),
        )
    }

    override fun withTimeList(timeList: List<Long>): STCSlowTiData {
        return STCSlowTiData(
            getLine(ValueSeriesKey)?.align(timeList),
            getLine(CountSeriesKey)?.align(timeList),
        )
    }
}
