/*
 * Merges incoming candle updates into the chart series stored under one key of a
 * ChartDataContainer. update picks a path from the interval code. Intraday intervals go to
 * appendBars, which reads rows of string arrays and either adds new bars or folds rows into
 * existing bars by start time. Other intervals go to mergeDailyBar, which folds QuoteSnapshot
 * fields into a BarDataWriter and writes a single bar for the trade day. Both paths read and write
 * selectedTime, endTime and lastCumulativeVolume on the chart data, so each call depends on what
 * earlier calls stored there.
 */
package app.candles

import app.chart.indicator3.ChartDataUtil
import app.log.Logger
import chart.data.BarDataWriter
import chart.data.InternalChartData as ChartData
import chart.data.ChartDataContainer
import chart.data.OriginalChartValues as ChartItem
import chart.model.ChartInterval
import chart.model.TimeZoneType
import java.text.ParsePosition
import java.util.Date
import kotlin.math.max
import kotlin.math.min
import quote.data.QuoteSnapshot

object CandleUpdater {

    /**
     * Only appendBars reads this, for realtime rows whose end time is at or before it; none of the
     * code here assigns it, so it stays 0 unless something else sets it.
     */
    var lastUpdate = 0L

    @JvmStatic
    fun update(data: ChartDataContainer, key: String, code: String, intervalField: String, map: Map<String, Any?>, isRealtime: Boolean): ChartDataContainer {
        // An unknown code gives null from fromCode, and null is not true, so unknown intervals
        // take the daily path too.
        return if( ChartInterval.fromCode(intervalField)?.isIntraday == true ) appendBars(data, key, code, intervalField, map, isRealtime) else mergeDailyBar(data, key, code, intervalField, map)
    }

