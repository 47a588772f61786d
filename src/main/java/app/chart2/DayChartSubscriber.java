/*
 * Turns a day or period chart subscription into an HTTP request and reshapes the bars that come
 * back. prepare reads the first stock code, builds the query parameters, picks a servlet, hands
 * all of it to the owned HttpSubscriber and sends. Replies return through receiveList, or through
 * dispatch, and both end in process. process derives a period string from the content name, folds
 * each row's candles through buildDayBars and passes the results downstream. setConfig must run
 * before prepare, which reads the owner's cache.
 */
package app.chart2;

import android.util.Log;

import candle.CandleData;

import market.Market2;

import app.network.ProcessorConfig;
import app.network.Response2;
import app.network.ResultCounter;

import market.util.CodeKeys;
import market.util.MarketUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class DayChartSubscriber extends ChartRequest implements DataListener {

    public String tag = "DayChartSubscriber";
    public DataListener downstream;
    public HttpSubscriber httpSubscriber;
    /**
     * The content name, with _PRE and _POST removed, must match this pattern in full before any
     * period string is derived.
     */
    public Pattern periodPattern;
    /**
     * Deletes every run of the letters I, N, S and F, so "I100SH" becomes "100H".
     */
    public Pattern stripPattern;

    public DayChartSubscriber(String id) {
        super(id);
        // The helper reports back to this object, so its responses re-enter through receiveList.
        this.httpSubscriber = new HttpSubscriber("HttpSubscriber@" + id);
        this.httpSubscriber.setListener(this);
        this.periodPattern = Pattern.compile("I(\\d+)N?.*[SH]|.*SH$");
        this.stripPattern = Pattern.compile("[INSF]*");
    }

    @Override
    public void receiveList(List<ResultCounter> data, Market2 env, int counter) {
        this.process(data, env, counter);
    }

    @Override
    public void dispatch(Object data, Market2 env) {
        // Single messages carry no counter, so -1 is passed on to the downstream listener.
        this.process(data, env, -1);
    }

    @Override
    public void process(Object data, Market2 env, int counter) {

        List<String> labels = this.keys;
        List<String> contents = this.values;

        // When grouped, labels and content names are taken from the delivered ResultCounter rows
        // instead of the stored keys and values.
        if (this.grouped) {
            labels = ((List<?>) data).stream()
                    .map(val -> ((ResultCounter) val).getLabel())
                    .collect(Collectors.toList());
            contents = ((List<?>) data).stream()
                    .map(val -> ((ResultCounter) val).getResponse().getName())
                    .collect(Collectors.toList());
        }

        // Without labels or contents the message is dropped. Only the first label and first
        // content are used for every row below.
        if (labels == null || contents == null) {
            return;
        }

        String code = labels.get(0);
        String content = contents.get(0);

        String contentClean = (content.replaceAll("_PRE", "").replaceAll("_POST", ""));
        String periodInputs;
        // Example: "I100SH_PRE" cleans to "I100SH", which matches, and strips to "100H". A
        // non-matching name gives an empty string, and buildDayBars then returns no bars.
        if (this.periodPattern.matcher(contentClean).matches()) {
            periodInputs = this.stripPattern.matcher(contentClean).replaceAll("");
        } else {
            periodInputs = "";
            Log.e(this.tag, "no matching period");
        }

        // collect chart data
        if (!(data instanceof List))
            return;
        List<ResultCounter> resultRows = (List<ResultCounter>) data;
        List<ResultCounter> results = new ArrayList<>();
        for (ResultCounter row : resultRows) {
            Response2 response = row.getResponse();
            boolean completed = response.isCompleted();
            long timestamp = response.getTimestamp();
            List<CandleData> e = ((List<CandleData>) response.getPayload());

            // a response without payload stops the processing
            if (e == null) {
                // Rows already forwarded stay delivered, and the remaining rows are skipped.
                return;
            }

            // parse
            try {
                // A SNAP request stops the whole message at the first response with a positive
                // timestamp. requestType must be non-null.
                if (this.requestType.equals("SNAP") && response.getTimestamp() > 0) {
                    return;
                }
                List<CandleData> groups = this.buildDayBars(code, e, periodInputs, completed, env);
                // The new row keeps the source row's priority, completion flag and timestamp. Its
                // label and names come from the first label and content, and its flagged bit is
                // cleared.
                ResultCounter result = new ResultCounter(null, new Response2(groups));
                result.priority = row.priority;
                result.setLabel(code);
                result.getResponse().setName(content);
                result.getResponse().setContentType(content);
                result.getResponse().setPayload(groups);
                result.getResponse().setCompleted(completed);
                result.getResponse().setTimestamp(timestamp);
                result.getResponse().setFlagged(false);
                results.add(result);
                // The list grows by one entry per row and is handed over after each row. With
                // three rows, the listener sees lists of one, two and three results under the same
                // counter.
                if (this.downstream != null) {
                    this.downstream.receiveList(results, env, counter);
                }
            } catch (Exception e1) {
                // A failure skips only this row; the loop continues.
                Log.e(this.tag, "*** day chart error: " + e1.getMessage());
            }
        }
    }

    @Override
    public void setConfig(ProcessorConfig owner) {
        // The helper shares this config, and send reads its URL.
        this.owner = owner;
        this.httpSubscriber.setConfig(owner);
    }

    @Override
    public void prepare() {

        // At least one stock code is required. fullPeriodCode becomes the minType parameter, while
        // periodCode becomes the helper's chartType.
        String code = this.stockCodes.get(0);
        int codeType = CodeKeys.getCodeType(code);
        String fullPeriodCode = MarketUtils.getPeriodCode(codeType, this.interval, true, this.session);
        String periodCode = MarketUtils.getPeriodCode(codeType, this.interval, false, this.session);

        boolean isAh = CodeKeys.isAhCode(code);

        String marketName = this.owner.getCache().market;
        // Fills the same keys as ChartQueryParams. Here minType is the full period code and the
        // market name comes from the owner's cache.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("code", CodeKeys.toRequestCode(code));
            put("minType", fullPeriodCode);
            put("isToday", DayChartSubscriber.this.isToday() ? "1" : "0");
            put("dataType", DayChartSubscriber.this.isToday() ? "today" : "hist_today");
            put("AH", !isAh ? "0" : "1");
            put("market", marketName);
            put("isDelay", DayChartSubscriber.this.isDelayed() ? "y" : "n");
        }};
        // A limit of zero sends no limit parameter.
        if (this.limit != 0) {
            params.put("limit", String.valueOf(this.limit));
        }

        // US
        if (marketName.contains("US")) {
            // For US markets, 1I to 30I keep today or hist_today. 60I, 1D, 1W and 1M send hist
            // instead of hist_today when today is not set. Other intervals keep the default.
            if (this.interval.equals("1I") ||
                    this.interval.equals("5I") ||
                    this.interval.equals("15I") ||
                    this.interval.equals("30I")) {
                if (this.today) {
                    params.put("dataType", "today");
                } else {
                    params.put("dataType", "hist_today");
                }
            } else if (this.interval.equals("60I")||
                    this.interval.equals("1D") ||
                    this.interval.equals("1W") ||
                    this.interval.equals("1M")) {
                if (this.today) {
                    params.put("dataType", "today");
                } else {
                    params.put("dataType", "hist");
                }
            }

            // session
            if (this.coreSession) {
                params.put("session", "core");
            } else {
                params.put("session", this.session);
            }
        }

        // type
        boolean isForex = false;
        String servlet = "";
        Log.i(this.tag, "codeGenericType: " + codeType);
        // An unrecognised code type leaves the servlet path empty, and the request is still sent.
        switch (codeType) {
            case 0:
                // stock
                servlet = "/HttpServer/TransServer/servlet/SecServlet";
                break;
            case 1:
                // futures
                servlet = "/HttpServer/TransServer/servlet/FutServlet";
                break;
            case 2:
                // index
                servlet = "/HttpServer/TransServer/servlet/IndexServlet";
                break;
            case 8:
                // forex
                isForex = true;
                servlet = "/HttpServer/TransServer/servlet/ForexServlet";
                break;
            default:
                Log.w(this.tag, "unknown security type");
                break;
        }

        if (isForex) {
            params.put("isForex", "y");
        }

        // prepare http
        this.httpSubscriber.servletPath = servlet;
        this.httpSubscriber.chartType = periodCode;
        this.httpSubscriber.params = params;
        // Any other request type leaves the realtime and snapshot flags unchanged.
        if (this.requestType.equals("STREAM_SNAP")) {
            this.realtime = false;
        } else if (this.requestType.equals("SNAP")) {
            this.snapshot = true;
        }

        // Grouped requests put the helper into streaming mode with a fixed server URL and the
        // code, so replies arrive as row lists. Otherwise the parent prepare runs.
        if (this.grouped) {
            this.grouped = true;
            this.httpSubscriber.streaming = true;
            this.httpSubscriber.serverUrl = "https://quotes.example";
            this.httpSubscriber.code = code;
            this.httpSubscriber.setListener(this);
        } else {
            super.prepare();
        }

        this.httpSubscriber.send();
    }

    @Override
    public void setDownstream(DataListener owner) {
        this.downstream = owner;
    }

    /**
     * Returns an empty list when p is empty. Otherwise each bar is merged by its ts value: a
     * matching entry is updated in place, or a new entry is built and inserted.
     */
    public List<CandleData> buildDayBars(String code, List<CandleData> bars, String p, boolean rt, Market2 env) {

        List<CandleData> results;
        if (p.isEmpty()) {
            results = new ArrayList<>();
        } else {
            results = new ArrayList<>();
            for (CandleData bar : bars) {
                Long time = bar.getTime();
                double o = bar.getOpen();
                double l = bar.getLow();
                Long ts = null;

                // Only "100" to "105", with or without a trailing H, get a ts read back from a
                // calendar set to the bar's time in the market's zone. For any other p, ts stays
                // null.
                if (Arrays.asList("100", "101", "102", "103", "104", "105").contains(p) ||
                        Arrays.asList("100H", "101H", "102H", "103H", "104H", "105H").contains(p)) {
                    Calendar cal = Calendar.getInstance();
                    TimeZone tz = TimeZone.getTimeZone(MarketUtils.getZoneId(env));
                    cal.setTimeZone(tz);
                    cal.setTimeInMillis(time);
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int date = cal.get(Calendar.DATE);
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DATE, date);
                    ts = cal.getTimeInMillis();
                }

                CandleData tr = MarketUtils.findByTimestamp(results, ts);
                if (tr != null) {
                    // If the stored entry already has a nonzero previous close, its close takes
                    // the new bar's open. Otherwise, a nonzero previous close from the bar is
                    // copied along with the bar's close.
                    if (tr.getPreviousClose() != null && tr.getPreviousClose() != 0) {
                        tr.setClose(o);
                        tr.setOpen(bar.getOpen());
                    } else {
                        if (bar.getPreviousClose() != null && bar.getPreviousClose() != 0) {
                            tr.setClose(bar.getClose());
                            tr.setPreviousClose(bar.getPreviousClose());
                        }
                    }
                    // The latest bar for a ts overwrites the times, high, low, volume and the
                    // remaining values.
                    tr.setTime(bar.getTime());
                    tr.setDayTime(ts);
                    tr.setEndTime(bar.getTime());
                    tr.setHigh(bar.getHigh());
                    tr.setVolume(bar.getVolume());
                    tr.setTurnover(bar.getTurnover());
                    tr.setLow(bar.getLow());
                    tr.setChange(bar.getChange());
                    tr.setChangePercent(bar.getChangePercent());
                    tr.setAverage(bar.getAverage());
                } else {
                    tr = new CandleData(
                            bar.getTime(),
                            ts,
                            bar.getTime(),
                            bar.getHigh(),
                            bar.getVolume(),
                            bar.getTurnover(),
                            bar.getClose(),
                            o,
                            l,
                            (double) 0,
                            bar.getChange(),
                            bar.getChangePercent(),
                            bar.getAverage());
                    if (bar.getPreviousClose() != null && bar.getPreviousClose() != 0) {
                        tr.setPreviousClose(bar.getPreviousClose());
                    }

                    // insert
                    if (results.size() == 0) {
                        results.add(tr);

                    } else if (ts > results.get(results.size() - 1).getDayTime()) {
                        results.add(tr);

                    } else if (ts < results.get(0).getDayTime()) {
                        results.add(0, tr);

                    } else {
                        Log.w(this.tag, "insertion error");
                    }
                }
            }
        }

        return results;
    }

}
