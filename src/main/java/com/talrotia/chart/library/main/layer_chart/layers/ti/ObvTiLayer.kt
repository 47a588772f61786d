/*
 * ObvPainter-based indicator layer: the painter starts from a default ObvConfig, and replacing
 * tiConfig updates the painter's option as well.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import obv.ObvPainter
import app.chart.indicator.OBVTiData
import app.chart.line.ObvLineType
import zentazo.ObvConfig
import app.indicator2.ObvState

/**
 * Obv chart layer.
 *
 */
class ObvTiLayer( context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    GenericTiLayerBase<ObvPainter, ObvState, ObvConfig, ObvLineType, OBVTiData>(context, attrs, defStyle) {
    override val layerName = "OBVTiLayer"

    override var tiConfig = ObvConfig()
        set(value) {
            field = value
            drawer.option = value
        }

    /**
     * Must follow the tiConfig declaration, since initializers and init blocks run top to bottom.
     */
    init {
        drawer = ObvPainter(tiConfig)
    }

}
