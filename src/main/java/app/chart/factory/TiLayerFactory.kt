package app.chart.factory

import android.content.Context
import com.talrotia.chart.library.main.layer_chart.layers.ti.BollingerTiLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.DmiTiLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.EmaTiLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.KdjTiLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.MacdTiLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.ObvTiLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.RocTiLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.RsiTiLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.SarTiLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.SmaTiLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.StcFastTiLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.StcSlowTiLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.TiLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.VolTiLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.WillPrTiLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.WmaTiLayer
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
import zentazo.ZentaZo
import zentazo.VOLZentaZo
import zentazo.WillPRZentaZo
import zentazo.WMAZentaZo

object TiLayerFactory {

    /**
     * The when is used as an expression with no else branch, so it compiles only if every subtype
     * of ZentaZo is matched; a new option type must get a branch here before the build succeeds.
     */
    fun createTiLayer(context: Context, option: ZentaZo<*>): TiLayer<*, *, *, *, *> {
        // Each branch builds a fresh layer for the given context and hands it the option before
        // returning it, so callers always receive a configured layer rather than a blank one.
        return  when(option) {
            is SMAZentaZo -> {
                SmaTiLayer(context).apply { zentaZo = option }
            }
            is WMAZentaZo -> {
                WmaTiLayer(context).apply { zentaZo = option }
            }
            is BollZentaZo -> {
                EmaTiLayer(context).apply { zentaZo = option }
            }
            is AtrZentaZo -> {
                BollingerTiLayer(context).apply { zentaZo = option }
            }
            is SARZentaZo -> {
                SarTiLayer(context).apply { zentaZo = option }
            }
            is AdxConfig -> {
                DmiTiLayer(context).apply { zentaZo = option }
            }
            is EmaZentaZo -> {
                KdjTiLayer(context).apply { zentaZo = option }
            }
            is EnvelopeZentaZo -> {
                MacdTiLayer(context).apply { zentaZo = option }
            }
            is ObvConfig -> {
                ObvTiLayer(context).apply { zentaZo = option }
            }
            is RocConfig -> {
                RocTiLayer(context).apply { zentaZo = option }
            }
            is RsiConfig -> {
                RsiTiLayer(context).apply { zentaZo = option }
            }
            is STCFastZentaZo -> {
                StcFastTiLayer(context).apply { zentaZo = option }
            }
            is STCSlowZentaZo -> {
                StcSlowTiLayer(context).apply { zentaZo = option }
            }
            is VOLZentaZo -> {
                VolTiLayer(context).apply { zentaZo = option }
            }
            is WillPRZentaZo -> {
                WillPrTiLayer(context).apply { zentaZo = option }
            }
        }
    }

}