    private fun mergeDailyBar(data: ChartDataContainer, key: String, code: String, interval: String, candleData: Map<String, Any?>): ChartDataContainer {
        val chartInterval = ChartInterval.fromCode(interval)
        val chartDataPair = data.getDataPair(key)
        val chartData: ChartData? = chartDataPair?.chartData
        if( chartData != null ) {
            try {
                // The as? cast checks only that the value is a List, not what its elements are.
                // realItems is null when the entry is missing or when the container's code or
                // interval differs from the arguments; that case only re-adds chartData at the
                // else branch.
                val realItems: List<QuoteSnapshot>? = candleData[interval]
                    ?.let { it as? List<QuoteSnapshot> }
                    ?.takeIf { data.code == code && data.interval == chartInterval }

                if( realItems != null ) {
                    val timeZoneType = TimeZoneType.fromCode(code)

                    // With a null or empty trade day nothing is written and addData is not called.
                    val tradeDay = ChartDataUtil.tradeDayFor(code)
                        ?.takeIf { it.isNotEmpty() }

                    if (tradeDay != null) {
                        val realData: BarDataWriter = chartData.barDataWriter()

                        // Each non-zero field overwrites the writer, so the last non-zero value
                        // across the items wins; volume only ever grows. For example, closes of
                        // 100, 0 and 101 leave close at 101.
                        realItems.forEach { item ->
                            if( item.quantity != 0L ) realData.time = item.quantity
                            if( item.change != 0.0 ) realData.open = item.change
                            if( item.bid != 0.0 ) realData.high = item.bid
                            if( item.ask != 0.0 ) realData.low = item.ask
                            if( item.last != 0.0 ) realData.close = item.last
                            if( item.volume.toLong() > realData.volume.toLong() ) realData.volume = item.volume
                        }

                        // Parsing with a ParsePosition returns null on bad input instead of
                        // throwing.
                        val date: Date? = timeZoneType.getFormatter("yyyyMMdd").parse(tradeDay, ParsePosition(0))

                        if( date != null ) {
                            val truncator = chartInterval?.truncator(timeZoneType)
                            val lastItem: ChartItem? = chartData.lastValue

                            // 마지막 봉과 같은 구간인지 비교
                            if( lastItem != null && truncator?.truncate(date.time) == truncator?.truncate(lastItem.time) ) {
                                val realBaseVolume = realData.volume.toLong()
                                // lastCumulativeVolume holds the last cumulative volume
                                // applied. A positive volume that is no greater than that stored
                                // value means nothing new has arrived, so the bar is left as it
                                // is.
                                if( realBaseVolume > 0 && realBaseVolume <= chartData.lastCumulativeVolume ) {
                                    // 아직 새로운 값 아님
                                }
                                else {
                                    // On the first merge this seeds the stored volume with the
                                    // current cumulative volume, so the delta at realEndTime below
                                    // starts at zero.
                                    if( chartData.lastCumulativeVolume == 0L ) chartData.lastCumulativeVolume = realData.volume.toLong()

                                    var realOpen = realData.open.toDouble()
                                    val realHigh = realData.high.toDouble()
                                    val realLow = realData.low.toDouble()
                                    var realClose = realData.close.toDouble()

                                    if( realOpen != 0.0 || realHigh != 0.0 || realLow != 0.0 || realClose != 0.0 ) {
                                        // The existing bar's open is kept when it is non-zero.
                                        // High and low widen to include the new values, and close
                                        // falls back to the old close when no positive close
                                        // arrived.
                                        if( lastItem.open != 0.0 ) realOpen = lastItem.open.toDouble()
                                        val realHigh        = max( lastItem.high, realHigh )
                                        // A low that never arrived is 0, so min gives 0 here and
                                        // the all-non-zero check below skips the write.
                                        val realLow         = min( lastItem.low, realLow )
                                        realClose           = if( realClose > 0 ) realClose else lastItem.close.toDouble()
                                        // Adds the volume received since the last applied
                                        // cumulative value to the bar's volume. With a bar volume
                                        // of 5000, a cumulative volume of 1200 and a stored value
                                        // of 1000, this gives 5200. It fills the same putValues
                                        // slot that takes realVolume in the other branch.
                                        val realEndTime     = lastItem.volume + realData.volume.toLong() - chartData.lastCumulativeVolume

                                        if( realOpen != 0.0 && realHigh != 0.0 && realLow != 0.0 && realClose != 0.0 ) {
                                            // When the series already ends at this date, its map
                                            // entry is removed before putValues writes it again.
                                            if (chartData.timeList.lastOrNull()?.takeIf { it == date.time } != null) {
                                                chartData.chartDataMap.remove(date.time)
                                            }

                                            Logger.log("devTest_update_ss", "${tradeDay}, ${date}, ${realOpen}, ${realHigh}, ${realLow}, ${realClose}, ${realEndTime}")

                                            chartData.putValues(date.time,
                                                                date.time,
                                                                realOpen,
                                                                realHigh,
                                                                realLow,
                                                                realClose,
                                                                realEndTime)

                                            // 실제 거래량값 보관
                                            chartData.lastCumulativeVolume = realData.volume.toLong()
                                            chartData.selectedTime = date.time
                                        }

                                        // endTime and addData still run when the all-non-zero
                                        // check fails, as long as some OHLC value was non-zero.
                                        chartData.endTime = realData.time

                                        data.addData(key, chartData)
                                    }
                                }
                            }
                            else {
                                // A new period, or no last bar at all, writes the collected values
                                // directly with the full cumulative volume.
                                val realOpen = realData.open.toDouble()
                                val realHigh = realData.high.toDouble()
                                val realLow = realData.low.toDouble()
                                val realClose = realData.close.toDouble()
                                val realVolume = realData.volume.toLong()

                                if( realOpen != 0.0 && realHigh != 0.0 && realLow != 0.0 && realClose != 0.0 ) {
                                    Logger.log("devTest_update_ss", "${tradeDay}, ${date}, ${realOpen}, ${realHigh}, ${realLow}, ${realClose}, ${realVolume}")

                                    chartData.putValues(date.time,
                                                        date.time,
                                                        realOpen,
                                                        realHigh,
                                                        realLow,
                                                        realClose,
                                                        realVolume)

                                    // 실제 거래량값 보관
                                    chartData.lastCumulativeVolume = realData.volume.toLong()
                                    chartData.selectedTime = date.time
                                }

                                chartData.endTime = realData.time

                                data.addData(key, chartData)
                            }
                        }
                    }
                }
                else {
                    data.addData(key, chartData)
                }
            }
            catch ( t: Throwable ) {
                // 오류는 무시함
            }
        }
        // The same container is returned on every path, including after a caught error.
        return data
    }

