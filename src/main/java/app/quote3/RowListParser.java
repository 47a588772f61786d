/*
 * Turns a field body into a table: each non-blank row that rows(body) gives is trimmed and split
 * on commas into one String[] of columns.
 */
package app.quote3;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of AppContext's table-valued fields (hot sectors, quota, money flow, short sell): the rows
 * ("#"-separated or the body's list items) split into their comma-separated columns; blank rows are
 * dropped.
 */
public class RowListParser extends QuoteFieldParser {

    @Override
    protected Object convert(String code, String fieldId, Object body) {
        List<String[]> table = new ArrayList<String[]>();
        for (String row : rows(body)) {
            if (!row.trim().isEmpty()) {
                // The -1 limit keeps trailing empty columns, so "a,b," gives three columns, not
                // two, and column positions stay fixed.
                table.add(row.trim().split(",", -1));
            }
        }
        return table;
    }
}
