/*
 * Draws the KDJ indicator through a KdjBarLayer built from a default KdjConfig; assigning tiConfig
 * later also replaces the drawer's option.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import app.kdj.KdjBarLayer
import app.chart.indicator.KDJTiData
import app.chart.line.StochasticLineType
import zentazo.KdjConfig
import app.indicator2.KdjState

/**
 * Kdj chart layer.
 *
 */
class KdjTiLayer(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    GenericTiLayerBase<KdjBarLayer, KdjState, KdjConfig, StochasticLineType, KDJTiData>(context, attrs, defStyle) {
    override val layerName = "KDJTiLayer"

    override var tiConfig = KdjConfig()
        set(value) {
            field = value
            drawer.option = value
        }

    /**
     * Runs after tiConfig's initializer because Kotlin executes initializers and init blocks in
     * declaration order.
     */
    init {
        drawer = KdjBarLayer(tiConfig)
    }

}
