package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import chart.axis.AxisLabelDrawer
import chart2.ChartLayerData
import chart3.ChartLayer
import chart3.ChartRefresher

/**
 * A [BaseDrawerLayer] that renders a series of values using a [AxisLabelDrawer] drawer.
 *
 * It passes the display times and the chart data to its drawer and redraws the view on every data update.
 *
 * @param DRAWER The type of [AxisLabelDrawer] used to draw the series.
 * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
 * @param attrs The attributes of the XML tag that is inflating the view.
 * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies
 *                     default values for the view. Can be 0 to not look for defaults.
 */
abstract class SeriesLayer<DRAWER : AxisLabelDrawer> constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr : Int
) : BaseDrawerLayer<DRAWER>(context, attrs, defStyleAttr), ChartRefresher, ChartLayer {

    /**
     * Refreshes the layer with new data, updating both the display times and the series data.
     *
     * This method is called when new data is available. It synchronizes on [data], passes the display
     * times and the chart data to the [AxisLabelDrawer] and then calls `refresh()` to trigger a redraw of the view.
     *
     * @param data The [ChartLayerData] containing the new display times and series data.
     * @param rangeListener An optional listener for range changes; not used here.
     */
    override fun refreshData(
        data: ChartLayerData,
        rangeListener: ChartRefresher.RangeListener?
    ) {
        // Locking on data keeps the display times and chart data from the same snapshot while a
        // writer locks the same object.
        synchronized(data) {
            drawer.setDisplayEntries(data.displayTimeList)
            drawer.data = data.chartData
        }
        // The redraw is posted after the lock is released, so the lock is not held across
        // invalidation.
        refresh()
    }
}
