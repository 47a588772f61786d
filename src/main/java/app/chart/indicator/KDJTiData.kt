/*
 * Holds the optional K, D and J stochastic lines, registers them under StochasticLineType keys,
 * and produces aligned copies through withTimeList.
 */
package app.chart.indicator

import app.chart.line.StochasticLineType
import app.chart.ti.TiLine

/**
 * Stochastic Oscillator.
 */
data class KDJTiData(
    val kLine: TiLine? = null,
    val dLine: TiLine? = null,
    val jLine: TiLine? = null
) : TiDataKeyed<StochasticLineType>() {

    init {
        lines += StochasticLineType.StochasticKLine to kLine
        lines += StochasticLineType.StochasticDLine to dLine
        lines += StochasticLineType.StochasticJLine to jLine
    }

    /**
     * Builds a fresh instance from lines looked up by key, so its init registers the aligned
     * results under the same keys.
     */
    override fun withTimeList(timeList: List<Long>): KDJTiData {
        return KDJTiData(
            kLine = getLine(StochasticLineType.StochasticKLine)?.align(timeList),
            dLine = getLine(StochasticLineType.StochasticDLine)?.align(timeList),
            jLine = getLine(StochasticLineType.StochasticJLine)?.align(timeList)
        )
    }
}
