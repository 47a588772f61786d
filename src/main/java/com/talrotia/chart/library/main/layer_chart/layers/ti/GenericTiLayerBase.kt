package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import app.chart.indicator.TiDataKeyed
import chart4.SeriesBase
import app.chart.line.TiLineKey
import zentazo.StatefulTiConfig
import app.indicator2.HashedState

/**
 * Base class for indicator layers whose option is a [StatefulTiConfig].
 */
sealed class GenericTiLayerBase<DRAWER : SeriesBase<STATE, OPTION, KEY, DATA>, STATE : HashedState,
        OPTION : StatefulTiConfig<STATE>, KEY : TiLineKey, DATA : TiDataKeyed<KEY>>(
    context: Context, attrs: AttributeSet?, defStyle: Int
) : TiLayer<DRAWER, STATE, OPTION, KEY, DATA>(context, attrs, defStyle)
