/*
 * add builds the URL on the calling thread, then fetches it on a new named thread and passes the
 * parsed reply to the subscriber's owner along with the request's region. Nothing is delivered
 * when the fetch fails or the subscriber has no owner. buildUrl joins the host, the servlet path
 * and the query. chartReply turns CSV bars into one result row, and sortReply turns a sort
 * snapshot into a progress tracker, alone or beside the quote rows. The fields are public and read
 * when add runs, so they must be set before add is called.
 */
package request;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.chart2.Subscriber;
import app.chart3.BaseRequest;
import app.network.FilterSet;
import app.network.ProcessorConfig;
import app.network.ProgressTracker;
import app.network.Response2;
import app.network.ResultCounter;
import candle.CandleData;
import market.Market2;

/**
 * A one-off HTTP request of the core (HttpSubscriber.send): a chart servlet for one code, or, when
 * extended, a sorted-list snapshot. The reply is fetched on a worker thread and delivered to the
 * subscriber's owner: chart rows "time,open,high,low,close,volume" as one result row (label = code,
 * name = chart type, payload = the bars); a sort reply (status, time, field ids, then one CSV row per
 * code) as the sort progress, or, with combinedSort, as a map of the progress
 * ("onSortListReceived") and the codes' quote rows ("onQuoteDataReceived").
 */
public class ChartRequestInfo extends BaseRequest {
    public String servletPath;
    public String code;
    public String chartType;
    public Map<String, String> params;
    public Market2 region;
    public boolean streaming;
    /** Empty: the config's chart host. */
    public String serverUrl = "";
    public String market = "";
    /**
     * These are added to the query only for an extended request, after params, so a key found in
     * both takes this map's value.
     */
    public Map<String, String> extraParams = new HashMap<>();
    public boolean extended = false;
    /**
     * This is read only on the extended path, where it picks the map form of the sort reply over
     * the bare tracker.
     */
    public boolean combinedSort = false;
    /**
     * This supplies the chart host when serverUrl is empty. When it or its cache is null, the host
     * stays the empty serverUrl.
     */
    public ProcessorConfig config;

    public ChartRequestInfo(String servletPath, String code, String chartType, Map<String, String> params, Market2 region, boolean streaming) {
        super(null, 3, -1);
        this.servletPath = servletPath;
        this.code = code;
        this.chartType = chartType;
        this.params = params;
        this.region = region;
        this.streaming = streaming;
    }

    @Override
    public void add(final Subscriber subscriber) {
        // The URL is built before the thread starts, so it reflects the fields at this call even
        // if they change later.
        final String url = buildUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> lines = get(url);
                // A failed fetch gives null and nothing is delivered, so the owner gets no error
                // callback.
                if (lines != null && subscriber.owner != null) {
                    subscriber.owner.onData(extended ? sortReply(lines) : chartReply(lines), region, -1);
                }
            }
        }, "ChartRequestInfo").start();
    }

    /** A one-off request: nothing stays registered. */
    @Override
    public void remove(Subscriber subscriber) {
    }

    private String buildUrl() {
        // Example: with serverUrl "" and a cached chartUrl, that URL is the host; a non-empty
        // serverUrl is used as given. A null chartUrl becomes "" on the next line.
        String host = serverUrl.isEmpty() && config != null && config.getCache() != null ? config.getCache().urls.chartUrl : serverUrl;
        StringBuilder b = new StringBuilder(host == null ? "" : host).append(servletPath);
        // The LinkedHashMap copy keeps the params' order and leaves the caller's map untouched by
        // putAll.
        Map<String, String> query = new LinkedHashMap<>(params == null ? new HashMap<String, String>() : params);
        if (extended && extraParams != null) query.putAll(extraParams);
        for (Map.Entry<String, String> e : query.entrySet()) {
            // A null value drops the key entirely instead of sending "null".
            if (e.getValue() == null) continue;
            try {
                // The first pair gets '?' and later ones get '&', and a path that already holds
                // '?' only gets '&'. Example: path "/chart" with code=700 and type=D gives
                // "/chart?code=700&type=D".
                b.append(b.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException ignored) {
            }
        }
        return b.toString();
    }

    private List<ResultCounter> chartReply(List<String> lines) {
        List<CandleData> bars = new ArrayList<>();
        for (String line : lines) {
            String[] v = line.split(",");
            // Header and blank lines fail this test and are skipped: a row needs five columns and
            // a first column made only of digits.
            if (v.length < 5 || !v[0].trim().matches("\\d+")) continue;
            try {
                long time = Long.parseLong(v[0].trim());
                // The volume column is optional. A sixth column is parsed as a double and
                // truncated, so "1200.7" gives 1200, and without it the volume is 0.
                CandleData bar = new CandleData(time, null, time, Double.parseDouble(v[2]), v.length > 5 ? (long) Double.parseDouble(v[5]) : 0L,
                        0, Double.parseDouble(v[4]), Double.parseDouble(v[1]), Double.parseDouble(v[3]), null, 0, 0, 0);
                bars.add(bar);
            } catch (NumberFormatException e) {
                Log.w("ChartRequestInfo", "bad row: " + line);
            }
        }
        // The result is always one row marked completed, even when no bars were parsed.
        Response2 response = new Response2(bars);
        response.setName(chartType);
        response.setCode(code);
        response.setCompleted(true);
        ResultCounter row = new ResultCounter(null, response);
        row.setLabel(code);
        return new ArrayList<>(Arrays.asList(row));
    }

    private Object sortReply(List<String> lines) {
        List<String> codes = new ArrayList<>();
        List<ResultCounter> quotes = new ArrayList<>();
        // The third line holds the field ids. With three lines or fewer there are no code rows, so
        // the tracker gets an empty code list.
        String[] fids = lines.size() > 2 ? lines.get(2).split(",") : new String[0];
        for (String row : lines.size() > 3 ? lines.subList(3, lines.size()) : new ArrayList<String>()) {
            // Each row's first column is taken as its code, whatever the id line names it, and -1
            // keeps trailing empties so the columns stay in line.
            String[] v = row.split(",", -1);
            Map<String, Object> fields = new LinkedHashMap<>();
            for (int k = 0; k < fids.length && k < v.length; k++) fields.put(fids[k], v[k]);
            codes.add(v[0]);
            Response2 response = new Response2(fields);
            response.setCode(v[0]);
            ResultCounter counter = new ResultCounter(null, response);
            counter.setLabel(v[0]);
            quotes.add(counter);
        }
        ProgressTracker tracker = new ProgressTracker(-1);
        // The same codes fill the first two lists, the second as a copy, and the other two lists
        // start empty.
        tracker.advanceFilters(new FilterSet(codes, new ArrayList<>(codes), new ArrayList<String>(), new ArrayList<>()));
        tracker.setPending(new ArrayList<>(Arrays.asList(fids)));
        // Without combinedSort only the tracker is delivered, and the quote rows built above are
        // dropped.
        if (!combinedSort) return tracker;
        Map<String, Object> both = new HashMap<>();
        both.put("onSortListReceived", tracker);
        both.put("onQuoteDataReceived", quotes);
        return both;
    }

    private static List<String> get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connecting and for waiting on data; a timeout ends in the catch
            // below with a null result.
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            List<String> lines = new ArrayList<>();
            // The reply is decoded as UTF-8 and closed by try-with-resources, and each line loses
            // its line terminator.
            try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
                for (String l; (l = r.readLine()) != null; ) lines.add(l);
            }
            return lines;
        } catch (Exception e) {
            Log.e("ChartRequestInfo", url + ": " + e);
            return null;
        }
    }
}
