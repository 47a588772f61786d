/*
 * Holds the chart screen's state in LiveData and loads candle data for the symbol in symbolCode at
 * the interval in interval. requestChartData takes one of two paths: US stocks subscribe through
 * the CoreManager core with a ChartDataReceiver that posts each filled container, while other
 * symbols fetch interval rows through QuoteHelper, which ChartDataCallback parses, turns into
 * display entries and posts. Field maps passed to addFieldMap wait in a shared buffer until the
 * next parsed chart, where CandleUpdater replays them and the buffer is emptied. updatePriceFrom
 * derives priceLiveData from the newest close, and reloadChart ends the subscriptions that
 * requestChartData opened, using the same session and period values.
 */
package app.chart.indicator2

import android.content.Context
import android.util.Log
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.candles.CandleUpdater
import app.chart.fullscreen.QuoteHelper
import app.chart.fullscreen.QuoteResponseListener
import app.chart.fullscreen.Session
import app.chart.indicator3.ChartDataUtil
import app.chart.layout.ChartLayoutConfig
import app.chart.layout.TimeModel
import app.chart.range.ChartRangeBuilder
import app.chart.range.ChartRangeBuilder.Companion.RangeType
import app.chart.range.PriceField
import app.chart.range.StockChartParser
import app.chart.style.ChartStyle
import app.core3.UsCoreHelper.getPeriodCode
import app.marketdata.ChartDataReceiver
import app.marketdata.CoreManager
import app.marketdata.UsFieldKeys
import chart.data.ChartDataContainer
import chart.data.InternalChartData
import chart.data.OriginalChartValues
import chart.model.ChartType
import chart.model.DisplayEntry
import chart.model.ChartInterval as Interval
import chart.model.TimeZoneType
import com.talrotia.library.android.util.AppHelper
import com.talrotia.library.android.util.AppStateFlags
import com.talrotia.library.android.util.LiveDataKeys
import com.talrotia.library.android.util.LiveDataRegistry
import com.talrotia.library.storage.staticdata.DataLoadScreen
import com.android.volley.Response
import com.google.android.material.snackbar.Snackbar
import market.MarketType
import net.torranor.ResponseCallback
import app.event.ResponseWrapper
import candle.CandleData as Transaction
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * State is mostly published with postValue, so response callbacks running off the main thread can
 * update observers, which receive the values later on the main thread.
 */
class ChartDataModel : ViewModel() {

    /**
     * Cancelled and replaced on every requestChartData call and cancelled again in onCleared.
     */
    private var requestJob: Job? = null
    /**
     * Cancelled in onCleared together with requestJob.
     */
    private var backgroundJob: Job? = null

    var symbolCode = MutableLiveData<String>()
    var interval = MutableLiveData<Interval>()
    /**
     * Starts true and is set true again when a request begins. It turns false on a posted chart,
     * on a request error, or through postMessage.
     */
    val loadingState = MutableLiveData(true)
    var fetchingFlag = MutableLiveData(false)
    var enabledFlag = MutableLiveData(false)
    val indicatorData = MutableLiveData<ChartLayoutConfig>()
    val quoteData = MutableLiveData<ChartType>()
    val marketSession = MutableLiveData<Session>()
    val technicalData = MutableLiveData<ChartStyle>()
    /**
     * Reset to null at the start of each request so observers drop the old chart.
     * chartDataCallback treats null as the signal to build a new container.
     */
    val chartData = MutableLiveData<ChartDataContainer?>(null)
    /**
     * Filled by ChartDataCallback only while enabledFlag is true; otherwise it receives an empty
     * list.
     */
    val candleList = MutableLiveData<List<DisplayEntry>?>(emptyList())

    /**
     * NaN means no price is shown; updatePriceFrom posts NaN for non-stock, forex and US symbols.
     */
    val priceLiveData = MutableLiveData(Double.NaN)
    val previousPrice = MutableLiveData(Double.NaN)
    val loadedFlag = MutableLiveData<Boolean>()
    var marketType: QuoteHelper.MarketType = QuoteHelper.MarketType.Stock
    /**
     * Reset to -1 by adjustFutureInterval and set to 0 when a future's field key matches its
     * suffix rule.
     */
    var selectedIndex = -1
        private set
    var lastSymbol: String? = null
    private var snackbar: Snackbar? = null
    var anchorView: View? = null
    /**
     * Chooses "STREAM_SNAP" over "SNAP" for US requests. For other symbols it decides whether
     * requestQuote and unsubscribeQuote are called.
     */
    var streaming = false
    /**
     * Field maps queued by addFieldMap. ChartDataCallback replays them onto the next parsed chart
     * and then clears them; each non-US request also clears them first.
     */
    private val transactions = ArrayList<Map<String, Any>>()

