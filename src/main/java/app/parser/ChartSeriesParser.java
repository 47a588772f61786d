/*
 * Converts text lines into a SeriesMap of SeriesPoint objects, keyed by each point's parsed value,
 * through a lazily created shared instance.
 */
package app.parser;

import java.util.ArrayList;
import java.util.List;

import app.trade.Parser;
import chartdata.SeriesMap;
import chartdata.SeriesPoint;

public class ChartSeriesParser implements Parser {

    private static ChartSeriesParser instance;

    private ChartSeriesParser() {

    }

    public static ChartSeriesParser getInstance() {
        if (instance == null) {
            instance = new ChartSeriesParser();
        }
        return instance;
    }

    @Override
    public Object parse(String market, String code, Object origin) {
        List<String> chartDataStrings = (ArrayList<String>) origin;

        // Null or empty input gives null rather than an empty map.
        if (chartDataStrings == null || chartDataStrings.size() == 0) {
            return null;
        }

        SeriesMap sm = new SeriesMap();

        for (int i = 0; i < chartDataStrings.size(); i++) {
            SeriesPoint sp = new SeriesPoint();
            String[] args = chartDataStrings.get(i).split(",");

            String sname = args[0];
            // A line with no comma is skipped. Any other line needs four fields, with value, first
            // and second read from positions 1 to 3; "s,12.5,3,7" stores a point with value 12.5,
            // first 3 and second 7 under key 12.5.
            if (args.length > 1) {
                Double value = Double.valueOf(args[1]); // value
                Long first = Long.valueOf(args[2]);
                Long second = Long.valueOf(args[3]);

                sp.setFirst(first);
                sp.setSecond(second);
                sp.setValue(value);

                sm.put(value, sp);
            }
        }
        return sm;
    }
}
