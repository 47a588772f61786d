/*
 * build walks the list row by row. It finds the code column from the field-id line and skips rows
 * without a code. Each kept row fills a QuoteStruct with every column converted by typed, and then
 * any derived field whose source fields are all in the list is overwritten. typed looks up the
 * field's parser in AppContext.fields and runs the raw text through handleUpload, falling back to
 * the raw text when there is no parser or no result. Rows come out in input order.
 */
package parser;

import app.config.AppContext;
import app.model2.DataGroup;
import app.model2.QuoteStruct;
import app.network.HttpRequest;
import app.network.SearchResult;
import app.quote3.QuoteFieldParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Turns the quote-list layout (line 0 the "1,1,1" header, line 1 the field ids, then one CSV row per
 * code, field "1" being the code) into a DataGroup of QuoteStructs keyed by field id; a field that
 * AppContext.fields names is typed by its parser (e.g. "37" turnover a Long, "36" a Double), but for the
 * minute-bar fields (I1..I60, "minutechart"): the feed sends ticks, which the charts read per code (ticks).
 */
public class DataGroupBuilder {

    public DataGroup build(List<String> data) {
        DataGroup group = new DataGroup();
        // With fewer than two lines there is no field-id line, so an empty group is returned,
        // never null.
        if (data == null || data.size() < 2) return group;
        String[] fids = data.get(1).split(",");
        int codeAt = 0;
        // The last "1" wins, and with no "1" the code is read from column 0. Example: ids "2,1,37"
        // give codeAt 1.
        for (int k = 0; k < fids.length; k++) if (fids[k].equals("1")) codeAt = k;
        for (int i = 2; i < data.size(); i++) {
            // The -1 limit keeps trailing empty columns, so "700,," splits into three values and
            // column positions stay in line with fids.
            String[] v = data.get(i).split(",", -1);
            if (v.length <= codeAt || v[codeAt].isEmpty()) continue;
            QuoteStruct q = new QuoteStruct(v[codeAt]);
            // Columns beyond the ids, and ids beyond a short row, are skipped rather than failing.
            for (int k = 0; k < fids.length && k < v.length; k++) q.getFieldMap().put(fids[k], typed(v[codeAt], fids[k], v[k]));
            for (String fid : fids) { // a field the list names with the fields it is derived from (324S1 from 324 and 38, OrderRatioAH from 318): from their values
                SearchResult field = AppContext.fields.get(fid);
                if (field == null || field.getMatches() == null || !(field.getOrigin() instanceof QuoteFieldParser) || !Arrays.asList(fids).containsAll(field.getMatches())) continue;
                List<String> values = new ArrayList<>();
                for (String from : field.getMatches()) values.add(v[Arrays.asList(fids).indexOf(from)]);
                // This runs after the plain columns, so a derived value replaces any raw value
                // stored under the same id.
                q.getFieldMap().put(fid, ((QuoteFieldParser) field.getOrigin()).derive(v[codeAt], fid, field.getMatches(), values));
            }
            group.addItem(q);
        }
        return group;
    }

    private static Object typed(String code, String fid, String raw) {
        SearchResult field = AppContext.fields.get(fid);
        if (field == null || field.getOrigin() == null) return raw;
        // An empty minute-bar column maps to null, not to an empty list.
        if ("minutechart".equals(field.getSummary())) return raw.isEmpty() ? null : ticks(code, raw);
        // The raw text is wrapped as a request whose method is the field id and whose body is the
        // text, which is the form handleUpload takes.
        HttpRequest request = new HttpRequest(fid);
        request.setMethod(fid);
        request.setBody(raw);
        app.network.Response2 parsed = field.getOrigin().handleUpload(code, request);
        return parsed == null ? raw : parsed.payload;
    }

    /** Ticks "price;volume;;;bar start|time;trade number" ("#" between them), one code -> columns map each, as CandleUpdater and ChartDataUtil.fillSeries read them. */
    private static List<Map<String, String[]>> ticks(String code, String raw) {
        List<Map<String, String[]>> ticks = new ArrayList<>();
        // Empty pieces, such as the one after a trailing "#", are dropped, while each tick keeps
        // its empty columns. Example: "10;200;;;0930|0931;5#" gives one map whose array has six
        // columns.
        for (String tick : raw.split("#")) if (!tick.isEmpty()) ticks.add(Collections.singletonMap(code, tick.split(";", -1)));
        return ticks;
    }
}
