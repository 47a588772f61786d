/*
 * Base for data layers drawn by a BaseDataDrawer: value ranges come from the drawer, and
 * refreshData only resets the visible x range when the data requests it. Subclasses load their
 * drawer first, then call this refreshData, as BarLayer does inside the data lock.
 */
package com.talrotia.chart.library.main.layer_chart.layers.data_layer

import android.content.Context
import android.util.AttributeSet
import com.talrotia.chart.library.main.layer_chart.layers.BaseDrawerLayer
import chart3.ChartDataProvider
import chart3.ChartRefresher
import contract.ChartStateListener
import chart.axis.BaseDataDrawer
import chart2.ChartLayerData
import app.chart.factory.ChartAxis
import app.chart.factory.ValueRange

abstract class BaseDataLayer<DRAWER : BaseDataDrawer<*>>(context: Context, attrs: AttributeSet?, defStyle: Int) : BaseDrawerLayer<DRAWER>(context, attrs, defStyle), ChartDataProvider, ChartRefresher, ChartStateListener {

    protected open val refreshDataKey: String = "default"

    override fun buildValueRange(xMapper: ChartAxis): ValueRange = drawer.buildValueRange(xMapper)

    override fun refreshData(data: ChartLayerData, callback: ChartRefresher.RangeListener?) {
        if (data.isResetRange) {
            // Reset the visible x range; without a time list only the last 50 points are shown
            val dataSize = (if (data.displayTimeList.isEmpty()) data.chartData?.getDataPair(refreshDataKey)?.displayData?.size?.toDouble() ?: 50.0 else data.displayTimeList.size.toDouble()).coerceAtLeast(10.0)
            // With no time list and 120 points the range is 69.5 to 120; with 30 points the start
            // clamps to -1.0, and sizes below 10 count as 10.
            callback?.onRangeChanged(if (data.displayTimeList.isEmpty()) {
                (dataSize - 50 - 0.5).coerceAtLeast(-1.0)
            } else -1.0, dataSize)
            data.isResetRange = false
        }

    }

    companion object

}
