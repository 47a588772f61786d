/*
 * Bar-chart data layer: refreshData loads the values stored under refreshDataKey into a
 * SeriesRenderer and then lets BaseDataLayer apply any pending range reset; onResult switches the
 * renderer's chart type and redraws.
 */
package com.talrotia.chart.library.main.layer_chart.layers.data_layer

import android.content.Context
import android.util.AttributeSet
import chart3.ChartRefresher
import chart3.DataCallback
import chart.axis.SeriesRenderer
import chart2.ChartLayerData
import chart.model.ChartType

/**
 *
 * Bar Chart layer.
 *
 */
class BarLayer(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : BaseDataLayer<SeriesRenderer>(context, attrs, defStyle), DataCallback {

    override val layerName: String = "BarLayer"

    init {
        drawer = SeriesRenderer()
    }

    override fun onResult(shape: ChartType) {
        drawer.chartType = shape
        refresh()
    }

    override fun refreshData(data: ChartLayerData, callback: ChartRefresher.RangeListener?) {
        // The lock on data spans both the read and the base reset, which also writes isResetRange.
        synchronized(data) {
            drawer.entries = (
                data.chartData?.getDataPair(refreshDataKey)?.displayData?.chartDataMap?.values?.toList() ?: emptyList()
            )
            super.refreshData(data, callback)
        }
    }

}
