package app.chart.indicator

import app.chart.line.LineKey
import app.chart.ti.TiLine

/**
 * Keys map to nullable lines; a key whose line is absent still has an entry holding null.
 */
sealed class TiDataMap<KEY : LineKey>(val lines: HashMap<KEY, TiLine?> = HashMap()) {
    fun getLine(key: KEY): TiLine? {
        return lines[key]
    }

    /**
     * Order follows the HashMap, not the order the subclass put the lines in.
     */
    fun getLineValues(): List<TiLine?> {
        return lines.values.toList()
    }

    // Returns a copy whose lines are aligned to the given time list.
    abstract fun withTimeList(timeList: List<Long>): TiDataMap<KEY>
}
