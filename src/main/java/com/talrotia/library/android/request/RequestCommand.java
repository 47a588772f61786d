package com.talrotia.library.android.request;

import com.android.volley.VolleyError;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.log.Logger;
import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;
import app.resources.StringIds;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.LiveDataLoader;
import com.talrotia.library.android.util.RequestUtils;
import com.talrotia.library.android.util.StartupManager;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import market.MarketType;

import app.event.ResponseWrapper;

import net.torranor.ResponseCallback;

import connection.ConnectionHelper;

import parser.DataGroupBuilder;

import app.model2.DataGroup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class RequestCommand {
    public static String contentType = "content";
    public static String contentDlType = "content_dl";
    /** Path segments of the Shanghai and Shenzhen quote servers in the list URLs (the A-share pages fill them in). */
    public static String shMarketParam = "content_sh";
    public static String szMarketParam = "content_sz";
    public static String undefinedType = "UNDEFINE";
    /**
     * The refresh and bitmap methods append groupID directly after the encoded code, so a groupID
     * value needs a leading separator such as this one's '&' to form its own query parameter.
     */
    public static String groupIdParam = "&groupID";


    /**
     * Removes one trailing comma and then URL-encodes with UTF-8. For example, "600000,000001,"
     * becomes "600000,000001" and then "600000%2C000001", because the encoder escapes commas.
     */
    public static String encodeUrlParam(String code) {
        // Only one comma is stripped, so "A,," keeps one comma and is sent as "A%2C".
        if (!TextUtils.isEmpty(code) && code.endsWith(",")) {
            code = code.substring(0, code.length() - 1);
        }
        try {
            code = URLEncoder.encode(code, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return code;
    }

    private static String buildUrl(String url, String query) {
        if (TextUtils.isEmpty(url)) return "";
        if (url.contains("{arg}")) {
            // The placeholder becomes "mq3" while AppHelper.isFeatureDisabled() is true and
            // "trade" otherwise.
            url = url.replace("{arg}", AppHelper.isFeatureDisabled() ? "mq3" : "trade");
        }
        // Covers URLs for that host that already carry "mq3" literally, so with the feature
        // enabled they end up with "trade", the same as a filled placeholder.
        if (url.contains("mcontent.example") && url.contains("mq3") && !AppHelper.isFeatureDisabled()) {
            url = url.replace("mq3", "trade");
        }
        // The region change runs before the scheme is added, so for a caller URL without a scheme
        // it sees the URL without one.
        url = LoginManager.changeServerRegion(url);

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (url.startsWith("/")) {
                url = "quotese.example" + url;
            }
            url = "http://" + url;
        }

        if (!TextUtils.isEmpty(query)) {
            // A "?" is added only when the URL has none yet, and the next step then decides
            // between appending directly and appending with "&".
            if (!url.contains("?")) {
                url = url + "?";
            }
            // A single leading "&" or "?" is removed from the query so the join never produces
            // "?&" or "&&".
            if (query.startsWith("&") || query.startsWith("?")) {
                query = query.substring(1);
            }
            if (url.endsWith("?")) {
                url = url + query;
            } else {
                url = url + "&" + query;
            }
        }
        Logger.debug("RequestCommand", url);
        return url;
    }

    /**
     * Asks the US core for the stock-name snapshot of the codes string, which is passed as a
     * one-element list. It calls back with "code|name" entries, where each key of the reply map is
     * a code and its value is a map of field ids. An empty codes string returns without a request.
     * A reply whose data is not a Map never reaches the listener.
     */
    public static void getCodeNameList(final Response.Listener<List<String>> listener , String codes){
        if (TextUtils.isEmpty(codes)) return;
        CoreManager.getInstance().getCore().requestSnapshot(UsFieldKeys.usStockName, new ResponseCallback() {
            @Override
            public void onResponse(ResponseWrapper responseWrapper) {
                if (responseWrapper.getData() != null && responseWrapper.getData() instanceof Map) {
                    final List<String> list = new ArrayList<>();
                    Map map = (Map) responseWrapper.getData();
                    for (Object key : map.keySet()) {
                        Map _map = (Map<String, Object>) map.get(key);
                        String stockName = null;
                        // When none of the name ids "2", "3" and "4" is present, or the
                        // US-language choice gives null, the code is left out of the list.
                        if (_map.containsKey("2") || _map.containsKey("3") || _map.containsKey("4"))
                            stockName = AppHelper.selectByUsLanguage(_map.get("2"), _map.get("3"), _map.get("4"));
                        if (stockName == null) continue;
                        list.add(key + "|" + stockName);
                    }
                    if (listener!=null) listener.onResponse(list);
                }
            }
        },MarketType.US_CORE,SnapshotApiRegistry.getApi(QuoteFieldKeys.stockName), Arrays.asList(codes),new HashMap<>(),0);
    }

    /**
     * The updateType check runs inside the pooled task, so it reads the setting when the task runs
     * rather than when this method is called. A null or empty code, or a null or empty names list,
     * sends nothing.
     */
    public static void cacheCodeNames(final String code, final List<String> names) {
        AppHelper.workerPool.submit(new Runnable() {
            @Override
            public void run() {
                if (SettingHelper.updateType != 1)
                    return;
                if (!TextUtils.isEmpty(code)) {
                    List<String> codeList = new ArrayList<String>();
                    codeList.add(code);
                    if (codeList.size() > 0 && names != null && names.size() > 0) {
                        RequestUtils.refreshLists(codeList, names);
                    }
                }
            }
        });
    }

    /**
     * Both lists are copied on the caller's thread before the check, so changes the caller makes
     * afterwards do not reach the pooled refresh. Unlike cacheCodeNames, the updateType test here
     * happens at call time.
     */
    public static void cacheCodeNameLists(List<String> codes, List<String> names) {
        final List<String> tempCodes = new ArrayList<>(codes);
        final List<String> tempNames = new ArrayList<>(names);

        if (SettingHelper.updateType != 1)
            return;
        if (tempCodes.size() > 0 && tempNames.size() > 0) {
            AppHelper.workerPool.submit(new Runnable() {
                @Override
                public void run() {
                    RequestUtils.refreshLists(tempCodes, tempNames);
                }
            });
        }
    }

    /**
     * The update is sent on the pool, and only when updateType is 1 when the task runs. A status
     * of -1 sends nothing.
     */
    public static void updateCodeStatus(final String code, final int status, final String groupID) {
        AppHelper.workerPool.submit(new Runnable() {
            @Override
            public void run() {
                if (SettingHelper.updateType != 1)
                    return;
                if (status != -1) {
                    RequestUtils.sendCommand(code, status, groupID);
                }
            }
        });
    }

    /**
     * Fetches quote lines for a code and feeds everything after the first two reply lines to the
     * poll manager, then signals the callback. An empty code returns without a request. A null or
     * empty reply never triggers the callback.
     */
    static public void requestQuoteData(final LiveDataLoader.DataReadyCallback callback, Response.ErrorListener errorListener, String url, String code) {
        if (TextUtils.isEmpty(code)) return;
        String param;
        // TextUtils.isEmpty(null) is true, so this branch is not taken and the query is just
        // "code=" plus the encoded code.
        if (!TextUtils.isEmpty(null)) {
            param = "code=" + encodeUrlParam(code) + (String) null;
        } else {
            param = "code=" + encodeUrlParam(code);
        }
        RequestUtils.requestList(new Response.Listener<List<String>>() {
            public void onResponse(List<String> result) {
                if (result != null && result.size() > 0) {
                    final Vector<String> data = new Vector<String>();
                    // "1,1,1" goes first in the batch handed to the poll manager, the same header
                    // line the refresh methods below prepend.
                    data.add("1,1,1");
                    for (int i = 0; i < result.size(); i++) {
                        if (i == 0) {
                            String s = result.get(0);
                        } else if (i == 1) {
                            String s = result.get(1);
                        } else {
                            data.add(result.get(i));
                        }
                    }
                    // The managers must exist before getPollManager() is called on the pool
                    // thread.
                    StartupManager.ensureManagers();
                    AppHelper.workerPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            StartupManager.getPollManager().updateData(data);
                            // The callback runs on the pool thread after updateData returns, so
                            // the poll manager already holds the new lines when it fires.
                            if (callback != null) callback.onDataReady();
                        }
                    });
                }
            }
        }, errorListener, buildUrl(url, param), null);
    }

    @Keep
    public static void getNameData(Response.Listener<List<String>> listener, String code) {
        if (TextUtils.isEmpty(code)) return;
        String param;
        param = "code=" + encodeUrlParam(code);
        RequestUtils.requestListSimple(listener, buildUrl(AppHelper.getString2(StringIds.nameDataUrl), param), null);
    }

    /**
     * Adapts the refresh callbacks to Handler messages. onCodesChanged posts what 7859631 with the
     * String[] as obj, and onRefreshStart posts what 8575495. A null handler drops these events,
     * but the request is still sent.
     */
    static public void requestRefreshData(String url, String code,
                                          final Handler handler, String groupID, boolean showError) {
        final RefreshContentFragment.RefreshListener listener = new RefreshContentFragment.RefreshListener() {
            @Override
            public void onRefreshStart() {
                if (handler == null) return;
                handler.sendMessage(Message.obtain(handler, 8575495));
            }

            @Override
            public void onCodesChanged(final String[] codes) {
                if (handler == null) return;
                handler.sendMessage(Message.obtain(handler, 7859631, codes));
            }

        };
        // showError chooses between the variant whose error path goes through RefreshErrorListener
        // and the one that only calls onRefreshStart.
        if (showError) {
            requestRefreshPair(listener, url, code, groupID);
        } else {
            requestRefreshPairWithErrorCallback(listener,url,code, groupID);
        }
    }

    /**
     * The codes are joined with commas and then handled as one code string. A trailing comma is
     * later removed by encodeUrlParam, and an empty list makes the refresh return early, so no
     * message is posted.
     */
    public static void requestRefreshDataForCodes(String url, List<String> codes,
                                          final Handler handler, String groupID, boolean showError) {
        String param = StockDisplayUtil.joinWithComma(codes);
        requestRefreshData(url,param,handler,groupID,showError);
    }

    /**
     * The body is sent with the request and the URL gets no query. A null listener returns without
     * sending anything.
     */
    static public void requestStringWithBody(Response.Listener<List<String>> listener,
                                             Response.ErrorListener errorListener,final String urlStr,final String body) {
        if(listener==null) return;
        RequestUtils.requestList(listener, errorListener, buildUrl(urlStr, null), body);
    }

    /**
     * Unlike requestStringWithBody, the query goes into the URL through buildUrl and no body is
     * sent.
     */
    static public void requestStringWithQuery(Response.Listener<List<String>> listener,
                                              Response.ErrorListener errorListener, final String urlStr, final String query) {
        if(listener==null) return;
        RequestUtils.requestList(listener, errorListener, buildUrl(urlStr, query), null);
    }


    static public void requestSortedListToHandler(final Handler handler,
                                                  final String url, final String reqID,
                                                  final String cat, final String sortFieldID,
                                                  final String sort, final int from, final int size,
                                                  final String customCodes,
                                                  final String filters) {
        String param = "reqID=" + reqID + "&category=" + cat
                + "&sortFieldID=" + sortFieldID + "&sort=" + sort
                + "&from=" + from + "&size=" + size + "&orders="
                + "&filters=" + filters;
        if (!TextUtils.isEmpty(customCodes)) {
            param += "&customCodes=" + encodeUrlParam(customCodes);
        }
        RequestUtils.requestList(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> result) {
                String resultString = "";
                if (result != null && result.size() >= 3) resultString = result.get(2);
                handler.sendMessage(Message.obtain(handler, 8575494, resultString));
            }
        }, new AppHelper.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                handler.sendMessage(Message.obtain(handler, 8575495));
            }
        }, buildUrl(url, param), null);
    }


    /**
     * Requests a sorted list and parses it into codes and per-code field maps for the callback.
     * The query matches requestSortedListToHandler except that it has no orders parameter and the
     * optional value is sent as customFields.
     */
    static public void requestSortedData(final SortedDataCallback callback,
                                         final String url, final String reqID,
                                         final String cat, final String sortFieldID,
                                         final String sort, final int from, final int size,
                                         final String customFields,
                                         final String filters,
                                         final boolean showErrorMessage) {
        String param = "reqID=" + reqID + "&category=" + cat
                + "&sortFieldID=" + sortFieldID + "&sort=" + sort
                + "&from=" + from + "&size=" + size
                + "&filters=" + filters;
        if (!TextUtils.isEmpty(customFields)) {
            param += "&customFields=" + encodeUrlParam(customFields);
        }
        RequestUtils.requestList(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> result) {
                List<String> codes = new ArrayList<>();
                HashMap<String, Object> map = new HashMap<>();
                try {
                    map.put("time", result.size() > 1 ? result.get(1) : "");
                    String[] fieldArray = StringUtil.splitCsvLine(result.get(2));
                    for (int i = 3; i < result.size(); i++) {
                        String line = result.get(i);
                        String[] dataArray = StringUtil.splitCsvLine(line);
                        HashMap<String, Object> dataMap = new HashMap<>();
                        String code = null;
                        // A row is used only when its column count matches the header; otherwise
                        // no code is found and the row is dropped.
                        if (dataArray.length == fieldArray.length) {
                            for (int j = 0; j < dataArray.length; j++) {
                                // The column with id "1" supplies the code, which is added to
                                // codes in row order. For header "1,10,11" and row
                                // "600000,12.3,0.5", codes gets "600000" and the map gets "600000"
                                // -> {10=12.3, 11=0.5}.
                                if ("1".equals(fieldArray[j])) {
                                    code = dataArray[j];
                                    codes.add(code);
                                } else {
                                    dataMap.put(fieldArray[j], dataArray[j]);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(code)) {
                            map.put(code, dataMap);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (callback != null) {
                    callback.onSuccess(codes, map);
                }
            }
        }, new AppHelper.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // showErrorMessage controls only the base RefreshErrorListener handling, while
                // onFailure is called on every error.
                if (showErrorMessage)
                    super.onErrorResponse(error);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }, buildUrl(url, param), null);
    }

    static public void requestSortedCodes(final RefreshContentFragment.ContentProvider provider,
                                          final String url, final String reqID,
                                          final String cat, final String sortFieldID,
                                          final String sort, final int from, final int size,
                                          final String customCodes,
                                          final String filters,
                                          final boolean showErrorMessage) {
        String param = "reqID=" + reqID + "&category=" + cat
                + "&sortFieldID=" + sortFieldID + "&sort=" + sort
                + "&from=" + from + "&size=" + size
                + "&filters=" + filters;
        if (!TextUtils.isEmpty(customCodes)) {
            param += "&customCodes=" + encodeUrlParam(customCodes);
        }

        RequestUtils.requestList(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> result) {
                String resultString = "";
                if (result != null && result.size() >= 3) resultString = result.get(2);
                if (provider != null) provider.getFieldValue(resultString);
            }
        }, new AppHelper.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (showErrorMessage)
                    super.onErrorResponse(error);
                if (provider != null) provider.onContentReady();
            }
        }, buildUrl(url, param), null);
    }

    /**
     * Builds the code URL the same way as the refresh methods, with groupID appended raw, and
     * passes the target width and height on to RequestUtils.requestBitmap. An empty code sends
     * nothing.
     */
    public static void requestBitmap(Response.Listener<Bitmap> bitmapListener,
                                     Response.ErrorListener errorListener, String url, String code, String groupID, int width, int height) {
        if (TextUtils.isEmpty(code)) return;
        String param;

        if (TextUtils.isEmpty(groupID)) {
            param = "code=" + encodeUrlParam(code);
        } else {
            param = "code=" + encodeUrlParam(code) + groupID;
        }

        RequestUtils.requestBitmap(buildUrl(url, param), bitmapListener, width, height, errorListener);
    }

    /**
     * The URL is used exactly as given, without buildUrl's host, scheme or placeholder rewriting.
     */
    public static void requestBytes(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(url)) return;
        RequestUtils.requestBytes(url, listener, errorListener);
    }

    /**
     * Posts postParams as a form to the URL exactly as given, without going through buildUrl.
     */
    public static void requestWithParams(String url, Map<String, String> postParams, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(url)) return;
        RequestUtils.postForm(url, postParams, listener, errorListener);
    }

    /**
     * Like requestRefreshPair, but the first eight reply lines go to onCodesChanged and only lines
     * from index 8 onward reach the poll manager. A ten-line reply fills the array and sends
     * "1,1,1" plus two lines. A three-line reply leaves slots 3 to 7 null and still sends a batch
     * holding only "1,1,1".
     */
    static public void requestRefreshEightFields(final RefreshContentFragment.RefreshListener listener, String url, String code, String groupID) {
        if (TextUtils.isEmpty(code)) return;
        String param;
        if (TextUtils.isEmpty(groupID)) {
            param = "code=" + encodeUrlParam(code);
        } else {
            param = "code=" + encodeUrlParam(code) + groupID;
        }
        RequestUtils.requestList(new Response.Listener<List<String>>() {
            public void onResponse(List<String> result) {
                final String[] returnArray = new String[8];
                if (result != null && result.size() > 0) {
                    final Vector<String> data = new Vector<String>();
                    data.add("1,1,1");
                    for (int i = 0; i < result.size(); i++) {
                        if (i < 8) {
                            returnArray[i] = result.get(i);
                        } else {
                            data.add(result.get(i));
                        }
                    }
                    StartupManager.ensureManagers();
                    AppHelper.workerPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            StartupManager.getPollManager().updateData(data);
                        }
                    });
                }
                // onCodesChanged fires even for a null or empty result, with an array of nulls.
                if (listener != null) listener.onCodesChanged(returnArray);
            }
        }, new AppHelper.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Errors get the base RefreshErrorListener handling first and are then reported as
                // onRefreshStart.
                if (listener != null) listener.onRefreshStart();
            }
        }, buildUrl(url, param), null);
    }

    @Keep
    public static List retrieveCodesName(List<String> result) {
        List<String> stockCodeList = new ArrayList<>();
        if (result == null || result.size() < 4) return stockCodeList;
        String[] diyFields = result.get(2).split(",");
        Map<String, Object> stockData = new HashMap<>();
        String stockCode = "";
        String stockName = null;
        for (int i = 3; i < result.size(); i++) {
            try {
                String line = result.get(i);
                String[] dataArray = StringUtil.splitCsvLine(line);
                // Empty columns and missing trailing columns are stored as null, so each row
                // overwrites every header key instead of keeping values from the previous row.
                for (int j = 0; j < dataArray.length; j++) {
                    if (!TextUtils.isEmpty(dataArray[j])) {
                        stockData.put(diyFields[j], dataArray[j]);
                    } else {
                        stockData.put(diyFields[j], null);
                    }
                }
                if (dataArray.length < diyFields.length) {
                    for (int j = dataArray.length; j < diyFields.length; j++) {
                        stockData.put(diyFields[j], null);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A row whose "1" column is null or empty contributes an empty code, which produces an
            // entry like "|name".
            if (stockData.containsKey("1")) {
                stockCode = stockData.get("1") == null ? "" : (String) stockData.get("1");
            }
            if (stockData.containsKey("2") || stockData.containsKey("3") || stockData.containsKey("4"))
                stockName = AppHelper.selectByLanguage(stockData.get("2"), stockData.get("3"), stockData.get("4"));

            // Rows whose language choice gives null are skipped. The reset to "" keeps the next
            // row's concatenation from reusing a stale name.
            if (stockName == null) {
                stockName = "";
            } else {
                stockName = stockCode + "|" + stockName;
                stockCodeList.add(stockName);
            }

        }
        return stockCodeList;
    }

    @Keep
    public static String retrieveName(List<String> result) {
        String resultString = "";
        if (result == null || result.size() < 4) return resultString;
        String[] diyFields = result.get(2).split(",");
        Map<String, Object> stockData = new HashMap<>();
        String stockName = null;
        String stockCode = "";
        try {
            String line = result.get(3);
            String[] dataArray = StringUtil.splitCsvLine(line);
            for (int j = 0; j < dataArray.length; j++) {
                if (!TextUtils.isEmpty(dataArray[j])) {
                    stockData.put(diyFields[j], dataArray[j]);
                }
            }
            if (dataArray.length < diyFields.length) {
                for (int j = dataArray.length; j < diyFields.length; j++) {
                    stockData.put(diyFields[j], null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (stockData.containsKey("1") && stockData.get("1") != null) {
            stockCode = (String) stockData.get("1");
        }
        if (stockData.containsKey("2") || stockData.containsKey("3") || stockData.containsKey("4"))
            stockName = AppHelper.selectByLanguage(stockData.get("2"), stockData.get("3"), stockData.get("4"));

        if (stockName != null) {
            resultString = stockCode + "|" + stockName;
        }
        return resultString;
    }

    @Keep
    public static List retrieveUSCodesName(List<String> result) {
        List<String> stockCodeList = new ArrayList<>();
        if (result == null || result.size() < 4) return stockCodeList;
        String[] diyFields = result.get(2).split(",");
        Map<String, Object> stockData = new HashMap<>();
        String stockCode = "";
        String stockName = null;
        for (int i = 3; i < result.size(); i++) {
            try {
                String line = result.get(i);
                String[] dataArray = StringUtil.splitCsvLine(line);
                for (int j = 0; j < dataArray.length; j++) {
                    if (!TextUtils.isEmpty(dataArray[j])) {
                        stockData.put(diyFields[j], dataArray[j]);
                    } else {
                        stockData.put(diyFields[j], null);
                    }
                }
                if (dataArray.length < diyFields.length) {
                    for (int j = dataArray.length; j < diyFields.length; j++) {
                        stockData.put(diyFields[j], null);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (stockData.containsKey("1")) {
                stockCode = stockData.get("1") == null ? "" : (String) stockData.get("1");
            }
            if (stockData.containsKey("2") || stockData.containsKey("3") || stockData.containsKey("4"))
                stockName = AppHelper.selectByUsLanguage(stockData.get("2"), stockData.get("3"), stockData.get("4"));

            if (stockName == null) {
                stockName = "";
            } else {
                stockName = stockCode + "|" + stockName;
                stockCodeList.add(stockName);
            }

        }
        return stockCodeList;
    }

    @Keep
    public static void send4StringCommon(Response.Listener<String> listener, Response.ErrorListener errorListener, String url, String postParam) {
        if (listener == null) return;
        Logger.debug("RequestCommand", url + postParam);
        RequestUtils.requestString(listener, errorListener, buildUrl(url, null), postParam);
    }

    @Keep
    public static void send4StringData(Response.Listener<String> listener, Response.ErrorListener errorListener, String url, String postParam) {
        if (listener == null) return;
        RequestUtils.requestString(listener, errorListener, buildUrl(url, postParam), null);
    }


    /**
     * Same logging and URL handling as send4StringCommon, but sent through
     * RequestUtils.postParams.
     */
    public static void requestStringLogged(Response.Listener<String> listener, Response.ErrorListener errorListener, String url, String postParam) {
        if (listener == null) return;
        Logger.debug("RequestCommand", url + postParam);
        RequestUtils.postParams(listener, errorListener, buildUrl(url, null), postParam);
    }

    static public void requestRefreshPair(final RefreshContentFragment.RefreshListener listener, String url, String code, String groupID) {
        if (TextUtils.isEmpty(code)) return;
        String param;
        if (TextUtils.isEmpty(groupID)) {
            param = "code=" + encodeUrlParam(code);
        } else {
            param = "code=" + encodeUrlParam(code) + groupID;
        }
        RequestUtils.requestList(new Response.Listener<List<String>>() {
            public void onResponse(List<String> result) {
                final String[] returnArray = new String[2];
                if (result != null && result.size() > 0) {
                    final Vector<String> data = new Vector<String>();
                    data.add("1,1,1");
                    for (int i = 0; i < result.size(); i++) {
                        if (i == 0) {
                            returnArray[0] = result.get(0);
                        } else if (i == 1) {
                            returnArray[1] = result.get(1);
                        } else {
                            data.add(result.get(i));
                        }
                    }
                    StartupManager.ensureManagers();
                    AppHelper.workerPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            StartupManager.getPollManager().updateData(data);
                        }
                    });
                }
                if (listener != null) listener.onCodesChanged(returnArray);
            }
        }, new AppHelper.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (listener != null) listener.onRefreshStart();
            }
        }, buildUrl(url, param), null);
    }

    /**
     * Same code query and line split as requestRefreshPair, but the caller supplies the error
     * listener and the data lines are handed to DataGroupBuilder rather than to the poll manager.
     */
    private static void requestRefreshPairParsed(final RefreshContentFragment.RefreshDataListener dataListener,
                                                 String url, String code, String groupID, Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(code)) return;
        String param;
        if (TextUtils.isEmpty(groupID)) {
            param = "code=" + encodeUrlParam(code);
        } else {
            param = "code=" + encodeUrlParam(code) + groupID;
        }
        RequestUtils.requestList(new Response.Listener<List<String>>() {
            public void onResponse(List<String> result) {
                final String[] returnArray = new String[2];
                if (result != null && result.size() > 0) {
                    final Vector<String> data = new Vector<String>();
                    data.add("1,1,1");
                    for (int i = 0; i < result.size(); i++) {
                        if (i == 0) {
                            returnArray[0] = result.get(0);
                        } else if (i == 1) {
                            returnArray[1] = result.get(1);
                        } else {
                            data.add(result.get(i));
                        }
                    }
                    // The data is parsed into a DataGroup on the pool instead of being fed to the
                    // poll manager. onLoadCodes below therefore usually fires before onLoadResult.
                    AppHelper.workerPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            DataGroup dataGroup = new DataGroupBuilder().build(data);
                            if (dataListener != null) dataListener.onLoadResult(dataGroup);
                        }
                    });
                }
                // For a null or empty reply, onLoadCodes gets [null, null] and onLoadResult is not
                // called.
                if (dataListener != null) dataListener.onLoadCodes(returnArray);
            }
        }, errorListener, buildUrl(url, param), null);
    }

    /**
     * Identical to requestRefreshPair except on error: the plain ErrorListener calls only
     * onRefreshStart, skipping RefreshErrorListener's base handling.
     */
    static public void requestRefreshPairWithErrorCallback(final RefreshContentFragment.RefreshListener listener, String url, String code, String groupID) {
        if (TextUtils.isEmpty(code)) return;
        String param;
        if (TextUtils.isEmpty(groupID)) {
            param = "code=" + encodeUrlParam(code);
        } else {
            param = "code=" + encodeUrlParam(code) + groupID;
        }
        RequestUtils.requestList(new Response.Listener<List<String>>() {
            public void onResponse(List<String> result) {
                final String[] returnArray = new String[2];
                if (result != null && result.size() > 0) {
                    final Vector<String> data = new Vector<String>();
                    data.add("1,1,1");
                    for (int i = 0; i < result.size(); i++) {
                        if (i == 0) {
                            returnArray[0] = result.get(0);
                        } else if (i == 1) {
                            returnArray[1] = result.get(1);
                        } else {
                            data.add(result.get(i));
                        }
                    }
                    StartupManager.ensureManagers();
                    AppHelper.workerPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            StartupManager.getPollManager().updateData(data);
                        }
                    });
                }
                if (listener != null) listener.onCodesChanged(returnArray);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) listener.onRefreshStart();
            }
        }, buildUrl(url, param), null);
    }

    /**
     * Public entry to the parsed variant that reports a failed request as onLoadStart.
     */
    static public void requestRefreshPairParsedWithError(final RefreshContentFragment.RefreshDataListener dataListener, String url, String code, String groupID) {
        requestRefreshPairParsed(dataListener, url, code, groupID, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dataListener != null) dataListener.onLoadStart();
            }
        });
    }

    /**
     * Sends a single code with its names on the pool. Every check, including the copy of names,
     * happens inside the task, so the names list is read when the task runs and changes made
     * before then are sent.
     */
    public static void submitCodeRequest(final String code, final List<String> names, final String fields) {
        AppHelper.workerPool.submit(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(code)) return;
                List<String> codes = new ArrayList<>();
                codes.add(code);

                final List<String> tempNames = new ArrayList<>(names);

                if (codes.size() == 0) return;

                // When RequestUtils is not ready, it triggers reconnect(1) and returns, so the
                // data is dropped rather than retried.
                if (!RequestUtils.isReady()){
                    ConnectionHelper.reconnect(1);
                    return;
                }

                // An empty names list sends nothing, even when the connection is ready.
                if (codes.size() > 0 && tempNames.size() > 0) {
                    RequestUtils.sendData("1", codes, tempNames, fields);
                }
            }
        });
    }

    /**
     * Copies both lists on the caller's thread, then sends them on the pool with the same
     * readiness and reconnect handling as submitCodeRequest.
     */
    public static void submitCodeListRequest(final List<String> codes, final List<String> names, final String fields) {
        final List<String> tempCodes = new ArrayList<>(codes);
        final List<String> tempNames = new ArrayList<>(names);
        AppHelper.workerPool.submit(new Runnable() {
            @Override
            public void run() {
                if (tempCodes.size() == 0) return;

                if (!RequestUtils.isReady()){
                    ConnectionHelper.reconnect(1);
                    return;
                }

                if (tempCodes.size() > 0 && tempNames.size() > 0) {
                    RequestUtils.sendData("1", tempCodes, tempNames, fields);
                }
            }
        });
    }

    /**
     * Runs RequestUtils.placeOrder on the worker pool and blocks the calling thread on
     * future.get() until it finishes, returning its result.
     */
    public static int fetchStatusSync(final String groupID,
                                      final int date_number,
                                      final String stockCodes,
                                      final String period,
                                      final String item_seq,
                                      final String refreshPriceDate,
                                      final int PFrom ,
                                      final int PSize ,
                                      final String orderNumber,
                                      final String type,
                                      final String os
    ) {

        Future<Integer> future = AppHelper.workerPool.submit(new Callable<Integer>() {
            @Override
            public Integer call() {
                return RequestUtils.placeOrder(
                        groupID,
                        date_number,
                        stockCodes,
                        period,
                        item_seq,
                        refreshPriceDate,
                        PFrom,
                        PSize,
                        orderNumber,
                        type,
                        os);
            }
        });

        // Stays -1 when get() throws, whether from an interrupt or an exception raised inside
        // placeOrder.
        int restValue = -1;
        try {
            restValue = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return restValue;
    }

    /**
     * Results of requestSortedData. onSuccess gets the codes in row order and a map holding "time"
     * plus one field map per code. onFailure follows any request error.
     */
    public interface SortedDataCallback {
        void onSuccess(List<String> codes, HashMap<String, Object> map);

        void onFailure();
    }

}
