/*
 * Holds chart data, display times, TI options and a highlight value, and derives TI data and
 * highlight layers from them. A setter stores its value and, if asked, refreshes. Data, time or
 * option changes run refreshData, which recomputes TI data for each data pair, pushes display
 * times into the container and then calls rebuildLayers. A highlight change only rebuilds layers.
 */
package chart2

import app.chart.factory.HighlightTool
import app.chart.indicator.TiDataFormatter
import app.chart.layout.HighlightValue
import app.chart.style.ChartStyle
import chart.axis.RangeBarLayer.RangeBar
import chart.data.ChartDataContainer
import chart.model.DisplayEntry
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import zentazo.TiConfig

/**
 * A holder for data that may require processing, then rendering.
 */
data class ChartLayerData(
    private var internalChartData : ChartDataContainer? = null,
    private var internalDisplayTimeList : List<DisplayEntry> = arrayListOf(),
    var isResetRange : Boolean = true,
    private var internalTiOptions : List<TiConfig<*>> = arrayListOf(),
    var previousClose : Double = Double.NaN,
    var chartStyle : ChartStyle? = null,
    private var internalHighlightValue : HighlightValue? = null,
    private val chartLayerDataCallback : ChartLayerDataCallback
) {

    /**
     * Callbacks that updates states after data has been refreshed.
     */
    interface ChartLayerDataCallback {

        // Called once the chart data has been refreshed,
        // before the layers are rebuilt.
        fun onRefreshStart()

        /**
         * Fired at the end of every rebuildLayers, once layerList holds the new layers; in a
         * refresh it follows onRefreshStart.
         */
        fun onDataReady()

    }

    // Highlight layers built from the highlight value.

    var layerList : LinkedList<List<RangeBar>> = LinkedList()
        private set

    val chartData : ChartDataContainer?
        get() = internalChartData

    // A copy, so callers cannot change the stored list.
    val displayTimeList : List<DisplayEntry>
        get() = internalDisplayTimeList.toList()

    val tiOptions : List<TiConfig<*>>
        get() = internalTiOptions

    val highlightValue : HighlightValue?
        get() = internalHighlightValue

    /**
     * Process the data inside, update trigger changes.
     */
    fun refreshData() {
        // With no container the TI step is skipped, but the callbacks and rebuild below still run.
        // runBlocking blocks the caller until all TI work ends.
        chartData?.let { chartData ->
            runBlocking {
                // Calculate all values.
                val tiJob = launch {
                    // Calculate the TI data of every data pair.
                    for (chartPair in chartData.dataPairList.values) {
                        // One child coroutine per data pair; pairs without chartData are skipped.
                        // The calculation runs on Dispatchers.Default, so pairs can compute in
                        // parallel.
                        launch {
                            chartPair.chartData?.let { chartData ->
                                val tiData = withContext(Dispatchers.Default) {
                                    // Only active options are passed; with none active the
                                    // formatter gets an empty list.
                                    TiDataFormatter.calculateTiData(chartPair.chartData, tiOptions.filter {
                                        it.state.isActive
                                    })
                                }
                                chartData.replaceTiDataMap(tiData)
                            } ?: Unit
                        }
                    }
                }

                // The parent job completes only after all its children, so every pair's TI map is
                // replaced before display times are set.
                tiJob.join()

                chartData.updateDisplayTimes(displayTimeList)
            }
        }
        chartLayerDataCallback.onRefreshStart()
        rebuildLayers()
    }

    /**
     * Rebuild layers, using data from existing charts.
     */
    fun rebuildLayers() {
        // Clearing first also empties the old list for any caller still holding it.
        layerList.clear()
        // Empty when the highlight value, container, default pair or its display data is null.
        layerList = LinkedList(highlightValue?.let {
            chartData?.let { container ->
                container.defaultDataPair?.displayData?.let { chartData ->
                    HighlightTool.generateHighlightContainers(it, chartData,
                        container.interval, container.timeZoneType)
                }
            }
        } ?: listOf())
        chartLayerDataCallback.onDataReady()
    }

    /**
     * With refresh false the value is only stored, and derived data stays stale until a later
     * refresh.
     */
    fun setChartData(chartData : ChartDataContainer?, refresh : Boolean) {
        this.internalChartData = chartData
        if (refresh) {
            refreshData()
        }
    }

    fun setDisplayTimeList(displayTimeList : List<DisplayEntry>, refresh : Boolean) {
        this.internalDisplayTimeList = displayTimeList
        if (refresh) {
            refreshData()
        }
    }

    /**
     * Refreshing here only rebuilds layers and skips TI recalculation.
     */
    fun setHighlightValue(highlightValue : HighlightValue?, refresh : Boolean) {
        this.internalHighlightValue = highlightValue
        if (refresh) {
            rebuildLayers()
        }
    }

    fun setTiOptions(tiOptions : List<TiConfig<*>>, refresh : Boolean) {
        this.internalTiOptions = tiOptions
        if (refresh) {
            refreshData()
        }
    }

}
