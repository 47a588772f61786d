/*
 * Both the upload and the stream entry points go through respond. Respond turns a blank body into
 * null, calls convert otherwise, and labels the response from AppContext.fields. Convert either
 * hands the formatter every row as a list, or wraps each row in a RawEntry under the field id; a
 * single-value list result is then unwrapped to the value itself. Subclasses either pick a
 * formatter and a mode, or override convert.
 */
package app.quote3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.AppContext;
import app.model.RawEntries;
import app.model.RawEntry;
import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.network.SearchResult;
import app.trade.Parser;

/**
 * Base of the US feed's field parsers that AppContext names per field id: the request's method is the
 * field id, its body the field's raw value (a String, or a List of rows), the code the symbol. The
 * value goes through the quote formatter of the same field kind (the HK feed's QuoteFormatRegistry
 * formatter: a single value as one RawEntry, or the rows as a list when the formatter reads lines);
 * kinds without a formatter override convert. The response carries the field id as code and the
 * field's name (AppContext's label, e.g. "nominal", "transQueue", "minutebar") as name.
 */
public class QuoteFieldParser extends RequestDispatcher {

    /**
     * May be null, and then convert returns the body unchanged.
     */
    protected final Parser formatter;
    /**
     * True hands the formatter the list of row strings; false hands it a RawEntries built from
     * those rows.
     */
    protected final boolean lines;

    /**
     * With no formatter, the raw body comes back as it is.
     */
    public QuoteFieldParser() {
        this(null, false);
    }

    public QuoteFieldParser(Parser formatter, boolean lines) {
        this.formatter = formatter;
        this.lines = lines;
    }

    @Override
    public Response2 handleUpload(String code, HttpRequest request) {
        return respond(code, request);
    }

    @Override
    public Response2 handleStream(String code, HttpRequest request) {
        return respond(code, request);
    }

    private Response2 respond(String code, HttpRequest request) {
        Object body = request.getBody();
        // A blank value clears the field: the response carries null.
        Object value = body == null || body.toString().trim().isEmpty() ? null : convert(code, request.getMethod(), body);
        Response2 response = new Response2(value);
        response.setCode(request.getMethod());
        // An id missing from AppContext.fields falls back to the id itself as the name.
        SearchResult field = AppContext.fields.get(request.getMethod());
        response.setName(field != null ? field.getLabel() : request.getMethod());
        response.setFlagged(true);
        return response;
    }

    /** The parsed value of one field; without a formatter, the raw value. */
    protected Object convert(String code, String fieldId, Object body) {
        if (formatter == null) {
            return body;
        }
        if (lines) {
            return formatter.parse(code, fieldId, rows(body));
        }
        // Each row becomes one RawEntry under the field id. For example, "1#2" gives two entries,
        // both keyed by fieldId.
        RawEntries entries = new RawEntries();
        for (String value : rows(body)) {
            entries.getEntries().add(new RawEntry(fieldId, value));
        }
        Object result = formatter.parse(code, fieldId, entries);
        // AbstractParser collects into a list for ids MarketUtil.isIndexCode takes for index codes
        // (any id ending in 1 before the product list loads): one value comes back as itself.
        if (result instanceof List && entries.getEntries().size() == 1 && ((List<?>) result).size() == 1) {
            return ((List<?>) result).get(0);
        }
        return result;
    }

    /** A field derived from others (AppContext's sources: 324S1 from 324 and 38, OrderRatioAH from 318): their values, each under its own id, through the formatter. */
    public Object derive(String code, String fieldId, List<String> sources, List<String> values) {
        RawEntries entries = new RawEntries();
        // Sources and values are matched by index, so values must hold at least as many items as
        // sources.
        for (int i = 0; i < sources.size(); i++) entries.getEntries().add(new RawEntry(sources.get(i), values.get(i)));
        Object result = formatter.parse(code, fieldId, entries);
        // An empty list gives null, and otherwise the last item of the list is returned. For
        // example, [a, b] gives b.
        return result instanceof List ? (((List<?>) result).isEmpty() ? null : ((List<?>) result).get(((List<?>) result).size() - 1)) : result; // the value after the last source (a list for ids taken as index codes)
    }

    /** The body's rows: a List's items, or a String's "#"-separated parts (a one-part value stays whole). */
    protected static ArrayList<String> rows(Object body) {
        ArrayList<String> rows = new ArrayList<String>();
        if (body instanceof List) {
            for (Object o : (List<?>) body) {
                // Each item becomes a String through String.valueOf, so a null item becomes
                // "null".
                rows.add(String.valueOf(o));
            }
        } else {
            // "a#b" gives ["a","b"] and "abc" gives ["abc"]. String.split drops trailing empty
            // parts, so "a#" gives ["a"].
            rows.addAll(Arrays.asList(body.toString().split("#")));
        }
        return rows;
    }
}
