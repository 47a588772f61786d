package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import app.chart.factory.ChartMapper
import app.chart.layout.LayerLayoutCalculator
import chart.axis.RangeIndicator
import chart2.ChartLayerData
import chart3.ChartLayer
import chart3.ChartRefresher

/**
 * Shows the visible range within the full dataset.
 *
 * Functionality:
 * - Renders a scrolling indicator showing the visible chart range
 * - Offers hit tests for touch points
 *
 * Lifecycle:
 * - Attach an [ChartProvider] so the layer can retrieve the latest layout model and mappers.
 * - Call [refreshData] to provide the chart data used by the indicator.
 * - Provides hit-testing helpers ([touchesLeftIndicator], [touchesRightIndicator]) that delegate to the drawer.
 *
 *  @param context The [Context] the view is running in, through which it can
 *         access the current theme, resources, etc.
 *  @param attrs The attributes of the XML tag that is inflating the view.
 *  @param defStyleAttr An attribute in the current theme that contains a
 *         reference to a style resource that supplies default values for
 *         the view. Can be 0 to not look for defaults.
 */
class ScrollingIndicatorLayer constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseDrawerLayer<RangeIndicator>(context, attrs, defStyleAttr), ChartRefresher, ChartLayer {

    /** Human-readable name for logging */
    override val layerName: String = "ScrollingIndicatorLayer"

    /**
     * Initializes the scrolling indicator drawer.
     *
     * Steps:
     * 1. Assign a new [RangeIndicator] instance to [drawer].
     */
    init {
        // The drawer is assigned at construction, so the hit tests can be called once the view
        // exists.
        drawer = RangeIndicator()
    }

    /**
     * Updates the indicator with the latest chart data.
     *
     * Functionality:
     * - Synchronizes on [data] for thread-safe access.
     * - Updates [drawer] with the latest model values.
     * - Refreshes the view to reflect changes.
     *
     * Steps:
     * 1. Lock on [data] for thread-safe update.
     * 2. Call [drawer.setSource(data.chartData)].
     * 3. Call [refresh].
     *
     * @param data The [ChartLayerData] containing updated chart values.
     * @param rangeListener Optional listener for range changes.
     */
    override fun refreshData(data: ChartLayerData, rangeListener: ChartRefresher.RangeListener?) {
        // Only chartData is passed on. The source swap is guarded by the same lock as other
        // layers.
        synchronized(data) { drawer.setSource(data.chartData) }
        // A redraw is posted so the indicator reflects the new range.
        refresh()
    }

    /**
     * Hit-tests a touch point against the range indicator.
     *
     * Functionality:
     * - Delegates to the drawer's [RangeIndicator.touchesLeft] method.
     *
     * Steps:
     * 1. Call [drawer.touchesLeft(layoutModel, mappers, touch)].
     * 2. Return the result.
     *
     * @param layoutModel The [LayerLayoutCalculator] for chart layout.
     * @param mappers The [ChartMapper] for coordinate mapping.
     * @param touch The [PointF] representing the touch coordinates.
     * @return The drawer's hit-test result.
     */
    fun touchesLeftIndicator(
        layoutModel: LayerLayoutCalculator,
        mappers: ChartMapper,
        touch: PointF
    ): Boolean {
        // This only tests the left triangle via touchesLeft. It changes no state
        // and posts no redraw.
        return drawer.touchesLeft(layoutModel, mappers, touch)
    }

    /**
     * Hit-tests a touch point against the range indicator.
     *
     * Functionality:
     * - Delegates to the drawer's [RangeIndicator.touchesRight] method.
     *
     * Steps:
     * 1. Call [drawer.touchesRight(layoutModel, mappers, touch)].
     * 2. Return the result.
     *
     * @param layoutModel The [LayerLayoutCalculator] for chart layout.
     * @param mappers The [ChartMapper] for coordinate mapping.
     * @param touch The [PointF] representing the touch coordinates.
     * @return The drawer's hit-test result.
     */
    fun touchesRightIndicator(
        layoutModel: LayerLayoutCalculator,
        mappers: ChartMapper,
        touch: PointF
    ): Boolean {
        // This only tests the right triangle via touchesRight. It posts no redraw.
        return drawer.touchesRight(layoutModel, mappers, touch)
    }

    fun setDrawScrollingIndicator(drawScrollingIndicator: Boolean) {
        drawer.setEnabled(drawScrollingIndicator)
        // A redraw is posted so that enabling or disabling shows at once.
        refresh()
    }

}
