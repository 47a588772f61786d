package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import chart.axis.DisplayTimeLayer
import chart2.ChartLayerData
import chart3.ChartLayer
import chart3.ChartRefresher

/**
 * A [BaseDrawerLayer] that renders a series of values using a [DisplayTimeLayer] drawer.
 *
 * It extends [BaseDrawerLayer] to leverage common view logic and implements [ChartRefresher] and [ChartLayer]
 * to handle data updates.
 *
 * @param DRAWER The type of [DisplayTimeLayer] used to draw the series.
 * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
 * @param attrs The attributes of the XML tag that is inflating the view.
 * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies
 *                     default values for the view. Can be 0 to not look for defaults.
 */
abstract class ValueSeriesLayer<DRAWER : DisplayTimeLayer> constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr : Int
) : BaseDrawerLayer<DRAWER>(context, attrs, defStyleAttr), ChartRefresher, ChartLayer {

    /**
     * Refreshes the layer with new data.
     *
     * This method is called when new data is available. It synchronizes access to the [ChartLayerData]
     * model and updates the drawer with the new display times and series data. It does not trigger a redraw.
     *
     * @param data The [ChartLayerData] containing the new display times and series data.
     * @param rangeListener An optional listener for range changes.
     */
    override fun refreshData(
        data: ChartLayerData,
        rangeListener: ChartRefresher.RangeListener?
    ) {
        // The display times and the model are swapped under one lock, so the drawer never pairs
        // old times with new data.
        synchronized(data) {
            drawer.replaceDisplayTimes(data.displayTimeList)
            // Unlike SeriesLayer, no redraw is posted here. Callers must call refresh to see the
            // update.
            drawer.model = data.chartData
        }
    }
}
