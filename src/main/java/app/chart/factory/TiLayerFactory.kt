/*
 * Builds a chart layer for a given option object: each call creates a new layer of the class that
 * matches the option's runtime type, using the passed context, and sets the option as that layer's
 * tiConfig. Fifteen option classes are mapped, each to exactly one layer class.
 */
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
import zentazo.TiConfig
import zentazo.VOLConfig
import zentazo.WillPRConfig
import zentazo.WMAConfig

object TiLayerFactory {

    /**
     * The when is used as an expression with no else branch, so it compiles only if every subtype
     * of TiConfig is matched; a new option type must get a branch here before the build succeeds.
     */
    fun createTiLayer(context: Context, option: TiConfig<*>): TiLayer<*, *, *, *, *> {
        // The is checks are tried from top to bottom, so an option that matches more than one type
        // takes the first branch. Within a branch, option is smart-cast, which lets it be assigned
        // to the layer's typed tiConfig.
        return  when(option) {
            is SMAConfig -> {
                // apply returns the layer itself, so each branch yields the new layer with
                // tiConfig already set.
                SmaTiLayer(context).apply { tiConfig = option }
            }
            is WMAConfig -> {
                WmaTiLayer(context).apply { tiConfig = option }
            }
            is EmaConfig -> {
                EmaTiLayer(context).apply { tiConfig = option }
            }
            is BollingerConfig -> {
                BollingerTiLayer(context).apply { tiConfig = option }
            }
            is SARConfig -> {
                SarTiLayer(context).apply { tiConfig = option }
            }
            is AdxConfig -> {
                // This is the only branch where the layer's name differs from the option's name:
                // an AdxConfig is drawn by a DmiTiLayer.
                DmiTiLayer(context).apply { tiConfig = option }
            }
            is KdjConfig -> {
                KdjTiLayer(context).apply { tiConfig = option }
            }
            is MacdConfig -> {
                MacdTiLayer(context).apply { tiConfig = option }
            }
            is ObvConfig -> {
                ObvTiLayer(context).apply { tiConfig = option }
            }
            is RocConfig -> {
                RocTiLayer(context).apply { tiConfig = option }
            }
            is RsiConfig -> {
                RsiTiLayer(context).apply { tiConfig = option }
            }
            is STCFastConfig -> {
                StcFastTiLayer(context).apply { tiConfig = option }
            }
            is STCSlowConfig -> {
                StcSlowTiLayer(context).apply { tiConfig = option }
            }
            is VOLConfig -> {
                VolTiLayer(context).apply { tiConfig = option }
            }
            is WillPRConfig -> {
                WillPrTiLayer(context).apply { tiConfig = option }
            }
        }
    }

}
