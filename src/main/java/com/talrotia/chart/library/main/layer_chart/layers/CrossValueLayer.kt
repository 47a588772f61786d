package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import app.chart.factory.ChartMapper
import app.chart.layout.LayerLayoutCalculator
import chart.axis.CrosshairOverlay
import chart2.ChartLayerData
import chart3.ChartRefresher
import chart3.NumberFormatter

/**
 * The [CrossValueLayer] is a [BaseDrawerLayer] that displays crosshair values on the chart.
 *
 * Functionality:
 * - Renders crosshair values over the chart when the user interacts.
 * - Supports touch events to update crosshair position and selected values.
 * - Implements [ChartRefresher] for syncing with chart data updates.
 * - Implements [NumberFormatter] for formatting displayed values.
 *
 * @param context The [Context] the view is running in, through which it can
 *        access the current theme, resources, etc.
 * @param attrs The attributes of the XML tag that is inflating the view.
 * @param defStyleAttr An attribute in the current theme that contains a
 *        reference to a style resource that supplies default values for
 *        the view. Can be 0 to not look for defaults.
 */
class CrossValueLayer constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseDrawerLayer<CrosshairOverlay>(context, attrs, defStyleAttr), ChartRefresher, NumberFormatter {

    /** Human-readable name for logging */
    override val layerName: String = "CrossValueLayer"

    /**
     * Initializes the crosshair drawer.
     *
     * Functionality:
     * - Creates an instance of [CrosshairOverlay] and assigns it to [drawer].
     *
     * Steps:
     * 1. Assign a new [CrosshairOverlay] instance to [drawer].
     */
    init {
        // The drawer is assigned during construction, so the touch, format and listener setters
        // can be used right after the view is created.
        drawer = CrosshairOverlay()
    }

    /**
     * Refreshes crosshair data and updates selection.
     *
     * Functionality:
     * - Updates crosshair with the latest chart data.
     * - Notifies the selection changed.
     *
     * Steps:
     * 1. Lock on [data] for thread-safe update.
     * 2. Set data on [drawer] and call [CrosshairOverlay.notifySelectionChanged].
     * 3. Call [refresh] to redraw the layer.
     *
     * @param data The [ChartLayerData] containing chart values.
     * @param rangeListener Optional listener for chart range changes.
     */
    override fun refreshData(data: ChartLayerData, rangeListener: ChartRefresher.RangeListener?) {
        // The data is replaced and the selection listeners are notified under the same lock, so
        // the notification sees the new data.
        synchronized(data) {
            drawer.data = data.chartData
            // The selection is notified after setData, so anything reacting to it reads the
            // updated values.
            drawer.notifySelectionChanged()
        }
        // The redraw is posted outside the lock.
        refresh()
    }

    /**
     * Sets the format for numeric values displayed on the crosshair.
     *
     * Functionality:
     * - Updates the drawer to use the specified pattern.
     * - Optionally triggers a refresh of the layer.
     *
     * Steps:
     * 1. Call [drawer.setValueFormat(numberFormat)].
     * 2. If [shouldRefresh] is true, call [refresh].
     *
     * @param numberFormat Pattern used for formatting numeric values.
     * @param shouldRefresh Whether to refresh immediately.
     */
    override fun setNumberFormat(numberFormat: String, shouldRefresh: Boolean) {
        // This only updates the pattern. Without shouldRefresh, the new format appears at the next
        // redraw triggered by other code.
        drawer.decimalPattern = numberFormat
        if (shouldRefresh) refresh()
    }

    /**
     * Handles touch events for the crosshair.
     *
     * Functionality:
     * - Updates crosshair display when the user touches the chart.
     * - Refreshes the layer to reflect changes.
     *
     * Steps:
     * 1. Call [drawer.handleTouch(event, layoutModel, mappers)] and store the result.
     * 2. Call [refresh] to update the display.
     * 3. Return the result of [drawer.handleTouch].
     *
     * @param event The [MotionEvent] representing the touch; may be null.
     * @param layoutModel The [LayerLayoutCalculator] for chart layout.
     * @param mappers The [ChartMapper] for coordinate mapping.
     * @return True if the touch was handled.
     */
    fun handleTouch(event: MotionEvent?, layoutModel: LayerLayoutCalculator, mappers: ChartMapper): Boolean {
        // The touch is handed to the drawer first, then a redraw is posted whether or not the
        // touch was handled. A null event is passed through unchanged.
        val handled = drawer.handleTouch(event, layoutModel, mappers)
        refresh()
        return handled
    }

    fun setCrossValueLayerDrawerListener(listener: CrosshairOverlay.SelectionListener) {
        // This replaces any listener set before, so only one listener is kept.
        drawer.listener = listener
    }

    fun setIsDrawValue(isDrawValue: Boolean) {
        // No redraw is posted here, so the change shows at the next refresh.
        drawer.showYValue = isDrawValue
    }
}
