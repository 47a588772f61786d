/*
 * SAR indicator layer: a SarPainter is created from the default SARConfig, and each new tiConfig
 * is handed to it as option.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import sar.SarPainter
import app.chart.indicator.SARTiData
import app.chart.line.SarLine
import zentazo.SARConfig
import app.indicator2.SarState

/**
 * Sar chart layer.
 *
 */
class SarTiLayer(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    TiLayerBase<SarPainter, SarState, SARConfig, SarLine, SARTiData>(context, attrs, defStyle) {
    override val layerName = "SARTiLayer"

    override var tiConfig = SARConfig()
        set(value) {
            field = value
            drawer.option = value
        }

    /**
     * Order matters: tiConfig is initialized above, so the painter receives a non-null default.
     */
    init {
        drawer = SarPainter(tiConfig)
    }

}
