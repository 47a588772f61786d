/*
 * Converts between chart, field and quote code formats, subscribes and unsubscribes real-time
 * quotes, and builds HTTP requests for chart interval data. Subscribe and unsubscribe run on
 * AppHelper.workerPool and share two static one-item lists, locked on pendingCodes, so each call
 * sends exactly one code and field. requestIntervalData picks the endpoint and parameters from the
 * market type and interval. sendRequest then adds market and delay flags, records the request on
 * the listener and posts it through RequestCommand.
 */
package app.chart.fullscreen;

import android.text.TextUtils;

import app.chart.MarketUtil;
import app.chart.indicator3.ChartDataUtil;
import app.resources.StringIds;

import app.polling.DataPoller;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.RequestUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentFragment;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import app.code.CodeUtil;

public class QuoteHelper {

    public enum MarketType {Stock, Future, Index};

    /**
     * Reused by requestQuote and unsubscribeQuote; every access happens while holding the
     * pendingCodes monitor, and both lists are cleared before each use.
     */
    private static ArrayList<String> pendingCodes = new ArrayList<>(1);
    private static ArrayList<String> pendingFields = new ArrayList<>(1);

    /**
     * Known HSIS and GLOBAL index codes map to fixed chart codes, and CSI., SZSE. and US. codes
     * pass unchanged. Anything else loses the text up to and including its first dot, so
     * "HK.00700" becomes "00700". A code without a dot comes back whole, since indexOf gives -1
     * and substring(0) keeps everything.
     */
    public static String toChartCode(String code) {
        if (code.equals("HSIS.HSI")) {
            code = "HSI";
        } else if (code.equals("HSIS.CEI")) {
            code = "CEI";
        } else if (code.equals("HSIS.CCI")) {
            code = "CCI";
        } else if (code.equals("HSIS.FSI")) {
            code = "FSI";
        } else if (code.equals("HSIS.USI")) {
            code = "USI";
        } else if (code.equals("HSIS.PSI")) {
            code = "PSI";
        } else if (code.equals("HSIS.CSI")) {
            code = "CSI";
        } else if (code.equals("HSIS.VHS")) {
            code = "VHS";
        } else if (code.equals("GLOBAL.SHCI")) {
            code = "CSI.000001";
        } else if (code.equals("GLOBAL.SH180")) {
            code = "CSI.000010";
        } else if (code.equals("GLOBAL.SH380")) {
            code = "CSI.000009";
        } else if (code.equals("GLOBAL.SHEA")) {
            code = "CSI.000002";
        } else if (code.startsWith("CSI.") || code.startsWith("SZSE.") || code.startsWith("US.")) {
            // keep it
        } else {
            code = code.substring(code.indexOf(".")+1);
        }
        return code;
    }

    /**
     * Reads a code made of one leading character, a symbol group key and a one-based group number
     * as its last character. For example, "FHSI2" gives key "HSI" and index 1, so the result is
     * "HSI." plus the second entry of that key's groups. If the key has no groups or too few, the
     * input is returned unchanged.
     */
    public static String formatCodeWithIndex(String code) {
        if (TextUtils.isEmpty(code)) {
            return code;
        }
        String c = code.substring(1, code.length()-1);
        int index = StringUtil.parseIntSafe(code.substring(code.length()-1)) - 1;
        List<String> symbolGroups = MarketUtil.getSymbolGroups().get(c);
        if (symbolGroups != null && symbolGroups.size() > index) {
            return c + "." + symbolGroups.get(index);
        } else {
            return code;
        }
    }

    /**
     * Runs toFieldCode and then normalizeFieldCode; for example, "HK1.X" with X third in the "HK1"
     * groups becomes "FHKI3*" and then "FHK13".
     */
    public static String toFieldKey(String code) {
        String fieldCode = toFieldCode(code);
        return normalizeFieldCode(fieldCode);
    }

