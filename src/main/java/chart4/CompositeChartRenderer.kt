/*
 * Stacks the label rows of several indicators vertically, one renderer per configured indicator.
 * Setting options or calling updateData rebuilds the whole renderer list from the configs. Each
 * renderer gets data from the shared dataMap only when the stored entry has the type its config
 * expects. Style and number format are pushed down to every renderer, except that the MACD, OBV
 * and VOL renderers keep their own number format. At draw time all rows share the smallest text
 * size any renderer needs, and each row starts where the previous one ended.
 */
package chart4

import android.graphics.Canvas
import app.chart.factory.ChartMapper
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
import app.chart.layout.LayerLayoutCalculator
import app.chart.style.ChartStyle
import chart.axis.BaseSupplier
import indicator.sma.SmaSeries
import indicator.wma.WmaSeries
import indicator.ema.EmaSeries
import indicator.bollinger.BollingerBandsSeries
import indicator.sar.SarSeries
import indicator.vol.VolSeries
import indicator.obv.ObvSeries
import indicator.dmi.DmiSeries
import indicator.willpr.WillPrSeries
import app.chart.rsi.RsiSmaLayer
import app.chart.label.RocLabelLayer
import app.macd.MacdLabelLayer
import app.chart.stoch.StochLayer
import chart.StcSlowSeries
import app.kdj.KdjLabelLayer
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

class CompositeChartRenderer : BaseSupplier<Map<TiConfig<*>, TiDataMap<*>>>() {
    /**
     * Rebuilt from scratch on every options or data change, so per-renderer state set afterwards
     * (fixed colour, text size) lasts only until the next rebuild. List order follows options and
     * fixes the drawing order from top to bottom.
     */
    private val renderers = mutableListOf<LabelRenderer<*, *, *, *>>()
    /**
     * Keyed by config instance; a config with no entry, or whose entry is of another data type,
     * gets a renderer with no data attached.
     */
    private val dataMap = hashMapOf<TiConfig<*>, TiDataMap<*>>()

    /**
     * Returns the live map itself, so callers see later updateData changes.
     */
    override fun get(): Map<TiConfig<*>, TiDataMap<*>> = dataMap

    var options: List<TiConfig<*>> = emptyList()
        set(value) {
            field = value
            // Replacing options discards every existing renderer, even those whose config is
            // unchanged.
            rebuildRenderers()
        }

    var numberFormat: String = "#,##0.000"
        set(value) {
            field = value
            // The same three renderer types are skipped here and in rebuildRenderers, so a format
            // reaches the same renderers whether it is set before or after a rebuild.
            renderers.filterNot {
                it is MacdLabelLayer || it is ObvSeries || it is VolSeries
            }.forEach {
                it.numberFormat = value
            }
        }

    val totalHeight: Float
        get() = renderers.sumOf { it.labelSpace.toDouble() }.toFloat()

    private fun rebuildRenderers() {
        // Clearing first means a config dropped from options loses its renderer.
        renderers.clear()
        options.forEach { option ->
            val renderer = when(option) {
                is SMAConfig -> SmaSeries(option).also { series ->
                    dataMap[option]?.let { if (it is SMATiData) series.setChartData(it) }
                }
                is WMAConfig -> WmaSeries(option).also { series ->
                    dataMap[option]?.let { if (it is WmaTiData) series.setChartData(it) }
                }
                is EmaConfig -> EmaSeries(option).also { series ->
                    dataMap[option]?.let { if (it is EMATiData) series.setChartData(it) }
                }
                is BollingerConfig -> BollingerBandsSeries(option).also { series ->
                    dataMap[option]?.let { if (it is BBTiData) series.setChartData(it) }
                }
                is SARConfig -> SarSeries(option).also { series ->
                    dataMap[option]?.let { if (it is SARTiData) series.setChartData(it) }
                }
                is VOLConfig -> VolSeries(option).also { series ->
                    dataMap[option]?.let { if (it is VOLTiData) series.setChartData(it) }
                }
                is ObvConfig -> ObvSeries(option).also { series ->
                    dataMap[option]?.let { if (it is OBVTiData) series.setChartData(it) }
                }
                is AdxConfig -> DmiSeries(option).also { series ->
                    dataMap[option]?.let { if (it is DMITiData) series.setChartData(it) }
                }
                is WillPRConfig -> WillPrSeries(option).also { series ->
                    dataMap[option]?.let { if (it is WillPrtData) series.setChartData(it) }
                }
                is RsiConfig -> RsiSmaLayer(option).also { series ->
                    dataMap[option]?.let { if (it is RSITiData) series.setChartData(it) }
                }
                is RocConfig -> RocLabelLayer(option).also { series ->
                    dataMap[option]?.let { if (it is ROCTiData) series.setChartData(it) }
                }
                is MacdConfig -> MacdLabelLayer(option).also { series ->
                    dataMap[option]?.let { if (it is MACDTiData) series.setChartData(it) }
                }
                is STCFastConfig -> StochLayer(option).also { series ->
                    dataMap[option]?.let { if (it is STCFastTiData) series.setChartData(it) }
                }
                is STCSlowConfig -> StcSlowSeries(option).also { series ->
                    dataMap[option]?.let { if (it is STCSlowTiData) series.setChartData(it) }
                }
                is KdjConfig -> KdjLabelLayer(option).also { series ->
                    dataMap[option]?.let { if (it is KDJTiData) series.setChartData(it) }
                }
            }
            // New renderers take this supplier's current style, so renderers built after a style
            // change still match it.
            renderer.style = style
            // Mirrors the exclusion in the numberFormat setter.
            if (renderer !is MacdLabelLayer && renderer !is ObvSeries && renderer !is VolSeries) {
                renderer.numberFormat = numberFormat
            }
            renderers.add(renderer)
        }
    }

    override fun draw(canvas: Canvas, layoutModel: LayerLayoutCalculator, mappers: ChartMapper) {
        synchronized(renderers.toList()) {
            // Each renderer resets to 12 dp and shrinks until its own labels fit. The minimum
            // gives every row one size; e.g. fitted sizes 30 and 27 px make all rows 27 px. With
            // no renderers this is null and no size is set.
            val minTextSize = renderers.minOfOrNull {
                it.fitTextSize(layoutModel)
            }
            minTextSize?.let { textSize ->
                renderers.forEach {
                    it.setLabelTextSize(textSize)
                }
            }
            // Each renderer draws below the previous one
            var offset = layoutModel.chartContentModel.top
            // Each call returns its row height, so with top 100 and rows of 24 and 30 px the rows
            // start at 100 and 124.
            renderers.forEach { renderer ->
                offset += renderer.drawWithOffset(
                    canvas = canvas,
                    layoutModel = layoutModel,
                    offset = offset,
                )
            }
        }
    }

    override fun onStyleChanged(chartStyle: ChartStyle) {
        super.onStyleChanged(chartStyle)
        // Also updates the background paint of each renderer through its own onStyleChanged.
        renderers.forEach { it.style = chartStyle }
    }

    fun updateData(data: Map<TiConfig<*>, TiDataMap<*>>) {
        // Replaces rather than merges: configs missing from the new map lose their data on the
        // rebuild.
        dataMap.clear()
        dataMap.putAll(data)
        rebuildRenderers()
    }

    fun setAllFixedColors(color: Int) {
        // Applies only to the current renderers; a later rebuild creates renderers with the
        // default white, which counts as no fixed colour.
        renderers.forEach { it.fixedColor = color }
    }
}
