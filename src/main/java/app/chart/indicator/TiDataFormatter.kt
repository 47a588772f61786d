package app.chart.indicator

import chart.data.InternalChartData
import calc.IndicatorBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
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

object TiDataFormatter {
    private fun createCalculator(
        dataSize: InternalChartData,
        option: ZentaZo<*>,
    ): IndicatorBase<*, *> {
        // Picks the calculator from the option's runtime type; the same data and option are passed
        // to every constructor.
        return when (option) {
            is AtrZentaZo -> app.indicator.BollingerBands(
                dataSize,
                option,
            )
            is BollZentaZo ->
                app.indicator.ExponentialMovingAverage(
                    dataSize,
                    option,
                )
            is SMAZentaZo ->
                app.indicator.SimpleMovingAverage(
                    dataSize,
                    option,
                )
            is WMAZentaZo ->
                app.indicator.WeightedMovingAverage(
                    dataSize,
                    option,
                )
            is SARZentaZo ->
                app.indicator.ParabolicSar(
                    dataSize,
                    option,
                )
            is AdxConfig -> indicator.AdxIndicator(dataSize, option)
            is EmaZentaZo -> indicator.StochasticIndicator(dataSize, option)
            is EnvelopeZentaZo -> indicator.MacdIndicator(dataSize, option)
            is ObvConfig ->
                indicator.ObvIndicator(
                    dataSize,
                    option,
                )
            is RocConfig ->
                indicator.RocIndicator(
                    dataSize,
                    option,
                )
            is RsiConfig ->
                indicator.RsiIndicator(
                    dataSize,
                    option,
                )
            is STCFastZentaZo ->
                indicator.StochasticCalculator(
                    dataSize,
                    option,
                )
            is STCSlowZentaZo ->
                indicator.StochasticSignalCalculator(
                    dataSize,
                    option,
                )
            is VOLZentaZo ->
                indicator.SeriesCalculator(
                    dataSize,
                    option,
                )
            is WillPRZentaZo ->
                indicator.WilliamsRCalculator(
                    dataSize,
                    option,
                )
        }
    }

    private fun createTiData(
        dataSize: InternalChartData,
        option: ZentaZo<*>,
    ): TiDataMap<*>? {
        // A null result means the option produced no data, and the caller leaves it out.
        return createCalculator(
            dataSize,
            option,
        ).calculate()
    }

    // Calculates every option in parallel; options without a result are left out.
    suspend fun calculateTiData(
        dataSize: InternalChartData?,
        options: List<ZentaZo<*>>,
    ): HashMap<ZentaZo<*>, TiDataMap<*>> =
        coroutineScope {
            // Filled by child coroutines; each option writes only its own key.
            val tiData = hashMapOf<ZentaZo<*>, TiDataMap<*>>()
            // With no chart data nothing is launched and an empty map is returned.
            dataSize?.let { data ->
                launch {
                    // One child per option, so a slow indicator does not hold up the others; a
                    // failure in any child cancels the whole scope and is rethrown.
                    options.forEach { option ->
                        launch {
                            // The calculation runs on the Default dispatcher; the map write after
                            // it runs back in the launching coroutine's context.
                            withContext(Dispatchers.Default) {
                                createTiData(data, option)
                            }?.let {
                                synchronized(tiData) { tiData[option] = it }
                            }
                        }
                    }
                }.join()
            }
            // Returned only after every child has finished, because of the join and
            // coroutineScope.
            tiData
        }
}
