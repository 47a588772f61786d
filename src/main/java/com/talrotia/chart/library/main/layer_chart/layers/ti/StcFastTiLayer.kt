/*
 * STCFast indicator layer drawn by a StochPainter that starts from a default STCFastConfig and is
 * given each new tiConfig as its option.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import app.chart.stoch.StochPainter
import app.chart.indicator.STCFastTiData
import app.chart.line.StochasticLineType2
import zentazo.STCFastConfig
import app.indicator2.StcFastState

/**
 * StochFast Chart layer.
 *
 */
class StcFastTiLayer(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    GenericTiLayerBase<StochPainter, StcFastState, STCFastConfig, StochasticLineType2, STCFastTiData>(context, attrs, defStyle) {
    override val layerName = "STCFastTiLayer"

    override var tiConfig = STCFastConfig()
        set(value) {
            field = value
            drawer.option = value
        }

    /**
     * Placed after tiConfig so the painter is built from an already initialized config, as
     * declaration order decides.
     */
    init {
        drawer = StochPainter(tiConfig)
    }
}
