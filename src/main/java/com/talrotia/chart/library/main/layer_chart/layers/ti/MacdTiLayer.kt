/*
 * MACD indicator layer whose MacdBarLayer drawer is created from a default MacdConfig and receives
 * every later config through the tiConfig setter.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import app.macd.MacdBarLayer
import app.chart.indicator.MACDTiData
import app.chart.line.MacdLineType
import zentazo.MacdConfig
import app.indicator2.MacdState

/**
 * Macd chart layer.
 *
 */
class MacdTiLayer(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    GenericTiLayerBase<MacdBarLayer, MacdState, MacdConfig, MacdLineType, MACDTiData>(context, attrs, defStyle) {
    override val layerName = "MACDTiLayer"

    /**
     * The initial value bypasses this setter, which matters since drawer is set only in init.
     */
    override var tiConfig = MacdConfig()
        set(value) {
            field = value
            drawer.option = value
        }

    init {
        drawer = MacdBarLayer(tiConfig)
    }

}
