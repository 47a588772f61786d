package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import chart.axis.RangeBarLayer
import chart2.ChartLayerData
import chart3.ChartLayer
import chart3.ChartRefresher

/**
 * The [HighlightLayer] is a [BaseDrawerLayer] that draws highlight bars on the chart.
 *
 * Functionality:
 * - Renders highlight bars for chart ranges.
 * - Updates its drawer when new data is available via [refreshData].
 * - Implements [ChartRefresher] to sync with chart updates and [ChartLayer] to attach layer behaviour.
 *
 * @param context The [Context] the view is running in, through which it can
 *        access the current theme, resources, etc.
 * @param attrs The attributes of the XML tag that is inflating the view.
 * @param defStyleAttr An attribute in the current theme that contains a
 *        reference to a style resource that supplies default values for
 *        the view. Can be 0 to not look for defaults.
 */
class HighlightLayer constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseDrawerLayer<RangeBarLayer>(context, attrs, defStyleAttr), ChartRefresher, ChartLayer {

    /** Human-readable name for logging */
    override val layerName: String = "HighlightLayer"

    /**
     * Initializes the highlight layer drawer.
     *
     * Functionality:
     * - Creates an instance of [RangeBarLayer] and assigns it to [drawer].
     *
     * Steps:
     * 1. Assign a new [RangeBarLayer] instance to [drawer].
     */
    init {
        // The drawer is set at construction, so refreshData can run as soon as the view exists.
        drawer = RangeBarLayer()
    }

    /**
     * Refreshes highlight bar data.
     *
     * Functionality:
     * - Updates the drawer with new chart range data.
     * - Refreshes the layer to reflect changes.
     *
     * Steps:
     * 1. Lock on [data] for thread-safe update.
     * 2. Call [drawer.setBars(data.layerList)].
     * 3. Call [refresh].
     *
     * @param data The [ChartLayerData] containing chart range data.
     * @param rangeListener Optional listener for chart range changes.
     */
    override fun refreshData(data: ChartLayerData, rangeListener: ChartRefresher.RangeListener?) {
        // Only layerList is read from data, under the same lock as other writers.
        synchronized(data) { drawer.model = data.layerList }
        // The redraw is posted after the lock is released.
        refresh()
    }

}
