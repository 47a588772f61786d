package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import app.chart.layout.LayerLayoutCalculator
import app.chart.layout.YAxisValue
import chart.axis.ValueRenderer
import chart3.NumberFormatter

/**
 * Draws the vertical (Y) axis labels for the primary value pane.
 *
 * Functionality:
 * - Renders value labels for the visible chart range.
 * - Formats values using a pattern or KB/M formatting, depending on configuration.
 * - Responds to chart data updates via [refreshData].
 *
 * Lifecycle:
 * - Attach an [ChartProvider] to provide layout and mapping information.
 *
 *  @param context The [Context] the view is running in, through which it can
 *         access the current theme, resources, etc.
 *  @param attrs The attributes of the XML tag that is inflating the view.
 *  @param defStyleAttr An attribute in the current theme that contains a
 *         reference to a style resource that supplies default values for
 *         the view. Can be 0 to not look for defaults.
 */
class YAxisLayer constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SeriesLayer<ValueRenderer>(context, attrs, defStyleAttr), NumberFormatter {

    /** Human-readable name for logging.  */
    override val layerName: String = "YAxisLayer"

    /**
     * Initializes the y-axis label drawer.
     *
     * Functionality:
     * - Creates an instance of [ValueRenderer] and assigns it to [drawer].
     *
     * Steps:
     * 1. Assign a new [ValueRenderer] instance to [drawer].
     */
    init {
        // The drawer is set at construction, so the format and label-building calls can be used
        // right away.
        drawer = ValueRenderer()
    }

    /**
     * Sets the numeric format used for Y-axis labels.
     *
     * @param numberFormat Pattern used for the labels.
     * @param shouldRefresh Whether to refresh the view immediately after updating the format.
     */
    override fun setNumberFormat(numberFormat: String, shouldRefresh: Boolean) {
        // Without shouldRefresh, the new pattern shows only at the next redraw.
        drawer.setPattern(numberFormat)
        if (shouldRefresh) refresh()
    }

    /**
     * Returns the measured maximum label height used for layout sizing.
     *
     * @return Height in pixels.
     */
    val maximumLabelHeight: Float get() {
        // This reads the drawer's text height for the layout to use when sizing.
        return drawer.textHeight;
    }

    /**
     * Computes Y-axis tick values and their laid-out positions.
     *
     * Functionality:
     * - Delegates to the drawer to build label values and positions.
     *
     * Steps:
     * 1. Call [drawer.buildLabels(layoutModel, yAxisValues)] to produce [YAxisValue] items.
     * 2. Return the resulting list.
     *
     * @param layoutModel Layout used to position labels vertically.
     * @param yAxisValues Raw values collected from the current dataset.
     * @return List of [YAxisValue] built by the drawer.
     */
    fun computeYAxisValues(layoutModel: LayerLayoutCalculator, yAxisValues : List<Double>): List<YAxisValue>{
        // This builds the labels from the supplied layout and values without posting a redraw.
        return drawer.buildLabels(layoutModel,yAxisValues)
    }

    fun setUseKBMFormat(useKbmFormat: Boolean) {
        // No redraw is posted. The switch shows at the next refresh.
        drawer.setUseKbmFormat(useKbmFormat)
    }

}
