/*
 * Fixes the indicator layer to the WMA painter and its state, option, line and data map types, on
 * TiLayerBase rather than GenericTiLayerBase.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import wma.WmaPainter
import app.chart.indicator.WmaTiData
import app.chart.line.WmaLine
import zentazo.WMAConfig
import app.indicator2.WmaState

/**
 * Wma chart layer.
 *
 */
class WmaTiLayer(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    TiLayerBase<WmaPainter, WmaState, WMAConfig, WmaLine, WmaTiData>(context, attrs, defStyle) {
    override val layerName = "WMATiLayer"

    /**
     * Assigning a new option forwards it to the painter. The default reaches the painter through
     * its constructor in init.
     */
    override var tiConfig = WMAConfig()
        set(value) {
            field = value
            drawer.option = value
        }

    init {
        // This block runs after the tiConfig initializer, so WmaPainter receives the default
        // option object that the layer itself holds.
        drawer = WmaPainter(tiConfig)
    }

}
