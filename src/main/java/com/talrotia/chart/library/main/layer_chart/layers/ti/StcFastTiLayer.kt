package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import app.chart.stoch.StochPainter
import app.chart.indicator.StcFastTiData
import tiline.StcFastLineType
import zentazo.StcFastZentaZo
import app.indicator2.StcFastState

/**
 * StochFast Chart layer.
 *
 */
class StcFastTiLayer(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    GenericTiLayerBase<StochPainter, StcFastState, StcFastZentaZo, StcFastLineType, StcFastTiData>(context, attrs, defStyle) {
    override val layerName = "STCFastTiLayer"

    /**
     * The initializer bypasses the setter, so the drawer is never touched before init assigns it.
     * Later assignments update the painter.
     */
    override var zentaZo = StcFastZentaZo()
        set(value) {
            field = value
            drawer.setOption(value)
        }

    init {
        drawer = StochPainter(zentaZo)
    }
}
