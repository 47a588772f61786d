/*
 * Implementers inherit getDefaultTiData as a default method: it picks the data class by the
 * option's runtime type and returns a fresh instance on each call, so callers can fill it without
 * sharing. Some pairs differ in name: AdxConfig gives DMITiData and WillPRConfig gives
 * WillPrtData.
 */
package contract

import app.chart.indicator.BBTiData
import app.chart.indicator.DMITiData
import app.chart.indicator.EMATiData
import app.chart.indicator.KDJTiData
import app.chart.indicator.MACDTiData
import app.chart.indicator.OBVTiData
import app.chart.indicator.ROCTiData
import app.chart.indicator.RSITiData
import app.chart.indicator.SARTiData
import app.chart.indicator.SMATiData
import app.chart.indicator.STCFastTiData
import app.chart.indicator.STCSlowTiData
import app.chart.indicator.TiDataMap
import app.chart.indicator.VOLTiData
import app.chart.indicator.WillPrtData
import app.chart.indicator.WmaTiData
import zentazo.AdxConfig
import zentazo.BollingerConfig
import zentazo.EmaConfig
import zentazo.KdjConfig
import zentazo.MacdConfig
import zentazo.ObvConfig
import zentazo.RocConfig
import zentazo.RsiConfig
import zentazo.SARConfig
import zentazo.SMAConfig
import zentazo.STCFastConfig
import zentazo.STCSlowConfig
import zentazo.VOLConfig
import zentazo.WMAConfig
import zentazo.WillPRConfig
import zentazo.TiConfig

/**
 * Gives the empty indicator data of an option (no lines yet), so its label row can be built
 * before any data is calculated.
 */
interface TiDataSource {
    /**
     * The when has no else branch, so it compiles only while every TiConfig subtype has a branch,
     * and a new option type needs one here. Because T is not reified, the cast cannot test T
     * itself, so a mismatch with the caller's expected type shows where the result is used, not as
     * null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : TiDataMap<*>> getDefaultTiData(option: TiConfig<*>): T? = when (option) {
        is SMAConfig -> SMATiData()
        is WMAConfig -> WmaTiData()
        is EmaConfig -> EMATiData()
        is BollingerConfig -> BBTiData()
        is SARConfig -> SARTiData()
        is AdxConfig -> DMITiData()
        is KdjConfig -> KDJTiData()
        is MacdConfig -> MACDTiData()
        is ObvConfig -> OBVTiData()
        is RocConfig -> ROCTiData()
        is RsiConfig -> RSITiData()
        is STCFastConfig -> STCFastTiData()
        is STCSlowConfig -> STCSlowTiData()
        is VOLConfig -> VOLTiData()
        is WillPRConfig -> WillPrtData()
    } as? T
}
