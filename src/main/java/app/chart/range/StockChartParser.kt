/*
 * Turns comma-separated chart rows into a ChartDataContainer of bars keyed by time, and turns core
 * rows or ready-made bars into the CandleData list the chart receivers read. parseStockChart
 * resolves the code's time zone and the interval's date format, reads each row's time, reads each
 * field by its position in the fields list, and keeps the bars in arrival order. The last row's
 * time becomes the selected time. toCandles sends string rows through parseStockChart with every
 * PriceField in the order values() gives, then maps the stored bars back out.
 */
package app.chart.range

import candle.CandleData
import chart.data.ChartDataContainer
import chart.data.InternalChartData
import chart.data.OriginalChartValues
import chart.model.ChartInterval
import chart.model.TimeZoneType
import java.text.ParsePosition

/**
 * Reads the chart server's rows (as ChartDataUtil.buildSeriesData does): "time,v1,v2,..." where
 * the time is epoch milliseconds (13 digits) or the interval's date pattern (yyyyMMddHHmm intraday,
 * yyyyMMdd otherwise) in the code's time zone, and the values follow the order of the fields asked
 * for ("OPEN|HIGH|LOW|CLOSE|VOL"). Rows that don't start with such a time (the status and header
 * lines) are skipped; a missing open, high or low is the close, a missing volume 0.
 */
object StockChartParser {

    @JvmStatic
    fun parseStockChart(code: String, interval: ChartInterval, rows: List<String>?, fields: List<PriceField>): ChartDataContainer? {
        val timeZoneType = TimeZoneType.fromCode(code)
        val format = interval.getDateFormat(timeZoneType)
        // LinkedHashMap keeps bars in arrival order, so keys.last() below is the time of the last
        // parsed row; a repeated time overwrites the earlier bar but keeps that bar's place.
        val bars = LinkedHashMap<Long, OriginalChartValues>()
        for (row in rows ?: emptyList()) {
            // split always returns at least one element, so parts[0] exists even for an empty row,
            // which then matches neither time pattern and is skipped.
            val parts = row.split(",").map { it.trim() }
            val key = parts[0]
            val time = when {
                key.matches(Regex("\\d{13}")) -> key.toLong()
                // A digit-only key as long as the pattern, such as an 8-digit key for an
                // 8-character pattern, is parsed from position 0; a parse failure gives null and
                // skips the row.
                key.matches(Regex("\\d+")) && key.length == interval.pattern.length ->
                    format.parse(key, ParsePosition(0))?.time ?: continue
                else -> continue
            }
            // Finds a field by its index in fields, plus one for the time column; a field not
            // asked for, a short row or a non-numeric cell gives null. With
            // OPEN,HIGH,LOW,CLOSE,VOL, CLOSE is index 3 and is read from parts[4].
            fun value(field: PriceField): Double? =
                fields.indexOf(field).takeIf { it >= 0 }?.let { parts.getOrNull(it + 1)?.toDoubleOrNull() }
            // A row without a usable close is dropped, because the other prices fall back to the
            // close.
            val close = value(PriceField.CLOSE) ?: continue
            // Volume is truncated by toLong, so 1234.9 is stored as 1234.
            bars[time] = OriginalChartValues(time, value(PriceField.OPEN) ?: close, value(PriceField.HIGH) ?: close,
                value(PriceField.LOW) ?: close, close, value(PriceField.VOLUME)?.toLong() ?: 0L)
        }
        // Null rows, or rows that never parse, give null rather than an empty container.
        if (bars.isEmpty()) return null
        val container = ChartDataContainer(code, interval, timeZoneType)
        container.dateFormat = interval.pattern
        val chartData = InternalChartData(bars)
        chartData.selectedTime = bars.keys.last()
        container.addData("default", chartData)
        return container
    }

    /**
     * The market core's chart rows (QuoteSubscriptionManager delivers them as "time,open,high,low,close,volume"
     * strings) as the CandleData bars the chart receivers read; a list of bars is returned as it is.
     */
    @JvmStatic
    fun toCandles(code: String, interval: ChartInterval, rows: List<*>?): List<CandleData>? {
        // A null list, or one without any String element (for example bars already built), is
        // returned unchanged through an unchecked cast; a list with at least one String has every
        // element turned to text and parsed.
        @Suppress("UNCHECKED_CAST")
        if (rows == null || rows.none { it is String }) return rows as List<CandleData>?
        val bars = parseStockChart(code, interval, rows.map { it.toString() }, PriceField.values().asList())
            ?.defaultDataPair?.chartData?.chartDataMap?.values ?: return emptyList()
        // Both time arguments get the bar time, and the unused slots get null or 0.0; the
        // arguments go in the order of CandleData's constructor.
        return bars.map { CandleData(it.time, it.time, null, it.high, it.volume, 0.0, it.close, it.open, it.low, null, 0.0, 0.0, 0.0) }
    }
}