    private fun appendBars(data: ChartDataContainer, key: String, code: String, interval: String, candleData: Map<String, Any?>, isRealtime: Boolean): ChartDataContainer {
        val chartInterval = ChartInterval.fromCode(interval)
        val chartDataPair = data.getDataPair(key)
        val chartData = chartDataPair?.chartData

        if( chartData != null ) {
            try {
                // Unlike the daily path, the stock code is not compared here, and an empty list is
                // rejected.
                val realItems = candleData[interval]
                    ?.let { it as? List<Map<String, Array<String>>> }
                    ?.takeIf { it.isNotEmpty() && data.interval == chartInterval}

                if( realItems != null ) {
                    // If both intervals are null, the takeIf above still passes and !! throws; the
                    // catch then ends the call without addData.
                    val chartHM = chartInterval!!.getDateFormat(data.timeZoneType)

                    // These values persist across rows. A row that hits an existing time with no
                    // stored value reuses the previous row's high, low, close and volume.
                    var lastClose = 0.0
                    var realHigh    = 0.0
                    var realLow     = 0.0
                    var realClose   = 0.0
                    var realVolume  = 0L

                    for( realItem in realItems ) {
                        for( entry in realItem.entries ) {
                            val realItem = entry.value
                            // Field 4 must split on '|' into exactly two parts, a start time and
                            // an end time; any other row is ignored.
                            val realDates = realItem[4].split("\\|".toRegex())
                            if( realDates.size == 2 ) {
                                val date    = chartHM.parse(realDates[0], ParsePosition(0))
                                val datePairTime = date?.time ?: 0L

                                val lastDate   = chartHM.parse(realDates[1], ParsePosition(0))
                                val lastDateTime = lastDate?.time ?: 0L

                                if( datePairTime != 0L
                                    && lastDateTime != 0L ) {
                                    // 선택된 시간 이전 데이터는 건너뜀
                                    if( chartData.selectedTime == null ) chartData.selectedTime = lastDateTime
                                    if( lastDateTime < chartData.selectedTime!! ) continue

                                    // A missing, blank or non-numeric field 5 becomes -1.
                                    val realEndTime     = realItem[5].takeIf { it.isNotEmpty() }?.toLongOrNull() ?: -1

                                    // Only values in [0, endTime) are skipped, so -1 always
                                    // passes. With endTime 500, a value of 300 is skipped and 500
                                    // is kept.
                                    if( realEndTime in 0 until chartData.endTime ) continue

                                    // Field 0 is the price and field 1 the volume; either one
                                    // becomes -1 when it cannot be parsed.
                                    var realOpen    = realItem[0].toDoubleOrNull() ?: -1.0
                                    var itemVolume  = realItem[1].toLongOrNull() ?: -1

                                    // 실제 데이터 처리
                                    if( chartData.timeList.contains(datePairTime) ) {
                                        val chartLastItem = chartData.getChartValue(datePairTime)
                                        if( chartLastItem == null ) {
                                            realOpen = lastClose
                                        }
                                        else {
                                            val lastOpen = chartLastItem.open.toDouble()
                                            // For an existing bar, the high and low widen with the
                                            // incoming price, the close becomes that price, and
                                            // the stored open is kept.
                                            realHigh     = max( chartLastItem.high.toDouble(), realOpen )
                                            realLow      = min( chartLastItem.low.toDouble(), realOpen )
                                            // For realtime rows ending at or before lastUpdate, no
                                            // volume is added. Otherwise a stored volume of 300
                                            // plus an item volume of 20 gives 320.
                                            itemVolume   = if( isRealtime ) if( lastDateTime <= lastUpdate ) 0L else itemVolume else itemVolume
                                            realClose    = realOpen
                                            realOpen     = lastOpen
                                            realVolume   = chartLastItem.volume + itemVolume
                                        }
                                    }
                                    else {
                                        // A time not yet in the series starts a flat bar from the
                                        // single price.
                                        realHigh    = realOpen
                                        realLow     = realOpen
                                        realClose   = realOpen
                                        realVolume  = itemVolume
                                    }

                                    // 1분봉은 실시간 차트 구성시 고려 안함
                                    if( chartInterval != ChartInterval.MIN_1 ) {
                                        // For intervals other than MIN_1, when the series' last
                                        // time is this bar's start, that stored value's time is
                                        // reset to the start before putValues.
                                        chartData.timeList.lastOrNull()?.takeIf { it == datePairTime }?.also {
                                            chartData.getChartValue(it)?.also { it0 ->
                                                it0.time = it
                                            }
                                        }
                                    }

                                    // The start time is the key; the end time goes in the second
                                    // argument.
                                    chartData.putValues(datePairTime,
                                                        lastDateTime,
                                                        realOpen,
                                                        realHigh,
                                                        realLow,
                                                        realClose,
                                                        realVolume)
                                    chartData.selectedTime = lastDateTime
                                    chartData.endTime = realEndTime

                                    // After a merge, realOpen holds the bar's stored open rather
                                    // than the incoming price, so that is what carries into
                                    // lastClose.
                                    lastClose = realOpen
                                }
                            }
                        }
                    }

                    // addData runs once after all rows. If a row throws, the earlier putValues
                    // writes stay in chartData, but this call is skipped.
                    data.addData(key, chartData)
                }
            }
            catch ( t: Throwable ) {
                // 오류는 무시함
            }
        }

        return data
    }
}
