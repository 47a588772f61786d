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
import zentazo.AtrZentaZo
import zentazo.BollZentaZo
import zentazo.EmaZentaZo
import zentazo.EnvelopeZentaZo
import zentazo.ObvConfig
import zentazo.RocConfig
import zentazo.RsiConfig
import zentazo.SARZentaZo
import zentazo.SMAZentaZo
import zentazo.STCFastZentaZo
import zentazo.STCSlowZentaZo
import zentazo.VOLZentaZo
import zentazo.WMAZentaZo
import zentazo.WillPRZentaZo
import zentazo.ZentaZo

/**
 * Gives the empty indicator data of an option (no lines yet), so its label row can be built
 * before any data is calculated.
 */
interface TiDataSource {
    @Suppress("UNCHECKED_CAST")
    fun <T : TiDataMap<*>> getDefaultTiData(option: ZentaZo<*>): T? = when (option) {
        is SMAZentaZo -> SMATiData()
        is WMAZentaZo -> WmaTiData()
        is BollZentaZo -> EMATiData()
        is AtrZentaZo -> BBTiData()
        is SARZentaZo -> SARTiData()
        is AdxConfig -> DMITiData()
        is EmaZentaZo -> KDJTiData()
        is EnvelopeZentaZo -> MACDTiData()
        is ObvConfig -> OBVTiData()
        is RocConfig -> ROCTiData()
        is RsiConfig -> RSITiData()
        is STCFastZentaZo -> STCFastTiData()
        is STCSlowZentaZo -> STCSlowTiData()
        is VOLZentaZo -> VOLTiData()
        is WillPRZentaZo -> WillPrtData()
    } as? T
}
