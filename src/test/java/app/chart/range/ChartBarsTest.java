/*
 * Exercises StockChartParser, ChartRangeBuilder and CandleUpdater on a five-minute intraday sample
 * and on a daily series. ROWS is a server reply as text rows: two leading fields, a column header,
 * and then one line per bar holding yyyyMMddHHmm, open, high, low, close and volume. The first
 * test places the parsed bars on slots built from a TimeModel and collects the visible marks for a
 * three-month range. The second pushes tick records through CandleUpdater.update and watches the
 * last bar change or a new bar open.
 */
package app.chart.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.candles.CandleUpdater;
import app.chart.range.ChartRangeBuilder.Companion.RangeType;
import app.chart.layout.TimeModel;
import chart.data.ChartDataContainer;
import chart.data.InternalChartData;
import chart.model.ChartInterval;
import chart.model.DisplayEntry;

/** The full chart's bars: server rows to bars on the session time line, and streamed ticks on the last bar. */
@RunWith(RobolectricTestRunner.class)
public class ChartBarsTest {
    static final List<String> ROWS = Arrays.asList("0", "20240531150000", "OPEN,HIGH,LOW,CLOSE,VOL",
            "202405310930,380.0,381.0,379.5,380.5,1000", "202405310935,380.5,382.0,380.0,381.5,2000",
            "202405311555,383.0,384.0,382.5,383.5,500");

    static ChartDataContainer intraday() {
        // Every PriceField is requested, so open, high, low, close and volume are all read.
        return StockChartParser.parseStockChart("00700", ChartInterval.MIN_5, ROWS, Arrays.asList(PriceField.values()));
    }

    @Test
    public void serverRowsBecomeBarsOnTheSessionTimeLine() {
        ChartDataContainer c = intraday();
        InternalChartData bars = c.getDefaultDataPair().getChartData();
        assertEquals(3, bars.getSize());
        assertEquals(383.5, bars.getLastValue().getClose(), 0);
        // TimeModel(930, 1200, 1300, 1600) gives sessions of 09:30–12:00 and 13:00–16:00. Those
        // are 150 and 180 minutes, which make 30 and 36 five-minute slots.
        List<DisplayEntry> slots = ChartRangeBuilder.buildIntervals(c, ChartInterval.MIN_5, new TimeModel(930, 1200, 1300, 1600));
        assertEquals(30 + 36, slots.size());
        int onSlots = 0;
        // Counts slots that have a bar; all three bars, including 15:55, fall inside the sessions.
        for (DisplayEntry e : slots) if (bars.getChartValue(e.getTime()) != null) onSlots++;
        assertEquals(3, onSlots);

        List<String> days = new ArrayList<>();
        // Days 1 to 28 of months 1 to 7 make 196 rows. They sort into date order because the
        // yyyyMMdd prefix also sorts correctly as text.
        for (int d = 1; d <= 28; d++) for (int m = 1; m <= 7; m++) days.add(String.format("2023%02d%02d,10,11,9,10.5,100", m, d));
        Collections.sort(days);
        ChartDataContainer daily = StockChartParser.parseStockChart("00700", ChartInterval.DAY, days, Arrays.asList(PriceField.values()));
        DateFormat f = ChartInterval.DAY.getDateFormat(daily.getTimeZoneType());
        List<String> marks = new ArrayList<>();
        for (DisplayEntry e : ChartRangeBuilder.buildPeriodPoints(daily, RangeType.THREE_MONTHS))
            if (e.isVisible()) marks.add(f.format(e.getTime()));
        // Only the first days of April and July are visible marks; the range's first month,
        // January, gets none.
        assertEquals(Arrays.asList("20230401", "20230701"), marks);
    }

    @Test
    public void streamedTicksMoveTheLastBarAndOpenTheNext() {
        ChartDataContainer c = intraday();
        InternalChartData bars = c.getDefaultDataPair().getChartData();
        // CandleUpdater's last update is seeded with the last bar's time before any tick arrives.
        CandleUpdater.INSTANCE.setLastUpdate(bars.getSelectedTime());
        CandleUpdater.update(c, "default", "00700", "I5", tick("385.0", "300", "202405311555|202405311557", "7"), true);
        assertEquals(385.0, bars.getLastValue().getHigh(), 0);
        assertEquals(385.0, bars.getLastValue().getClose(), 0);
        // Volume 800 is the bar's 500 plus the tick's 300, and the tick's 385.0 becomes both high
        // and close.
        assertEquals(800, bars.getLastValue().getVolume());
        // a tick older than the last applied one is skipped
        CandleUpdater.update(c, "default", "00700", "I5", tick("370.0", "50", "202405311555|202405311556", "8"), true);
        // Low stays at the bar's 382.5, because the 370.0 tick was not applied.
        assertEquals(382.5, bars.getLastValue().getLow(), 0);
        CandleUpdater.update(c, "default", "00700", "I5", tick("386.0", "100", "202405311600|202405311600", "9"), true);
        // A 16:00 tick lies past the 15:55 bar, so a fourth bar opens at the tick price.
        assertEquals(4, bars.getSize());
        assertEquals(386.0, bars.getLastValue().getOpen(), 0);
    }

    static Map<String, Object> tick(String price, String volume, String times, String end) {
        Map<String, Object> record = new HashMap<>();
        // Maps interval key I5 to one entry mapping the code to six strings: price, volume, two
        // empty fields, a pipe-joined pair of times, and a last field the tests raise as 7, 8, 9.
        record.put("I5", Collections.singletonList(Collections.singletonMap("00700", new String[]{price, volume, "", "", times, end})));
        return record;
    }
}
