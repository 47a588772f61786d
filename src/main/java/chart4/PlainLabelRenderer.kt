package chart4

import app.chart.indicator.TiDataKeyed
import app.chart.key.IndicatorKey
import app.indicator2.HashedState
import zentazo.StatefulZentaZo

/**
 * Label renderer that adds nothing to the base, so the number format is left to subclasses.
 */
abstract class PlainLabelRenderer<
    STATE : HashedState,
    OPTION : StatefulZentaZo<STATE>,
    KEY : IndicatorKey,
    DATA : TiDataKeyed<KEY>
    >(
        option: OPTION,
    ) : LabelRenderer<STATE, OPTION, KEY, DATA>(option)