    public static String normalizeFieldCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return code;
        }
        // A trailing "*" marks a code whose prefix ended in "1". The star is dropped, and the
        // character before the group number, the "I" or "H" that toFieldCode put there, is set
        // back to "1": "FMCH1*" becomes "FMC11".
        if (code.endsWith("*")) {
            String temp = code.substring(0, code.length() - 1);
            temp = temp.substring(0, temp.length() - 2) + "1" + temp.substring(temp.length() - 1);
            code = temp;
        }
        return code;
    }

    public static String toFieldCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return code;
        }
        // Expects a dotted code: the first segment is the symbol group key, and the second is
        // looked up in that key's group list.
        String[] arr = code.split("\\.");
        String prefix = arr[0];
        String suffix = code.split("\\.")[1];
        List<String> symbolGroups = MarketUtil.getSymbolGroups().get(prefix);
        // Without groups the position stays 0, giving number 1; a suffix absent from the groups
        // gives indexOf -1 and number 0.
        int index = 0;
        if (symbolGroups != null) {
            index = symbolGroups.indexOf(suffix);
        }
        boolean not = false;
        // Prefixes ending in "1" swap that digit for "I", or "MC1" becomes "MCH", and the result
        // gets a trailing "*"; the group lookup above used the unswapped prefix.
        if (prefix.endsWith("1")) {
            not = true;
            if (prefix.equals("MC1")) {
                prefix = "MCH";
            } else {
                prefix = prefix.substring(0, prefix.length()-1) + "I";
            }
        }
        String fCode = "F" + prefix + (index + 1);
        if (not) {
            fCode += "*";
        }
        return fCode;
    }

    /**
     * Returns at once while the work runs on AppHelper.workerPool. If RequestUtils is not ready,
     * the poller is notified and nothing is sent; a null or empty code is dropped after that
     * readiness check.
     */
    public static void requestQuote(final String code, final String field, final String mode) {
        AppHelper.workerPool.submit(new Runnable() {
            @Override
            public void run() {
                String requestMode = mode;
                if (ChartDataUtil.isIndexCode(field) && "0" == requestMode) {
                    requestMode = "2";
                }
                if (!RequestUtils.isReady()) {
                    DataPoller.notifyNotReady(1);
                    return;
                }

                if (code == null || code.length() == 0) {
                    return;
                }
                // The shared lists are cleared and refilled under the lock, so the criteria built
                // by expandCodes match exactly this code and field.
                synchronized (QuoteHelper.pendingCodes) {
                    QuoteHelper.pendingCodes.clear();
                    QuoteHelper.pendingFields.clear();
                    QuoteHelper.pendingCodes.add(code);
                    QuoteHelper.pendingFields.add(field);
                    Vector<String> criteria = AppHelper.expandCodes(QuoteHelper.pendingFields, false, QuoteHelper.pendingCodes);
                    RequestUtils.sendData("1", QuoteHelper.pendingCodes, criteria, requestMode);
                }
            }
        });
    }

    /**
     * Runs on AppHelper.workerPool and ignores empty codes. After RequestUtils refreshes its
     * lists, every occurrence of field is removed from the code's per-criterion lists in
     * codeFieldMapping. A criterion is dropped once its list is empty, and the code is dropped
     * once it has no criteria left.
     */
    public static void unsubscribeQuote(final String code, final String field) {
        AppHelper.workerPool.submit(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(code)) return;
                synchronized (QuoteHelper.pendingCodes) {
                    QuoteHelper.pendingCodes.clear();
                    QuoteHelper.pendingFields.clear();
                    QuoteHelper.pendingCodes.add(code);
                    QuoteHelper.pendingFields.add(field);
                    Vector<String> criteria = AppHelper.expandCodes(QuoteHelper.pendingFields, false, QuoteHelper.pendingCodes);
                    RequestUtils.refreshLists(QuoteHelper.pendingCodes, criteria);
                    for (int i = 0; i < criteria.size(); ++i) {
                        int index;
                        if (RefreshContentFragment.codeFieldMapping.get(code) != null) {
                            List<String> codeList = RefreshContentFragment.codeFieldMapping.get(code).get(criteria.get(i));
                            if (codeList != null) {
                                while ((index = codeList.indexOf(field)) >= 0) {
                                    codeList.remove(index);
                                }
                                if (codeList.isEmpty()) {
                                    RefreshContentFragment.codeFieldMapping.get(code).remove(criteria.get(i));
                                }
                                if (RefreshContentFragment.codeFieldMapping.get(code).isEmpty()) {
                                    RefreshContentFragment.codeFieldMapping.remove(code);
                                }
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Code types 0, 10, 21 and 31 count as stock, and type 1 as future; every other type is
     * treated as an index.
     */
    public static MarketType getMarketType(String code) {
        int type = CodeUtil.getCodeType(code);
        if (type == 0 ||
                type == 21 ||
                type == 10 ||
                type == 31) {
            return MarketType.Stock;
        } else {
            if (type == 1) {
                return MarketType.Future;
            } else {
                return MarketType.Index;
            }
        }
    }

    /**
     * Decides the isDelay flag. US stocks follow isModeZero, SZ. and SZSE. codes follow
     * isSessionModeOne, SH. and CSI. codes are delayed whenever the feature is not disabled, and
     * all other codes follow the two status flags. Empty codes are never delayed.
     */
    private static boolean isDelayed(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        boolean isUsStock = ChartDataUtil.isUsStock(code);
        if (isUsStock) {
            return AppStateFlags.isModeZero();
        } else {
            if (code.startsWith("SZ.") || code.startsWith("SZSE.")) {
                return AppStateFlags.isSessionModeOne();
            } else if (code.startsWith("SH.") || code.startsWith("CSI.")) {
                return !AppHelper.isFeatureDisabled();
            } else {
                return AppStateFlags.isStatusZero() || AppStateFlags.isStatusOne();
            }
        }
    }

    public static void requestIntervalData(final QuoteResponseListener listener, final Response.ErrorListener errorListener, final String code, final String interval, final String col, final MarketType marketType, boolean todaysDataOnly, int limit, Session... sessions) {
        // By default the minute type is the interval minus its first character; the ChartDataUtil
        // checks below override it when one of them matches.
        String type = null;
        if (interval!=null && interval.length()>0) {
            type = interval.substring(1);
        }
        String params = "&minType=";
        String url = AppHelper.getString2(StringIds.chart_url);
        String requestCode = code;
        // Futures and indices use their own endpoints; index codes are converted with toChartCode
        // for the request, while sendRequest still receives the original code.
        switch (marketType) {
            case Future:
                url = AppHelper.getString2(StringIds.indexPro_url);
                break;
            case Index:
                url = AppHelper.getString2(StringIds.indexData_url);
                requestCode = toChartCode(requestCode);
                break;
            case Stock:
                url = AppHelper.getString2(StringIds.chart_url);
                break;
            default:
                params = "";
        }
        if (ChartDataUtil.isMinute1(interval)) {
            type = "1";
        } else if (ChartDataUtil.isMinute3(interval)) {
            type = "3";
        } else if (ChartDataUtil.isMinute5(interval)) {
            type = "5";
        } else if (ChartDataUtil.isMinute15(interval)) {
            type = "15";
        } else if (ChartDataUtil.isMinute30(interval)) {
            type = "30";
        } else if (ChartDataUtil.isMinute60(interval)) {
            type = "60";
        } else if (ChartDataUtil.isDailyIndexCode(interval)) {
            type = (marketType == MarketType.Index) ? "103" : "100";
        } else if (ChartDataUtil.isWeeklyIndexCode(interval)) {
            type = (marketType == MarketType.Index) ? "104" :"101";
        } else if (ChartDataUtil.isMonthlyIndexCode(interval)) {
            type = (marketType == MarketType.Index) ? "105" : "102";
        }
        // Example: stock code 0005 with a five-minute interval, limit 200 and no col gives
        // "&minType=5&limit=200&code=0005", before the dataType and auth parts are added.
        params += type + "&limit=" + limit + "&code=" + requestCode + (!TextUtils.isEmpty(col)?"&col="+col:"");
        if (ChartDataUtil.isUsStock(code)) {
            // Only the first session is used; a pre-market or post-market session forces
            // today-only data.
            if (sessions != null && sessions.length > 0 && sessions[0] != null) {
                params += "&session=" + sessions[0].getLabel();
                if (sessions[0] == Session.PRE_MARKET || sessions[0] == Session.POST_MARKET) {
                    todaysDataOnly = true;
                }
            }
        }
        params+= todaysDataOnly? "&dataType=today" : "&dataType=hist_today";
        params+= AppHelper.buildAuthQuery();
        // Drops the leading "&" of "&minType=" so the body starts with "minType=".
        params = params.substring(1);
        sendRequest(listener, errorListener, code, interval, marketType, url, params);
    }

    /**
     * Sends nothing without a listener. Otherwise it appends the US market and delay flags, stores
     * the code, interval and market type on the listener, and posts the body to url.
     */
    protected static void sendRequest(QuoteResponseListener listener, Response.ErrorListener errorListener, String code, String interval, MarketType marketType, String url, String params) {
        if (listener == null) {
            return;
        }
        if (ChartDataUtil.isUsStock(code)) {
            params += "&market=US";
        }
        if (isDelayed(code)) {
            params += "&isDelay=y";
        }
        listener.setRequestInfo(code, interval, marketType);
        RequestCommand.requestStringWithBody(listener, errorListener, url, params);
    }

}
