/*
 * Holds an SmaPainter built from a default SMAConfig and pushes every reassigned tiConfig into the
 * painter's option.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import sma.SmaPainter
import app.chart.indicator.SMATiData
import app.chart.line.SmaLine
import zentazo.SMAConfig
import app.indicator2.SmaState

/**
 * Sma chart layer.
 *
 */
class SmaTiLayer(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    TiLayerBase<SmaPainter, SmaState, SMAConfig, SmaLine, SMATiData>(context, attrs, defStyle) {
    override val layerName = "SMATiLayer"

    /**
     * Initialization stores the default straight into the backing field; only later writes run the
     * setter.
     */
    override var tiConfig = SMAConfig()
        set(value) {
            field = value
            drawer.option = value
        }

    init {
        drawer = SmaPainter(tiConfig)
    }

}
