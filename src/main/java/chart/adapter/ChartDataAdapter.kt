/*
 * Wraps a ChartLayerData that holds the chart's series, display times, previous close, highlight
 * and indicator options, and passes its callbacks on to registered DataObserver instances. Most
 * setters forward to chartData along with the refresh flag, while setScale notifies observers
 * itself. updateData lets an UpdateListener build a replacement from a copy of the current data.
 * When the listener asks for a refresh, observers are told on the main dispatcher.
 */
package chart.adapter

import app.chart.layout.HighlightValue
import chart.data.ChartDataContainer
import chart2.ChartLayerData
import chart.model.DisplayEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.debug.LogFactory
import zentazo.TiConfig

class ChartDataAdapter : ObserverRegistry<ChartDataAdapter.DataObserver>(), ChartLayerData.ChartLayerDataCallback {
    private val logger = LogFactory.Logger(this)
    interface DataObserver : Observer {
        fun onDataUpdated(refresh: Boolean)
        fun onPrepare()
        fun onStreamUpdate()
        fun onRefresh()
    }
    interface UpdateListener {
        fun computeUpdate(chartData: ChartDataContainer?): Pair<ChartDataContainer?, Boolean>
    }
    private val views = ArrayList<DataObserver>()
    /**
     * Hands the backing list to ObserverRegistry, so addObserver and removeObserver change views
     * directly.
     */
    override val observers: ArrayList<DataObserver> get() = views
    val chartData = ChartLayerData(chartLayerDataCallback = this)

    /**
     * ChartLayerData calls this, and each observer then gets onPrepare in the order it was
     * registered.
     */
    override fun onDataReady() {
        observers.forEach {
            it.onPrepare()
        }
    }

    override fun onRefreshStart() {
        observers.forEach {
            it.onDataUpdated(true)
        }
    }

    fun setData(data: ChartDataContainer?, resetRange: Boolean, refresh: Boolean) {
        chartData.isResetRange = resetRange
        chartData.setChartData(data, refresh)
    }

    fun setDisplayTimes(
        displayTimeList: List<DisplayEntry>,
        refresh: Boolean
    ) {
        // New display times always reset the range, unlike setData, where the caller chooses.
        chartData.isResetRange = true
        chartData.setDisplayTimeList(displayTimeList, refresh)
    }

    fun setScale(previousClose: Double, refresh: Boolean) {
        chartData.previousClose = previousClose
        if (refresh)
            observers.forEach {
                it.onRefresh()
            }
    }

    fun setOptions(
        highlightValue: HighlightValue?,
        refresh: Boolean
    ) {
        chartData.setHighlightValue(highlightValue, refresh)
    }

    fun setTiOptions(
        tiOptions: List<TiConfig<*>>,
        refresh: Boolean
    ) {
        chartData.setTiOptions(tiOptions, refresh)
    }

    /**
     * Only the data clear skips a refresh; each of the three later steps passes refresh as true,
     * so observers can be refreshed more than once by a single reset.
     */
    fun reset() {
        chartData.setChartData(null, false)
        chartData.setDisplayTimeList(emptyList<DisplayEntry>(), true)
        setScale(Double.NaN, true)
        chartData.setHighlightValue(null, true)
    }

    fun updateData(listener: UpdateListener) {
        val streamingData = chartData.chartData?.copy()
        val result = listener.computeUpdate(streamingData)
        logger.withTag("update_data").log("data comparison: " + (chartData.chartData?.hashCode() ?: 0) + " -> " + (result.first?.hashCode() ?: 0))
        if ((chartData.chartData?.hashCode() ?: 0) != result.hashCode()) {
            chartData.setChartData(result.first, result.second)
            if (result.second) {
                logger.withTag("update_data").log("streamingData updated")
                // Observers are notified in a new main-dispatcher scope, so this method returns
                // before they run; each observer gets onDataUpdated(true) and then onStreamUpdate.
                CoroutineScope(Dispatchers.Main).launch {
                    observers.forEach { observer ->
                        observer.onDataUpdated(true)
                        observer.onStreamUpdate()
                    }
                }
            }
        }
    }
}
