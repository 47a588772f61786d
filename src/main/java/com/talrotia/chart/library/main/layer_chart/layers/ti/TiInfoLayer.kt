/*
 * Gathers indicator data for every option in tiOptions into a map, hands it to a
 * CompositeChartRenderer and redraws. Option list, number format and colour index changes also go
 * to the renderer, each followed by a redraw unless a format update opts out.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import com.talrotia.chart.library.main.layer_chart.layers.BaseDrawerLayer
import chart3.ChartRefresher
import chart3.NumberFormatter
import contract.TiDataSource
import chart2.ChartLayerData
import app.chart.indicator.TiDataMap
import chart4.CompositeChartRenderer
import zentazo.TiConfig

/**
 *
 * TiInfo Chart layer.
 *
 */
class TiInfoLayer(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    BaseDrawerLayer<CompositeChartRenderer>(context, attrs, defStyle), ChartRefresher,
    NumberFormatter, TiDataSource {

    override val layerName: String = "TiInfoLayer"

    var tiOptions: List<TiConfig<*>> = emptyList()
        set(value) {
            field = value
            drawer.options = value
        }
        get() = field

    init {
        drawer = CompositeChartRenderer()
    }

    override fun refreshData(data: ChartLayerData, callback: ChartRefresher.RangeListener?) {

        // Rebuilt on every call, so options dropped from tiOptions leave no stale entries.
        val map : MutableMap<TiConfig<*>, TiDataMap<*>> = HashMap()
        synchronized(data) {
            tiOptions.forEach { option ->
                map[option] = data.chartData?.defaultDataPair?.displayData?.getTiData(option)
                    ?: getDefaultTiData<TiDataMap<*>>(option)!!
            }
        }

        // Only the data reads are locked; the renderer update happens after.
        drawer.updateData(map)
        refresh()
    }


    override fun setNumberFormat(numberFormat: String, shouldRefresh: Boolean) {
        drawer.numberFormat = numberFormat
        if (shouldRefresh)
            refresh()
    }

    val totalHeight: Float get() = drawer.totalHeight

    fun setIndex(index: Int) {
        drawer.setAllFixedColors(index)
        refresh()
    }


}
