/*
 * Holds one indicator line as time and value points. It can re-sample them onto a given time axis,
 * with NaN marking times that have no point.
 */
package app.chart.ti

import app.chart.line.LineKey

/**
 * ti line
 * @property lineKey 唯一标识
 * @property dataList 序列
 */
data class TiLine(
    val lineKey: LineKey,
    val dataList: List<TiLineData>
) {

    /**
     * Each time runs a linear search, so the cost is times × points. If a time appears twice, its
     * first value is taken.
     */
    fun align(timeList: List<Long>): TiLine {
        return TiLine(lineKey, timeList.map { time ->
            TiLineData(time, dataList.find { it.time == time }?.value ?: Double.NaN)
        })
    }

    /**
     * Walks back from the end. After previous(), nextIndex() is the index just returned, so [1.0,
     * NaN] gives 0. A list that is empty or all NaN gives -1.
     */
    fun lastValidIndex(): Int {
        val iter = dataList.listIterator(dataList.size)
        while (iter.hasPrevious()) {
            val item = iter.previous()
            if (!item.value.isNaN()) return iter.nextIndex()
        }
        return -1
    }

    fun getValues(): List<Double> {
        return dataList.map { it.value }
    }
}
