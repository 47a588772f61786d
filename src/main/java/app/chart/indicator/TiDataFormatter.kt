/*
 * Computes indicator line data for one chart data set from a list of configurations.
 * calculateTiData launches one coroutine per configuration. Each coroutine picks a calculator by
 * the configuration's type, runs it on Dispatchers.Default and stores any non-null result in a
 * shared map keyed by that configuration. The map is returned once every child has finished.
 */
package app.chart.indicator

import chart.data.InternalChartData
import calc.IndicatorBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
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

object TiDataFormatter {
    /**
     * Chooses the calculator by the config's runtime type, so an SMAConfig yields
     * SimpleMovingAverage; with no else branch, each new config type needs its own branch here.
     */
    private fun createCalculator(
        dataSize: InternalChartData,
        option: TiConfig<*>,
    ): IndicatorBase<*, *> {
        return when (option) {
            is BollingerConfig -> app.indicator.BollingerBands(
                dataSize,
                option,
            )
            is EmaConfig ->
                app.indicator.ExponentialMovingAverage(
                    dataSize,
                    option,
                )
            is SMAConfig ->
                app.indicator.SimpleMovingAverage(
                    dataSize,
                    option,
                )
            is WMAConfig ->
                app.indicator.WeightedMovingAverage(
                    dataSize,
                    option,
                )
            is SARConfig ->
                app.indicator.ParabolicSar(
                    dataSize,
                    option,
                )
            is AdxConfig -> indicator.AdxIndicator(dataSize, option)
            is KdjConfig -> indicator.StochasticIndicator(dataSize, option)
            is MacdConfig -> indicator.MacdIndicator(dataSize, option)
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
            is STCFastConfig ->
                indicator.StochasticCalculator(
                    dataSize,
                    option,
                )
            is STCSlowConfig ->
                indicator.StochasticSignalCalculator(
                    dataSize,
                    option,
                )
            is VOLConfig ->
                indicator.VolumeCalculator(
                    dataSize,
                    option,
                )
            is WillPRConfig ->
                indicator.WilliamsRCalculator(
                    dataSize,
                    option,
                )
        }
    }

    private fun createTiData(
        dataSize: InternalChartData,
        option: TiConfig<*>,
    ): TiDataMap<*>? {
        // A null result from calculate makes calculateTiData leave this option out.
        return createCalculator(
            dataSize,
            option,
        ).calculate()
    }

    // Calculates every option in parallel; options without a result are left out.
    suspend fun calculateTiData(
        dataSize: InternalChartData?,
        options: List<TiConfig<*>>,
    ): HashMap<TiConfig<*>, TiDataMap<*>> =
        coroutineScope {
            // Shared by all child coroutines; it is written only inside synchronized and read
            // after they finish.
            val tiData = hashMapOf<TiConfig<*>, TiDataMap<*>>()
            // With null chart data nothing is launched and an empty map is returned.
            dataSize?.let { data ->
                launch {
                    options.forEach { option ->
                        launch {
                            // Only the calculation runs on Dispatchers.Default; the write below
                            // happens back in the launched coroutine.
                            withContext(Dispatchers.Default) {
                                createTiData(data, option)
                            }?.let {
                                // HashMap is not thread-safe, so concurrent writes take a lock;
                                // equal options share one key, and the write that finishes last
                                // wins.
                                synchronized(tiData) { tiData[option] = it }
                            }
                        }
                    }
                }.join()
            }
            // join and coroutineScope wait for every child, so the map is complete here; if a
            // calculation throws, the scope is cancelled and the exception propagates.
            tiData
        }
}
