/*
 * Holds the upper, middle and lower Bollinger lines, each optional, and publishes them under
 * BollingerLine keys; withTimeList builds an aligned copy.
 */
package app.chart.indicator

import app.chart.line.BollingerLine
import app.chart.ti.TiLine

/**
 * Bollinger Bands.
 */
data class BBTiData(
    val upperLine: TiLine? = null,
    val middleLine: TiLine? = null,
    val lowerLine: TiLine? = null
) : TiDataBase<BollingerLine>() {

    /**
     * Runs after the constructor properties are set, so each new instance, including one made by
     * copy(), registers its own fields.
     */
    init {
        lines += BollingerLine.UpperBand to upperLine
        lines += BollingerLine.MiddleBand to middleLine
        lines += BollingerLine.LowerBand to lowerLine
    }

    override fun withTimeList(timeList: List<Long>): BBTiData {
        return BBTiData(
            upperLine = getLine(BollingerLine.UpperBand)?.align(timeList),
            middleLine = getLine(BollingerLine.MiddleBand)?.align(timeList),
            lowerLine = getLine(BollingerLine.LowerBand)?.align(timeList)
        )
    }
}
