package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import dmi.DmiPainter
import app.chart.indicator.DMITiData
import app.chart.line.AdxLineType
import zentazo.AdxConfig
import app.indicator2.DmiState

/**
 * Dmi chart layer.
 *
 */
class DmiTiLayer(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    GenericTiLayerBase<DmiPainter, DmiState, AdxConfig, AdxLineType, DMITiData>(context, attrs, defStyle) {
    override val layerName = "DMITiLayer"

    /**
     * The initializer bypasses the setter. Only later assignments forward the option to the
     * painter created in init.
     */
    override var tiConfig = AdxConfig()
        set(value) {
            field = value
            drawer.option = value
        }

    init {
        // Relies on tiConfig being initialized above. Moving this block before the property would
        // pass null.
        drawer = DmiPainter(tiConfig)
    }

}
