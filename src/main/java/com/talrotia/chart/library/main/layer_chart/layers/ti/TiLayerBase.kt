package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import app.chart.indicator.TiDataBase
import chart4.SeriesBase
import app.chart.line.TiLineType
import zentazo.MainTiConfig
import app.indicator2.ParamHashState

/**
 * Base class for indicator layers whose option is a [MainTiConfig].
 */
sealed class TiLayerBase<DRAWER : SeriesBase<STATE, OPTION, KEY, DATA>, STATE : ParamHashState,
        OPTION : MainTiConfig<STATE>, KEY : TiLineType, DATA : TiDataBase<KEY>>(context: Context, attrs: AttributeSet?, defStyle: Int) :
    TiLayer<DRAWER , STATE, OPTION, KEY, DATA>(context, attrs, defStyle)
