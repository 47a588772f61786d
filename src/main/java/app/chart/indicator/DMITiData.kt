/*
 * Holds four optional directional movement lines, registers each under an AdxLineType key, and
 * rebuilds an instance with present lines aligned to a time list.
 */
package app.chart.indicator

import app.chart.line.AdxLineType
import app.chart.ti.TiLine

/**
 * Directional Movement Index.
 */
data class DMITiData(
    val positiveDiLine: TiLine? = null,
    val negativeDiLine: TiLine? = null,
    val adxLine: TiLine? = null,
    val adxrLine: TiLine? = null
) : TiDataKeyed<AdxLineType>() {

    init {
        lines += AdxLineType.AdxLine to adxLine
        lines += AdxLineType.PlusDiLine to positiveDiLine
        lines += AdxLineType.MinusDiLine to negativeDiLine
        lines += AdxLineType.AdxrLine to adxrLine
    }

    /**
     * Reads each line back by key, not from the fields; a null line skips align via ?. and stays
     * null in the new instance.
     */
    override fun withTimeList(timeList: List<Long>): DMITiData {
        return DMITiData(
            positiveDiLine = getLine(AdxLineType.PlusDiLine)?.align(timeList),
            negativeDiLine = getLine(AdxLineType.MinusDiLine)?.align(timeList),
            adxLine = getLine(AdxLineType.AdxLine)?.align(timeList),
            adxrLine = getLine(AdxLineType.AdxrLine)?.align(timeList)
        )
    }
}
