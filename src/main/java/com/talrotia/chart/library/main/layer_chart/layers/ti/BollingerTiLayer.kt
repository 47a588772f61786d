package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import indicator.bollinger.BollingerBandsPainter
import app.chart.indicator.BBTiData
import app.chart.line.BollingerLine
import zentazo.BollingerConfig
import app.indicator2.BollingerState

/**
 * Bollinger Bands chart layer.
 *
 */
class BollingerTiLayer(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    TiLayerBase<BollingerBandsPainter, BollingerState, BollingerConfig, BollingerLine, BBTiData>(context, attrs, defStyle) {
    override val layerName = "BBTiLayer"

    /**
     * The initializer does not run the setter, so the drawer is not touched before init assigns
     * it. Later assignments push the option to the existing painter.
     */
    override var tiConfig = BollingerConfig()
        set(value) {
            field = value
            drawer.option = value
        }

    init {
        // Must come after the tiConfig declaration, because property initializers run in order and
        // the painter is built from the default option.
        drawer = BollingerBandsPainter(tiConfig)
    }

}
