package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import app.chart.indicator.TiDataKeyed
import chart4.SeriesBase
import app.chart.line.TiLineKey
import zentazo.StatefulZentaZo
import app.indicator2.HashedState

/**
 * Base class for indicator layers whose option is a [StatefulZentaZo].
 */
sealed class GenericTiLayerBase<DRAWER : SeriesBase<STATE, OPTION, KEY, DATA>, STATE : HashedState,
        OPTION : StatefulZentaZo<STATE>, KEY : TiLineKey, DATA : TiDataKeyed<KEY>>(
    context: Context, attrs: AttributeSet?, defStyle: Int
) : TiLayer<DRAWER, STATE, OPTION, KEY, DATA>(context, attrs, defStyle)
