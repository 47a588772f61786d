package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import chart.axis.LabelRenderer

/**
 * Draws the horizontal (X) axis labels beneath the chart's main area.
 *
 * Functionality:
 * - Renders labels for the visible range.
 * - Responds to chart data updates via [refreshData].
 *
 * Lifecycle:
 * - Attach an [ChartProvider] to provide layout and mapping information.
 * - Call [refreshData] to supply the display times and chart data.
 *
 *  @param context The [Context] the view is running in, through which it can
 *         access the current theme, resources, etc.
 *  @param attrs The attributes of the XML tag that is inflating the view.
 *  @param defStyleAttr An attribute in the current theme that contains a
 *         reference to a style resource that supplies default values for
 *         the view. Can be 0 to not look for defaults.
 */
class XAxisLayer constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SeriesLayer<LabelRenderer>(context, attrs, defStyleAttr) {

    /** Human-readable name for logging.  */
    override val layerName: String = "XAxisLayer"


    /**
     * Initializes the x-axis label drawer.
     *
     * Functionality:
     * - Creates an instance of [LabelRenderer] and assigns it to [drawer].
     *
     * Steps:
     * 1. Assign a new [LabelRenderer] instance to [drawer].
     */
    init {
        // The drawer is set at construction. The inherited refreshData feeds it display times and
        // data, then posts a redraw.
        drawer = LabelRenderer()
    }

}
