/*
 * Narrows LabelRenderer to MainTiConfig options over TiDataBase data, storing numberFormat as a
 * settable field.
 */
package chart4

import app.chart.indicator.TiDataBase
import app.chart.line.TiLineType
import app.indicator2.ParamHashState
import zentazo.MainTiConfig

abstract class FormattedLabelRenderer<
    STATE : ParamHashState,
    OPTION : MainTiConfig<STATE>,
    KEY : TiLineType,
    DATA : TiDataBase<KEY>
    >(option: OPTION) : LabelRenderer<STATE, OPTION, KEY, DATA>(option) {

    override var numberFormat: String = "#,##0.000"

}
