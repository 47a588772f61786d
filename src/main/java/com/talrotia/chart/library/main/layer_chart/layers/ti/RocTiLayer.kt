/*
 * Renders this indicator with a HighlightLayer built from a default RocConfig; later tiConfig
 * assignments are copied to its option.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import app.chart.label.HighlightLayer
import app.chart.indicator.ROCTiData
import app.chart.line.RocLineType
import zentazo.RocConfig
import app.indicator2.RocState

/**
 * Rocline chart layer.
 *
 */
class RocTiLayer(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    GenericTiLayerBase<HighlightLayer, RocState, RocConfig, RocLineType, ROCTiData>(context, attrs, defStyle) {
    override val layerName = "ROCTiLayer"

    override var tiConfig = RocConfig()
        set(value) {
            field = value
            // Keeps drawer and tiConfig in step; the field alone would leave the drawer on the old
            // config.
            drawer.option = value
        }

    init {
        drawer = HighlightLayer(tiConfig)
    }

}
