/*
 * Mutable holder whose data field renderers and series replace in place.
 */
package chart4

import app.chart.indicator.TiDataMap
import app.chart.line.LineKey

data class DataWrapper<KEY : LineKey, DATA : TiDataMap<KEY>>(var data: DATA) {
    override fun toString(): String = "TiDataWrapper(data=$data)"
}
