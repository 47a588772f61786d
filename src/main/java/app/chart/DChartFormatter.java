/*
 * Splits a chart field into rows of string columns through one shared instance per class. parse
 * takes the field either as a List, whose elements each become one line, or as any other object
 * whose text is cut at '#'. source and code are not used.
 */
package app.chart;

import java.util.ArrayList;
import java.util.List;

import app.trade.Parser;

/**
 * The quote-format registry's D_ChartFormatter (day-chart fields such as Data4H/Data4A and the I10xS
 * day bars): splits each line of the field into its comma-separated columns, in the order the
 * field table lists the sources (volume or turnover, nominal, open, high, low). Blank lines are
 * dropped; a null or empty field gives null.
 */
public class DChartFormatter implements Parser {

    private static DChartFormatter instance;

    protected DChartFormatter() {
    }

    public static DChartFormatter getInstance() {
        // The instance is created on first use. This field belongs to DChartFormatter alone, since
        // each subclass keeps its own.
        if (instance == null) {
            instance = new DChartFormatter();
        }
        return instance;
    }

    @Override
    public Object parse(String source, String code, Object data) {
        List<String> lines = new ArrayList<String>();
        if (data instanceof List) {
            for (Object o : (List<?>) data) {
                lines.add(String.valueOf(o));
            }
        } else if (data != null) {
            for (String s : data.toString().split("#")) {
                lines.add(s);
            }
        }
        // Null or an empty List gives null here. An empty string still splits to one blank line,
        // so it returns an empty row list.
        if (lines.isEmpty()) {
            return null;
        }
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : lines) {
            if (!line.trim().equals("")) {
                // The line is not trimmed and split drops trailing empty columns, so "1, 2,,"
                // gives ["1", " 2"].
                rows.add(line.split(","));
            }
        }
        return rows;
    }
}