    /**
     * Null clears the message, an empty string is posted when a request is issued, and the
     * exception handler posts error text.
     */
    val messageLiveData: MutableLiveData<String?> = MutableLiveData()

    /**
     * Also ends the loading state so the spinner does not stay up behind an error message.
     */
    private fun postMessage(message: String) {
        messageLiveData.postValue(message)
        loadingState.postValue(false)
    }

    /**
     * Attached to the scope of requestJob, so an uncaught exception in that coroutine becomes a
     * posted message instead of ending the process.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            postMessage("Exception handled: ${exception.localizedMessage}")
        }
    }

    /**
     * Does nothing when no symbol is set. US stocks unsubscribe the full-chart key for the current
     * marketSource, so the session should not have changed since the subscription. Other symbols
     * drop the quote subscription only when streaming, matching the requestQuote call in
     * requestChartData.
     */
    fun reloadChart() {
        val symbol = symbolCode.value ?: return
        if (ChartDataUtil.isUsStock(symbol)) {
            if (AppStateFlags.isModeTwo())
                CoreManager.getInstance().core.unsubscribe(UsFieldKeys.usFullChart, marketSource)
            else
                CoreManager.getInstance().core.unsubscribe(UsFieldKeys.usFullChart, marketSource)
        } else if (streaming) {
            QuoteHelper.unsubscribeQuote(
                symbol,
                ChartDataUtil.periodCode(symbol, this.interval.value)
            )
        }
    }

    fun attachContext(context: Context) {

    }

    /**
     * Clears the old chart and starts loading, then takes the US or non-US path based on the
     * symbol. Results arrive later through the receiver or ChartDataCallback. The context
     * parameter is not read here.
     */
    fun requestChartData(context: Context, intervalCode: String?) {
        if (snackbar?.isShown == true) {
            snackbar?.dismiss()
        }
        // Hides the retry control; a network error on the non-US path shows it again.
        LiveDataRegistry.getInstance().getLiveData(LiveDataKeys.RETRY_VISIBLE).postValue(false)
        // Falls back to one-minute candles when no interval has been chosen.
        val currentInterval = this.interval.value ?: Interval.MIN_1
        val sym = symbolCode.value ?: ""

        loadingState.postValue(true)
        chartData.postValue(null)

        if (ChartDataUtil.isUsStock(sym)) {
            val period = getPeriodCode(currentInterval)
            val type = if (streaming) "STREAM_SNAP" else "SNAP"
            // Extended hours follow enabledFlag, but a pre- or post-market session forces them on.
            // For example, enabledFlag false with session PRE_MARKET gives ext = true.
            var ext = enabledFlag.value ?: false
            if (marketSession.value == Session.PRE_MARKET || marketSession.value == Session.POST_MARKET) {
                ext = true
            }
            // The container is built before subscribing so the receiver fills it. Intraday
            // intervals export times as "HH:mm", and all others export dates.
            val data = ChartDataContainer(sym, currentInterval, TimeZoneType.fromCode(sym))
            data.dateFormat = currentInterval.pattern
            data.exportDateFormat = if (currentInterval.isIntraday) "HH:mm" else "dd/MM/yyyy"

            val receiver = ChartDataReceiver(
                data, object : ChartDataReceiver.ChartDataListener {

                    // A null container is ignored, so loading stays true until a non-null update
                    // arrives.
                    override fun onChartUpdated(container: ChartDataContainer?) {
                        container?.let {
                            updatePriceFrom(it)
                            chartData.postValue(it)
                            messageLiveData.postValue(null)
                            loadingState.postValue(false)
                        }
                    }

                    // Every incoming transaction is accepted into the container.
                    override fun accepts(transaction: Transaction): Boolean {
                        return true
                    }
                })
            // In mode two the core subscribes once with the snapshot type. Otherwise it starts a
            // snapshot timer, which is given the mode-zero flag instead of the type. Both receive
            // whether the session is ALL.
            if (AppStateFlags.isModeTwo()) {
                CoreManager.getInstance().core.subscribeChartOnce(
                    UsFieldKeys.usFullChart,
                    receiver,
                    marketSource,
                    listOf(sym),
                    period,
                    400,
                    type,
                    marketSession.value == Session.ALL,
                    ext,
                    null
                )
            } else
                CoreManager.getInstance().core.startSnapshotTimer(
                    UsFieldKeys.usFullChart, receiver, marketSource,
                    listOf(sym),
                    period,
                    400,
                    marketSession.value == Session.ALL,
                    ext,
                    AppStateFlags.isModeZero(),
                    0
                )
        } else {

            // When streaming, a quote subscription for the same period code is opened alongside
            // the history request.
            if (streaming)
                QuoteHelper.requestQuote(
                    sym,
                    ChartDataUtil.periodCode(sym, currentInterval),
                    "0"
                )

            // Dropping queued maps here keeps updates from a previous symbol or interval off the
            // new chart.
            transactions.clear()
            val callback = ChartDataCallback(sym, currentInterval, this)
            // Ends loading and shows the retry control. The registry value is set directly rather
            // than posted.
            val errorListener = Response.ErrorListener { error ->
                loadingState.postValue(false)
                LiveDataRegistry.getInstance().getLiveData(LiveDataKeys.RETRY_VISIBLE).value = true
            }
            val period = ChartDataUtil.periodCode(sym, currentInterval)
            // Forex requests send an empty field list, and ChartDataCallback then parses forex
            // with only the four OHLC fields.
            val fields = if (ChartDataUtil.isForex(sym)) "" else "OPEN|HIGH|LOW|CLOSE|VOL"
            QuoteHelper.requestIntervalData(
                callback,
                errorListener,
                sym,
                period,
                fields,
                marketType,
                if (currentInterval.isIntraday) enabledFlag.value ?: false else false,
                400,
                marketSession.value
            )
        }

        // The previous job is cancelled first, so at most one request coroutine is kept.
        requestJob?.cancel()
        requestJob = CoroutineScope(Dispatchers.Default + exceptionHandler).launch {
        }

        messageLiveData.postValue("")
    }

