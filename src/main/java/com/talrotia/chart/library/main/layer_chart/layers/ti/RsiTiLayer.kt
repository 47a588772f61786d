/*
 * RSI layer backed by an RsiSmaPainter that is built from a default RsiConfig and kept in step
 * with tiConfig through its setter.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import app.chart.rsi.RsiSmaPainter
import app.chart.indicator.RSITiData
import app.chart.line.RsiLineType
import zentazo.RsiConfig
import app.indicator2.RsiState

/**
 * Rsi chart layer.
 *
 */
class RsiTiLayer(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    GenericTiLayerBase<RsiSmaPainter, RsiState, RsiConfig, RsiLineType, RSITiData>(context, attrs, defStyle) {
    override val layerName = "RSITiLayer"

    /**
     * The default is stored without calling the setter, so drawer need not exist yet.
     */
    override var tiConfig = RsiConfig()
        set(value) {
            field = value
            drawer.option = value
        }

    init {
        drawer = RsiSmaPainter(tiConfig)
    }

}
