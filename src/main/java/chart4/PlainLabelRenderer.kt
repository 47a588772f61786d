/*
 * Narrows LabelRenderer to stateful, hashed-state configs over TiDataKeyed data, adding no
 * behaviour.
 */
package chart4

import app.chart.indicator.TiDataKeyed
import app.chart.line.TiLineKey
import app.indicator2.HashedState
import zentazo.StatefulTiConfig

abstract class PlainLabelRenderer<
    STATE : HashedState,
    OPTION : StatefulTiConfig<STATE>,
    KEY : TiLineKey,
    DATA : TiDataKeyed<KEY>
    >(
        option: OPTION,
    ) : LabelRenderer<STATE, OPTION, KEY, DATA>(option)
