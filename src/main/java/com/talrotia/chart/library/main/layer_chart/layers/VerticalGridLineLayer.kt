package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import chart.axis.TickRenderer

/**
 * Draws vertical grid lines on the primary chart area.
 *
 *  @param context The [Context] the view is running in, through which it can
 *         access the current theme, resources, etc.
 *  @param attrs The attributes of the XML tag that is inflating the view.
 *  @param defStyleAttr An attribute in the current theme that contains a
 *         reference to a style resource that supplies default values for
 *         the view. Can be 0 to not look for defaults.
 */
class VerticalGridLineLayer constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ValueSeriesLayer<TickRenderer>(context, attrs, defStyleAttr) {

    /** Human-readable name for logging.  */
    override val layerName: String = "VerticalGridLineLayer"

    /**
     * Initializes the vertical grid drawer.
     *
     * Functionality:
     * - Creates an instance of [TickRenderer] and assigns it to [drawer].
     *
     * Steps:
     * 1. Assign a new [TickRenderer] instance to [drawer].
     */
    init {
        // The drawer is set at construction for the inherited refreshData, which calls
        // replaceDisplayTimes and setModel.
        drawer = TickRenderer()
    }
}
