package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import chart.axis.BorderRenderer

/**
 * The [BorderLayer] is a [BaseDrawerLayer] that draws the border of the chart.
 *
 * Functionality:
 * - Renders the border around the main chart area.
 * - Inherits common drawer lifecycle and rendering behavior from [BaseDrawerLayer].
 *
 * @param context The [Context] the view is running in, through which it can
 *        access the current theme, resources, etc.
 * @param attrs The attributes of the XML tag that is inflating the view.
 * @param defStyleAttr An attribute in the current theme that contains a
 *        reference to a style resource that supplies default values for
 *        the view. Can be 0 to not look for defaults.
 */
class BorderLayer constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseDrawerLayer<BorderRenderer>(context, attrs, defStyleAttr) {

    /** Human-readable name for logging */
    override val layerName: String = "BorderLayer"

    /**
     * Initializes the border drawer.
     *
     * Functionality:
     * - Creates an instance of [BorderRenderer] and assigns it to [drawer].
     *
     * Steps:
     * 1. Assign a new [BorderRenderer] instance to [drawer].
     */
    init {
        // The drawer must be set here because the base class accesses drawer lazily and throws if
        // it is unassigned.
        drawer = BorderRenderer()
    }
}
