/*
 * STCSlow indicator layer using a StcSlowPainter created from a default STCSlowConfig; reassigning
 * tiConfig also updates the painter's option.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import chart.StcSlowPainter
import app.chart.indicator.STCSlowTiData
import app.chart.line.SeriesKey
import zentazo.STCSlowConfig
import app.indicator2.StcSlowState

/**
 * STC slow chart layer.
 *
 */
class StcSlowTiLayer(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    GenericTiLayerBase<StcSlowPainter, StcSlowState, STCSlowConfig, SeriesKey, STCSlowTiData>(context, attrs, defStyle) {
    override val layerName = "STCSlowTiLayer"

    /**
     * The initial value is written to the backing field without running this setter, before drawer
     * exists.
     */
    override var tiConfig = STCSlowConfig()
        set(value) {
            field = value
            drawer.option = value
        }

    init {
        drawer = StcSlowPainter(tiConfig)
    }
}