    /**
     * Handles only history-type responses. It keeps the entry for the current symbol and, within
     * it, the list for the current interval's period code. It reuses chartData, or builds a
     * container when chartData is null. Each transaction is written into the default pair's chart,
     * the "default" data is replaced with converted values, the price is refreshed and the
     * container is posted.
     */
    private val chartDataCallback = object : ResponseCallback {
        override fun onResponse(response: ResponseWrapper?) {
            if (response != null&& ResponseWrapper.TYPE_HISTORY==response.type){
                val chartModel = this@ChartDataModel
                response.data?.let { map ->
                    Log.i("vicky","onReceivedData $map")
                    // Unchecked cast: the data is taken as symbol to (period code to list). Any
                    // other shape fails when entries are read.
                    map as Map<String, Map<String?, Any?>>
                    Log.i("vicky","onReceivedData1 chartModel:${chartModel.hashCode()}   dataModel: ${hashCode()}$map")
                    // If the map holds two symbols, only the one equal to symbolCode is processed.
                    map.filterKeys {
                        it == chartModel.symbolCode.value
                    }.forEach {
                        Log.i("vicky","onReceivedData2 ${it.key}   ${it.value.javaClass}  ${getPeriodCode(chartModel.interval.value)}" )
                        val interval = chartModel.interval.value
                        val key = it.key
                        val periodMap = it.value
                        Log.i("vicky","onReceivedData2--1 $periodMap" )
                        // A response without the current interval's period code changes nothing.
                        if(periodMap.containsKey(getPeriodCode(interval))){
                            val data = periodMap[getPeriodCode(interval)] as List<Transaction>
                            Log.i("vicky","onReceivedData3 ${data.size}  ${chartModel.chartData.value}" )
                            var container : ChartDataContainer? = null
                            if (chartModel.chartData.value == null) {
                                Log.i("vicky","onReceivedData4 创建新的chartData")
                                val data = ChartDataContainer(key, interval!!, TimeZoneType.fromCode(key))
                                data.dateFormat = interval.pattern
                                data.exportDateFormat = if(interval.isIntraday) "HH:mm" else "dd/MM/yyyy";
                                container = data
                            } else {
                                container = chartModel.chartData.value
                                Log.e("vicky","onReceivedData4 不需要创建新的 "+(container==null) )
                            }
                            container?.let{
                                Log.i("vicky","onReceivedData5 "+it.defaultDataPair)
                                // Values are written into the existing chart only when a default
                                // pair already exists.
                                it.defaultDataPair?.chartData?.let { chart->
                                    data.forEach { transaction ->
                                        Log.i("vicky", "update " )
                                        chart.putValues(
                                            transaction.periodStart,
                                            transaction.timestamp,
                                            transaction.open,
                                            transaction.high,
                                            transaction.low,
                                            transaction.close,
                                            transaction.volume
                                        )
                                    }
                                }
                                it.defaultDataPair
                                // The "default" entry is rebuilt from this batch alone, keyed by
                                // period start.
                                val internalData = InternalChartData(convertTransactions(data ))
                                it.addData("default", internalData)
                                chartModel.updatePriceFrom(it)
                                Log.e("vicky", "IDataModel: ${hashCode()} chartModel:${chartModel.hashCode()}    ${hashCode()}  设置  $it  ${it.defaultDataPair}  ")
                                chartModel.chartData.postValue(it)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns an empty map for a null list and skips null entries. Values are keyed by periodStart
     * in input order, and a repeated key keeps its first position but takes the later values. For
     * example, starts [100, 160, 100] give two entries, 100 then 160, with 100 holding the third
     * item's values.
     */
    private fun convertTransactions(data: List<Transaction?>?): LinkedHashMap<Long, OriginalChartValues> {
        val data = data ?: return LinkedHashMap()
        val map = LinkedHashMap<Long, OriginalChartValues>()
        // The format is used only for the log line.
        val valueFormat = interval.value?.getDateFormat(TimeZoneType.fromCode(AppHelper.primaryQuoteCode))
        data.forEach { deal ->
            deal?.let {
                Log.i("aaa", "timestamp:${valueFormat?.format(it.timestamp)}" +
                        "  ${it.timestamp}  " +
                        "displayTime: ${valueFormat?.format(it.displayTime)}" +
                        "  ${it.displayTime}" +
                        "  groupTime: ${valueFormat?.format(it.periodStart)}" +
                        "  ${it.periodStart}" +
                        "  ${it.periodStart}" +
                        "   transNum: ${it.transactionCount}"
                )
                val chartValues = OriginalChartValues(it.timestamp, it.open, it.high,
                    it.low, it.close, it.volume
                )
                map[it.periodStart] = chartValues

            }
        }
        return map;
    }

    /**
     * Parses the string rows returned by QuoteHelper for a non-US symbol and posts the chart,
     * display entries and loading state back to the owning model.
     */
    internal class ChartDataCallback(
        private val symbol: String,
        private val interval: Interval,
        private val model: ChartDataModel
    ) : QuoteResponseListener<List<String>>() {
        override fun handleData(result: List<String>) {
            val fields: List<PriceField>
            // Forex data has no volume column requested, so only OHLC fields are parsed; all other
            // symbols use every PriceField.
            if (ChartDataUtil.isForex(symbol)) {
                fields = listOf(PriceField.OPEN, PriceField.HIGH, PriceField.LOW, PriceField.CLOSE)
            } else {
                fields = PriceField.values().asList()
            }
            var chartData = StockChartParser.parseStockChart(
                symbol,
                interval,
                result,
                fields
            )
            model.updatePriceFrom(chartData)
            if (model.enabledFlag.value == true) {
                val list: List<DisplayEntry>?
                if (interval.isIntraday) {
                    val timeModel = TimeModel(930, 1200, 1300, 1600)
                    list = ChartRangeBuilder.buildIntervals(
                        chartData,
                        interval,
                        timeModel
                    )
                } else {
                    // Daily maps to three months, weekly to one year and monthly to five years.
                    // Any other non-intraday interval yields an empty list.
                    val rangeType: RangeType?
                    when (interval) {
                        Interval.DAY -> rangeType = RangeType.THREE_MONTHS
                        Interval.WEEK -> rangeType = RangeType.ONE_YEAR
                        Interval.MONTH -> rangeType = RangeType.FIVE_YEARS
                        else -> rangeType = null
                    }
                    list = rangeType?.let { ChartRangeBuilder.buildPeriodPoints(chartData, it) } ?: emptyList()
                }
                model.candleList.postValue(list)
            } else {
                model.candleList.postValue(emptyList())
                chartData?.exportDateFormat = if(interval.isIntraday) "HH:mm" else "dd/MM/yyyy";
            }
            // Replay runs only when parsing produced a chart and updates were queued. Each map is
            // applied in arrival order to the "default" data as realtime, and every result feeds
            // the next update. The queue is then cleared so no map is applied twice.
            if (chartData != null && model.transactions.isNotEmpty() ) {
                // The chart's selected time becomes CandleUpdater's last-update mark before the
                // replay.
                val number = chartData?.defaultDataPair?.chartData?.selectedTime
                if (number != null)
                    CandleUpdater.lastUpdate = number.toLong()
                model.transactions.forEach {
                    val transaction = it
                    val key = "default"
                    val symbol = symbol
                    val period = ChartDataUtil.periodCode(symbol, interval)!!
                    val validate = true
                    chartData = CandleUpdater.update(
                        chartData!!,
                        key,
                        symbol,
                        period,
                        transaction,
                        isRealtime = validate
                    )
                }
                model.transactions.clear()
            }

            // A null parse result is posted as is, so observers see no chart while loading still
            // ends.
            model.chartData.postValue(chartData)
            model.messageLiveData.postValue(null)
            model.loadingState.postValue(false)
        }
    }

    /**
     * Maps accumulate without deduplication until ChartDataCallback consumes them or a new non-US
     * request clears them.
     */
    fun addFieldMap(fieldMap: Map<String, Any>) {
        transactions.add(fieldMap)
    }

    /**
     * Posts NaN for non-stock markets, forex and US symbols. Otherwise it reads the last close of
     * the default pair and posts the spread for that symbol and price, falling back to the minimum
     * spread. A container with no last value posts nothing.
     */
    fun updatePriceFrom(chartContainer: ChartDataContainer?) {
        if (marketType != QuoteHelper.MarketType.Stock ||
            ChartDataUtil.isForex(symbolCode.value) ||
            ChartDataUtil.isUsStock(symbolCode.value)) {
            priceLiveData.postValue(Double.NaN)
        } else {
            chartContainer?.defaultDataPair
                ?.chartData?.lastValue
                ?.let { lastValue ->
                    // A NaN close is looked up as "null"
                    val price = lastValue.close.takeIf { !it.toDouble().isNaN() }

                    // The close is passed as text, so the lookup depends on its string form.
                    val spread = DataLoadScreen.getSpreadFor(symbolCode.value, price.toString())
                        ?: DataLoadScreen.getMinSpread()

                    // NaN is posted when neither the symbol lookup nor the minimum gives a spread.
                    priceLiveData.postValue(spread ?: Double.NaN)
                }
        }
    }

    /**
     * Returns true only when it switched the interval. A future whose field key ends in "2", or
     * whose second-to-last character is "1", sets selectedIndex to 0. A minute interval is then
     * moved to 60 minutes. For example, "AB13" matches through its '1' and "AB3" does not.
     */
    fun adjustFutureInterval(): Boolean {
        selectedIndex = -1
        if (marketType == QuoteHelper.MarketType.Future) {
            val symbol = QuoteHelper.toFieldKey(symbolCode.value)
            val condition = symbol?.let {
                it.endsWith("2") || it.substring(
                    it.length - 2,
                    it.length - 1
                ) == "1"
            }
            if (condition == true) {
                selectedIndex = 0
                if (interval.value?.isMinuteInterval == true) {
                    // Uses setValue, so this must run on the main thread.
                    interval.value = Interval.MIN_60
                    return true
                }
            }
        }
        return false
    }

    /**
     * Pre-market maps to US_PRE and post-market to US_POST. Any other session, including none,
     * maps to US_CORE.
     */
    val marketSource: MarketType
        get() {
            when (marketSession.value) {
                Session.PRE_MARKET -> return MarketType.US_PRE
                Session.POST_MARKET -> return MarketType.US_POST
                else -> {}
            }
            return MarketType.US_CORE
        }

    /**
     * Only the two jobs are cancelled here; core and quote subscriptions are ended only through
     * reloadChart.
     */
    override fun onCleared() {
        super.onCleared()
        requestJob?.cancel()
        backgroundJob?.cancel()
    }

    companion object
}
