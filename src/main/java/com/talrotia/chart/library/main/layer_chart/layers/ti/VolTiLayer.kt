/*
 * Fixes the indicator layer to the volume painter and its state, option, line type and data map
 * types, with a default option that the painter is built from.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import vol.VolPainter
import app.chart.indicator.VOLTiData
import app.chart.line.SeriesLineType
import zentazo.VOLConfig
import app.indicator2.VolState

/**
 * Vol chart layer.
 *
 */
class VolTiLayer( context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    GenericTiLayerBase<VolPainter, VolState, VOLConfig, SeriesLineType, VOLTiData>(context, attrs, defStyle) {
    override val layerName = "VOLTiLayer"

    /**
     * The initializer bypasses the setter. Later assignments forward the option to the painter
     * created in init.
     */
    override var tiConfig = VOLConfig()
        set(value) {
            field = value
            drawer.option = value
        }

    init {
        // The property initializer above runs first, so the painter is built with the default
        // option, and drawer is set before any later assignment of tiConfig reaches its setter.
        drawer = VolPainter(tiConfig)
    }

}
