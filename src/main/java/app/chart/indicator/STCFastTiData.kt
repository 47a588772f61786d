/*
 * Pairs a K line and a D line under the KLine and DLine keys, and rebuilds both aligned to a time
 * list on request.
 */
package app.chart.indicator

import app.chart.line.StochasticLineType2
import app.chart.line.StochasticLineType2.DLine
import app.chart.line.StochasticLineType2.KLine
import app.chart.ti.TiLine

data class STCFastTiData(
    val kLine: TiLine? = null,
    val dLine: TiLine? = null,
) : TiDataKeyed<StochasticLineType2>() {
    /**
     * Both keys are stored even when their line is null, so getLineValues returns two entries.
     */
    init {
        lines.putAll(
            listOf(
                KLine to kLine,
                DLine to dLine,
            ),
        )
    }

    override fun withTimeList(timeList: List<Long>): STCFastTiData {
        return STCFastTiData(
            getLine(KLine)?.align(timeList),
            getLine(DLine)?.align(timeList),
        )
    }
}
