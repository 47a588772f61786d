package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import chart.axis.BackgroundRenderer

/**
 * The [BackgroundLayer] is a [BaseDrawerLayer] that draws the background of the chart.
 *
 * Functionality:
 * - Renders the background of the chart view.
 * - Inherits common drawer lifecycle and rendering behavior from [BaseDrawerLayer].
 *
 * @param context The [Context] the view is running in, through which it can
 *        access the current theme, resources, etc.
 * @param attrs The attributes of the XML tag that is inflating the view.
 * @param defStyleAttr An attribute in the current theme that contains a
 *        reference to a style resource that supplies default values for
 *        the view. Can be 0 to not look for defaults.
 */
class BackgroundLayer constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseDrawerLayer<BackgroundRenderer>(context, attrs, defStyleAttr) {

    /** Human-readable name for logging */
    override val layerName: String = "BackgroundLayer"

    /**
     * Initializes the background drawer.
     *
     * Functionality:
     * - Creates an instance of [BackgroundRenderer] and assigns it to [drawer].
     *
     * Steps:
     * 1. Assign a new [BackgroundRenderer] instance to [drawer].
     */
    init {
        // The drawer is assigned here before any setter can use the lateinit drawer. The base
        // class has no default drawer.
        drawer = BackgroundRenderer()
    }

}
