/*
 * Ties each indicator painter to its chart layer. The five type parameters fix which state,
 * option, line key and data map a painter works with. Because the class is sealed, the set of
 * layer kinds is fixed at compile time. refreshData feeds the painter under the data's lock and
 * then redraws, and buildValueRange hands the y range question to the same painter.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import app.chart.factory.ChartAxis
import app.chart.factory.ValueRange
import app.chart.indicator.TiDataMap
import app.chart.line.LineKey
import app.indicator2.State
import chart2.ChartLayerData
import chart3.ChartLayer
import chart3.ChartRefresher
import chart4.SeriesBase
import com.talrotia.chart.library.main.layer_chart.layers.BaseDrawerLayer
import zentazo.TiConfig

/**
 * Base of the indicator layers: one option (tiConfig) drawn by one painter. On each data refresh
 * the painter gets the option's lines from the displayed data (kept as they were when the data
 * has none for it) and the displayed bars; its lines also widen the chart's y range.
 */
sealed class TiLayer<DRAWER : SeriesBase<STATE, OPTION, KEY, DATA>, STATE : State,
        OPTION : TiConfig<STATE>, KEY : LineKey, DATA : TiDataMap<KEY>>(
    context: Context, attrs: AttributeSet?, defStyle: Int
) : BaseDrawerLayer<DRAWER>(context, attrs, defStyle), ChartRefresher, ChartLayer {

    /**
     * Subclasses keep this in step with the painter's own option, and refreshData uses it to look
     * up the option's data.
     */
    abstract var tiConfig: OPTION

    override fun buildValueRange(axis: ChartAxis): ValueRange = drawer.buildValueRange(axis)

    override fun refreshData(data: ChartLayerData, listener: ChartRefresher.RangeListener?) {
        // Locking the data object stops the display data and its maps from changing mid-read, for
        // any code that locks the same object.
        synchronized(data) {
            val display = data.chartData?.defaultDataPair?.displayData
            val tiData = display?.getTiData(tiConfig)
            // Only data of the painter's own type is taken (a map entry of another option type
            // is never handed over).
            if (tiData != null && tiData.javaClass == drawer.data.javaClass) {
                @Suppress("UNCHECKED_CAST")
                drawer.updateData(tiData as DATA)
            }
            // The bars are handed over even when the option has no data; with no display data the
            // painter gets an empty list.
            drawer.setItems(display?.chartDataMap?.values?.toList() ?: emptyList())
        }
        // This is called outside the lock, so drawing never holds it.
        refresh()
    }
}
