/*
 * Fixes the indicator layer to the Williams %R painter and its state, option, line type and data
 * map types, so refreshData only ever passes that painter its own data map type.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import willpr.WillPrPainter
import app.chart.indicator.WillPrtData
import app.chart.line.WilliamsRLineType
import zentazo.WillPRConfig
import app.indicator2.WillPrState

/**
 * Williams %R chart layer.
 *
 */
class WillPrTiLayer( context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    GenericTiLayerBase<WillPrPainter, WillPrState, WillPRConfig, WilliamsRLineType, WillPrtData>(context, attrs, defStyle) {
    override val layerName = "WILLRTiLayer"

    /**
     * The initializer bypasses the setter. Later assignments forward the option to the painter
     * created in init.
     */
    override var tiConfig = WillPRConfig()
        set(value) {
            field = value
            drawer.option = value
        }

    init {
        // Declaration order matters here: tiConfig already holds its default when this block runs,
        // so the painter and the layer start with the same option object.
        drawer = WillPrPainter(tiConfig)
    }

}
