package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import chart.axis.ExtremeLabelLayer
import chart2.ChartLayerData
import chart3.ChartLayer
import chart3.ChartRefresher
import chart3.DataCallback
import chart3.NumberFormatter
import chart.model.ChartType

/**
 * Renders the chart's high and low extremes with optional labels.
 *
 * Lifecycle:
 * - Attach an [ChartProvider] to make the drawer refresh.
 * - Call [refreshData] when the underlying chart data changes.
 * - Call [onResult] when the chart type changes.
 *
 *  @param context The [Context] the view is running in, through which it can
 *         access the current theme, resources, etc.
 *  @param attrs The attributes of the XML tag that is inflating the view.
 *  @param defStyleAttr An attribute in the current theme that contains a
 *         reference to a style resource that supplies default values for
 *         the view. Can be 0 to not look for defaults.
 */
class HighLowValueLayer constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseDrawerLayer<ExtremeLabelLayer>(context, attrs, defStyleAttr), ChartRefresher, DataCallback, ChartLayer, NumberFormatter {

    /** Human-readable name for logging */
    override val layerName: String = "HighLowValueLayer"

    /**
     * Initializes the high/low label drawer.
     *
     * Functionality:
     * - Creates an instance of [ExtremeLabelLayer] and assigns it to [drawer].
     *
     * Steps:
     * 1. Assign a new [ExtremeLabelLayer] instance to [drawer].
     */
    init {
        // The drawer is created at construction, so onResult and the setters are usable at once.
        drawer = ExtremeLabelLayer()
    }

    /**
     * Updates the chart type used by the high/low labels and redraws.
     *
     * @param shape The [ChartType] of the active chart series.
     */
    override fun onResult(shape: ChartType) {
        // A redraw is posted right after the series type changes, because labels depend on the
        // chart type.
        drawer.seriesType = shape
        refresh()
    }


    /**
     * Refreshes the high/low labels with new chart data.
     *
     * Functionality:
     * - Synchronizes on [data] for thread-safe access.
     * - Updates [drawer] with the latest chart data.
     * - Refreshes the view to reflect changes.
     *
     * Steps:
     * 1. Lock on [data] for thread-safe update.
     * 2. Call [drawer.setModel(data.chartData)].
     * 3. Call [refresh].
     *
     * @param data The [ChartLayerData] containing the latest chart data.
     * @param rangeListener Optional listener for range changes.
     */
    override fun refreshData(data: ChartLayerData, rangeListener: ChartRefresher.RangeListener?) {
        // Only chartData is used here. Display times are ignored by this layer.
        synchronized(data) { drawer.model = data.chartData }
        refresh()
    }

    /**
     * Sets the number format for displaying high/low values.
     *
     * Functionality:
     * - Updates the underlying drawer's number format.
     * - Optionally triggers a refresh if [shouldRefresh] is true.
     *
     * Steps:
     * 1. Call [drawer.setNumberFormat(numberFormat)].
     * 2. If [shouldRefresh] is true, call [refresh].
     *
     * @param numberFormat The numeric format string.
     * @param shouldRefresh Whether to refresh after updating the format.
     */
    override fun setNumberFormat(numberFormat: String, shouldRefresh: Boolean) {
        // Without shouldRefresh, the format is applied at the next redraw only.
        drawer.numberFormat = numberFormat
        if (shouldRefresh) refresh()
    }

    /**
     * Returns the label size reported by the drawer.
     *
     * @return The size in pixels.
     */
    val labelWidth: Float get() {
        // This returns the drawer's labelHeight, not a width.
        return drawer.labelHeight
    }

    /**
     * Enables or disables drawing of high/low values.
     *
     * Functionality:
     * - Updates the drawer's enabled state.
     * - Refreshes the view to reflect the change.
     *
     * @param drawHighLowValues True to draw high/low values, false to hide them.
     */
    fun setDrawHighLowValues(drawHighLowValues: Boolean) {
        // A redraw is posted so that hiding or showing takes effect right away.
        drawer.enabled = drawHighLowValues
        refresh()
    }
}
