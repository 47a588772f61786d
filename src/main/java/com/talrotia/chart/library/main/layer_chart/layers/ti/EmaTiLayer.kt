/*
 * Creates an EmaPainter from a default EmaConfig and passes each later config assignment on as the
 * painter's option.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import indicator.ema.EmaPainter
import app.chart.indicator.EMATiData
import app.chart.line.EmaLine
import zentazo.EmaConfig
import app.indicator2.EmaState

/**
 * Ema chart layer.
 *
 */
class EmaTiLayer(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    TiLayerBase<EmaPainter, EmaState, EmaConfig, EmaLine, EMATiData>(context, attrs, defStyle) {
    override val layerName = "EMATiLayer"

    /**
     * The initializer writes the backing field directly, so the setter does not touch drawer
     * before init creates it.
     */
    override var tiConfig = EmaConfig()
        set(value) {
            field = value
            drawer.option = value
        }

    init {
        drawer = EmaPainter(tiConfig)
    }

}
