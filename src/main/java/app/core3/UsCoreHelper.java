/*
 * Holds static US-market quote helpers and the state they share. Two init methods release and
 * reconnect the quote core, and small mappers turn chart intervals, trade-status letters, sector
 * ids and field codes into request or display values. fillPorData copies a field map into a
 * PorDataStruct. requestTradeStatus either registers a market-status listener or requests a
 * snapshot, and its callbacks write the static tradeStatus and serverTimestamp fields before
 * posting message 11113 to the caller's handler. updateTradeStatusView and the isTradeStatus
 * checks read those same fields, so they show whatever the latest callback stored, and empty
 * strings before any callback.
 */
package app.core3;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import app.data.DataUtil;
import app.log.Logger;
import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;
import app.quote2.QuoteSubscriptionManager;
import quote.MarketStatusListener;
import app.resources.StringIds;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import chart.model.ChartInterval;
import market.MarketType;
import fieldmap.FieldNameMap;
import fieldmap.QuoteFieldCodes;
import app.stock.StockItem;
import app.event.ResponseWrapper;
import net.torranor.ResponseCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsCoreHelper {
    public static boolean streamingEnabled = true;
    public static boolean dataEnabled = true;
    public static int dlssRtssFlag = 0;
    public static boolean tradeStatusSuffixEnabled = false;

    /**
     * Rewrites four field codes to a US-suffixed form, e.g. "495" becomes "495US"; every other
     * code, including "302", comes back unchanged. A null code throws, because a switch on a
     * String calls hashCode.
     */
    private static String appendUsSuffix(String fieldCode) {
        switch (fieldCode) {
            case "494":
                return "494US";
            case "495":
                return "495US";
            case "496":
                return "496US";
            case "502":
                return "502US";
            default:
                return fieldCode;
        }
    }

    /**
     * Field-code groups for each request kind; only rtssPeriodCodes holds 494, 495, 496 and 502,
     * the codes appendUsSuffix rewrites when they pass through toServerCode with isUs true.
     */
    public static final String[] dlssSymbolCodes = new String[]{
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
            "18", "34", "36", "37", "38", "40", "41", "42", "43", "45", "49",
            "52", "53", "54", "55", "85", "302", "451", "459", "460", "461",
            "462", "463", "465", "466", "223", "286", "320", "470", "471"
    };
    public static final String[] streamingSymbolCodes = new String[]{
            "1", "2", "3", "4", "9", "10", "11", "12",
            "34", "36", "40", "41", "42", "470", "471", "223", "37", "38", "43", "55", "286", "451", "470", "471"
    };

    public static final String[] dlssPeriodCodes = new String[]{
            "1", "2", "3", "4", "302", "467", "473", "474", "475", "477", "478", "479", "485"
    };
    public static final String[] rtssPeriodCodes = new String[]{
            "1", "2", "3", "4", "302", "468", "490", "491", "492", "494", "495", "496", "502"
    };
    public static final String[] dlssAlertCodes = new String[]{
            "1", "2", "3", "4", "36", "40"
    };
    public static final String[] porFieldCodes = new String[]{
            "1", "85", "34", "36", "40", "41", "42", "49", "54", "38", "9", "10", "11", "12", "302"
    };

    /**
     * formatTimestamp parses input with the seconds pattern and re-formats it with the minutes
     * pattern; both instances are static and shared by every caller.
     */
    private static SimpleDateFormat dateTimeSecondsFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private static SimpleDateFormat dateTimeMinutesFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
    private static SimpleDateFormat dateSlashFormat = StringUtil.getSimpleDateFormat("yyyy/MM/dd");
    private static SimpleDateFormat dateDayFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy");

    /**
     * Connects the quote core with symbol set as app id and exchange as app token, passing an
     * empty third argument to connect. The application context is handed to DataUtil before the
     * instance is fetched, set up and connected.
     */
    public static void initDlss(String symbol, String exchange) {
        Logger.log("CoreHelper", "init US DLSS/RTSS");
        CoreManager coreManager;
        // An existing core is released first, so the getInstance call below returns the instance
        // that receives the quote-server login's user id and token.
        if (CoreManager.getInstance().hasCore()) {
            CoreManager.getInstance().release();
        }
        DataUtil.setAppContext(AppHelper.appContext.getApplicationContext());
        coreManager = CoreManager.getInstance();
        coreManager.setAppId(symbol);
        coreManager.setAppToken(exchange);
        coreManager.getCore().connect(symbol, exchange, "");
    }


    /**
     * Follows the same steps as initDlss but also turns on trade data; the flag is set after the
     * release, so it lands on the instance that connects.
     */
    public static void initStreaming(String symbol, String exchange) {
        Logger.log("CoreHelper", "init US Streaming");
        CoreManager coreManager;
        if (CoreManager.getInstance().hasCore()) {
            CoreManager.getInstance().release();
        }
        DataUtil.setAppContext(AppHelper.appContext.getApplicationContext());
        coreManager = CoreManager.getInstance();
        coreManager.setTradeDataEnabled(true);
        coreManager.setAppId(symbol);
        coreManager.setAppToken(exchange);
        coreManager.getCore().connect(symbol, exchange, "");
    }


    /**
     * Drops the seconds from a dd/MM/yyyy HH:mm:ss string, e.g. "dd/MM/yyyy 09:30:15" gives
     * "dd/MM/yyyy 09:30". Blank or null input returns "", and text the parser rejects is returned
     * unchanged after its stack trace is printed. parse(String) reads only a leading match, so
     * text after the seconds is dropped rather than rejected.
     */
    public static String formatTimestamp(String timestamp) {
        if (StringUtil.isBlankOrNull(timestamp)) {
            return "";
        }
        try {
            java.util.Date date = dateTimeSecondsFormat.parse(timestamp);
            return dateTimeMinutesFormat.format(date);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            return timestamp;
        }
    }

    /**
     * With isUs true the code is first passed through appendUsSuffix and then resolved to a server
     * field name, except "302", which is sent as is; with isUs false the code is returned
     * untouched. Example: ("495", true) looks up "495US", while ("4", false) returns "4".
     */
    public static String toServerCode(String fieldCode, boolean isUs) {
        if (isUs) {
            fieldCode = appendUsSuffix(fieldCode);
            return "302".equals(fieldCode) ? "302" : FieldNameMap.lookupFieldName(fieldCode);
        }
        return fieldCode;
    }

    /**
     * Returns false in all cases, so fillPorData calls toServerCode with isUs false and looks
     * fields up by their plain codes.
     */
    public static boolean isNotSupported() {
        return false;
    }

    /**
     * Builds an OR filter from six fixed 451 exchange clauses plus any extra clauses, wrapped in
     * parentheses; e.g. buildExchangeFilter("x") gives "(451=NYSE|...|451=IEX|x)". A null array or
     * no arguments leaves just the six fixed clauses.
     */
    public static String buildExchangeFilter(String... markets) {
        StringBuilder marketFilter = new StringBuilder("451=NYSE|451=NASDAQ|451=ARCA|451=NYSE-M|451=BZX|451=IEX");
        if (markets != null) {
            for (String market : markets) {
                marketFilter.append("|").append(market);
            }
        }
        return "(" + marketFilter + ")";
    }

    /**
     * Only when the mode flag is unset and the active quote code is a US code are both the primary
     * and secondary quote codes reset to "1"; otherwise nothing changes.
     */
    public static void refreshPeriodIfNeeded() {
        if (AppStateFlags.isModeUnset() && DataLoadScreen.isUsCode(AppHelper.getActiveQuoteCode())) {
            AppHelper.setPrimaryQuoteCode("1");
            AppHelper.setSecondaryQuoteCode("1");
        }
    }

    /**
     * Outside mode two the result is 0. In mode two, update-type setting 2 maps to 3 and setting 3
     * maps to 5, while any other setting, 1 included, leaves -1. requestTradeStatus calls this
     * when its caller passes -1.
     */
    public static int getUpdateTypeCode() {
        int type = -1;
        if (AppStateFlags.isModeTwo()) {
            int updateTypeSetting = SettingHelper.updateType;
            if (updateTypeSetting == 2) {
                type = 3;
            } else if (updateTypeSetting == 3) {
                type = 5;
            }
        } else {
            type = 0;
        }
        return type;
    }

    /**
     * Copies the index infos into a new list, so sorting with QuoteItemComparator leaves the
     * shared map alone, then collects each non-null item's code. Nulls are skipped only after
     * sorting, so the comparator still receives them.
     */
    public static List<String> getSortedPeriodNames() {
        List<String> names = new ArrayList<>();
        List<StockItem> sortedIndices = new ArrayList<>(DataLoadScreen.indexInfos.values());
        Collections.sort(sortedIndices, new QuoteItemComparator());
        for (StockItem item : sortedIndices) {
            if (item != null) {
                names.add(item.getCode());
            }
        }
        return names;
    }

    /**
     * Maps an interval to a count plus unit letter, e.g. MIN_15 gives "15I" and WEEK gives "1W";
     * null or any interval not listed falls back to "5I".
     */
    public static String getPeriodCode(ChartInterval interval) {
        String code = "5I";
        if (interval != null) {
            if (interval == ChartInterval.MIN_1) {
                code = "1I";
            } else if (interval == ChartInterval.MIN_3) {
                code = "3I";
            } else if (interval == ChartInterval.MIN_5) {
                code = "5I";
            } else if (interval == ChartInterval.MIN_15) {
                code = "15I";
            } else if (interval == ChartInterval.MIN_30) {
                code = "30I";
            } else if (interval == ChartInterval.MIN_60) {
                code = "60I";
            } else if (interval == ChartInterval.DAY) {
                code = "1D";
            } else if (interval == ChartInterval.WEEK) {
                code = "1W";
            } else if (interval == ChartInterval.MONTH) {
                code = "1M";
            }
        }
        return code;
    }

    /**
     * Wraps a localized label for N, C, R, P or O in parentheses; empty, null or any other status
     * yields "(--)".
     */
    public static String getTradeStatusText(String status) {
        String value = "--";
        if (!TextUtils.isEmpty(status)) {
            switch (status) {
                case "N":
                    value = AppHelper.getString2(StringIds.tradeStatusN);
                    break;
                case "C":
                    value = AppHelper.getString2(StringIds.tradeStatusC);
                    break;
                case "R":
                    value = AppHelper.getString2(StringIds.tradeStatusR);
                    break;
                case "P":
                    value = AppHelper.getString2(StringIds.tradeStatusP);
                    break;
                case "O":
                    value = AppHelper.getString2(StringIds.tradeStatusO);
                    break;
            }
        }
        return "(" + value + ")";
    }


    /**
     * Latest trade-status letter and formatted server time. The callbacks in requestTradeStatus
     * write them, and the view and status checks read them; both stay empty until a response fills
     * them.
     */
    public static String tradeStatus = "";
    public static String serverTimestamp = "";

    /**
     * Each view is null-checked separately, so a missing label is skipped without affecting the
     * others. In trade mode the first label shows only the bracketed status; otherwise the first
     * label gets a mode label and the second shows the time label, a colon, serverTimestamp and
     * the bracketed status, e.g. "<time label>:" + serverTimestamp + "(--)" before any status
     * arrives.
     */
    public static void updateTradeStatusView(boolean isTrade) {
        if (TabPagerFragment.tabLayoutOne != null) {
            TabPagerFragment.tabLayoutOne.setVisibility(View.VISIBLE);
        }
        if (isTrade) {
            if (TabPagerFragment.tabLabelOne != null) {
                TabPagerFragment.tabLabelOne.setText(getTradeStatusText(tradeStatus));
            }
        } else {
            if (TabPagerFragment.tabLabelOne != null) {
                if (AppStateFlags.isModeOne()) {
                    TabPagerFragment.tabLabelOne.setText(AppHelper.getString2(StringIds.modeOneStatusLabel));
                } else {
                    TabPagerFragment.tabLabelOne.setText(AppHelper.getString2(StringIds.defaultStatusLabel));
                }
            }
            if (TabPagerFragment.tabLabelTwo != null) {
                TabPagerFragment.tabLabelTwo.setVisibility(View.VISIBLE);
                String timeLabel = AppHelper.getString2(StringIds.timeLabel) + ":";
                TabPagerFragment.tabLabelTwo.setText(timeLabel + serverTimestamp + getTradeStatusText(tradeStatus));
            }
        }
    }

    /**
     * A blank or null tradeStatus is false here and in the two checks below; isTradeStatusNcp
     * accepts any of N, C or P.
     */
    public static boolean isTradeStatusO() {
        if (StringUtil.isBlankOrNull(tradeStatus)) {
            return false;
        }
        return tradeStatus.equals("O");
    }

    public static boolean isTradeStatusNcp() {
        if (StringUtil.isBlankOrNull(tradeStatus)) {
            return false;
        }
        if (tradeStatus.equals("N") || tradeStatus.equals("C") || tradeStatus.equals("P")) {
            return true;
        }
        return false;
    }


    public static boolean isTradeStatusR() {
        if (StringUtil.isBlankOrNull(tradeStatus)) {
            return false;
        }
        return tradeStatus.equals("R");
    }

    /**
     * True only in mode two with update-type setting 1, which is also a case where
     * getUpdateTypeCode returns -1; requestTradeStatus uses this to pick the listener path.
     */
    public static boolean isUpdateTypeOne() {
        if (AppStateFlags.isModeTwo()) {
            int updateTypeSetting = SettingHelper.updateType;
            if (updateTypeSetting == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True in mode one or mode two; requestTradeStatus uses it to choose between the two
     * trade-status snapshot API names.
     */
    public static boolean isStreamingOrAccount() {
        return AppStateFlags.isModeTwo() || AppStateFlags.isModeOne();
    }


    /**
     * Only sends a screen-view name for sector ids SEC.1 through SEC.9; empty, null or unknown ids
     * send nothing, and no other state changes.
     */
    public static void applySectorSelection(String sectorId) {
        if (TextUtils.isEmpty(sectorId)) {
            return;
        }
        switch (sectorId) {
            case "SEC.1":
                AppHelper.sendScreenView("USStock_ChinConceptStock_ChinTechStock");
                break;
            case "SEC.2":
                AppHelper.sendScreenView("USStock_ChinConceptStock_ChinStock");
                break;
            case "SEC.3":
                AppHelper.sendScreenView("USStock_Sector_Tech");
                break;
            case "SEC.4":
                AppHelper.sendScreenView("USStock_Sector_Fin");
                break;
            case "SEC.5":
                AppHelper.sendScreenView("USStock_Sector_Med");
                break;
            case "SEC.6":
                AppHelper.sendScreenView("USStock_Sector_Media");
                break;
            case "SEC.7":
                AppHelper.sendScreenView("USStock_Sector_Automobile");
                break;
            case "SEC.8":
                AppHelper.sendScreenView("USStock_Sector_Ind");
                break;
            case "SEC.9":
                AppHelper.sendScreenView("USStock_HotUSStock_USStocks");
                break;
        }
    }

    /**
     * Sets porData's code, then writes each field only when its key is present, so absent keys
     * leave earlier values in porData. Fields 9 to 12, 49, 34, 41 and 42 pass through
     * formatTrimmedDecimal, 40 through formatSignedChange and 36 as a two-decimal percent, and the
     * rest are copied as strings. Null porData or fields returns with nothing changed. Any
     * exception is printed and ends the copy, keeping the fields already written.
     */
    public static void fillPorData(String orgCode, PorDataStruct porData, Map<String, Object> fields) {
        if (porData == null || fields == null) {
            return;
        }
        try {
            boolean isUs = isNotSupported();
            porData.setCode(orgCode);
            if (fields.containsKey(toServerCode("4", isUs))) {
                // The presence of field 4 also clears the global default suffix, even before its
                // value is read.
                AppHelper.defaultSuffix = "";
                porData.setField4(StockDisplayUtil.getMapString(fields, toServerCode("4", isUs)));
            }
            if (fields.containsKey(toServerCode("3", isUs))) {
                porData.setField3(((StockDisplayUtil.getMapString(fields, toServerCode("3", isUs)))));
            }
            if (fields.containsKey(toServerCode("2", isUs))) {
                porData.setField2(((StockDisplayUtil.getMapString(fields, toServerCode("2", isUs)))));
            }
            if (fields.containsKey(toServerCode("9", isUs))) {
                porData.setField9(StockDisplayUtil.formatTrimmedDecimal(fields.get(toServerCode("9", isUs))));
            }
            if (fields.containsKey(toServerCode("10", isUs))) {
                porData.setField10(StockDisplayUtil.formatTrimmedDecimal(fields.get(toServerCode("10", isUs))));
            }
            if (fields.containsKey(toServerCode("11", isUs))) {
                porData.setField11(StockDisplayUtil.formatTrimmedDecimal(fields.get(toServerCode("11", isUs))));
            }
            if (fields.containsKey(toServerCode("12", isUs))) {
                porData.setField12(StockDisplayUtil.formatTrimmedDecimal(fields.get(toServerCode("12", isUs))));
            }
            if (fields.containsKey(toServerCode("49", isUs))) {
                porData.setField49(StockDisplayUtil.formatTrimmedDecimal(fields.get(toServerCode("49", isUs))));
            }
            if (fields.containsKey(toServerCode("34", isUs))) {
                porData.setField34(StockDisplayUtil.formatTrimmedDecimal(fields.get(toServerCode("34", isUs))));
            }
            if (fields.containsKey(toServerCode("41", isUs))) {
                porData.setField41(StockDisplayUtil.formatTrimmedDecimal(fields.get(toServerCode("41", isUs))));
            }
            if (fields.containsKey(toServerCode("42", isUs))) {
                porData.setField42(StockDisplayUtil.formatTrimmedDecimal(fields.get(toServerCode("42", isUs))));
            }
            if (fields.containsKey(toServerCode("40", isUs))) {
                porData.setField40((StockDisplayUtil.formatSignedChange(fields.get(toServerCode("40", isUs)))));
            }
            if (fields.containsKey(toServerCode("36", isUs))) {
                porData.setField36(StringUtil.formatPercent(fields.get(toServerCode("36", isUs)), 2, true));
            }
            if (fields.containsKey(toServerCode("286", isUs))) {
                porData.setField286(StockDisplayUtil.getMapString(fields, toServerCode("286", isUs)));
            }
            if (fields.containsKey(toServerCode("223", isUs))) {
                porData.setField223(StockDisplayUtil.getMapString(fields, toServerCode("223", isUs)));
            }
            // The exchange field takes field 470 when field 451 reads NASDAQ and field 471 for any
            // other value, e.g. 451=NYSE copies 471. The chosen key is not checked for presence,
            // so getMapString decides what an absent key gives.
            if (fields.containsKey(toServerCode("451", isUs))) {
                porData.setExchangeField(StockDisplayUtil.getMapString(fields, toServerCode(("NASDAQ".equals(StockDisplayUtil.getMapString(fields, toServerCode("451", isUs)))) ? "470" : "471", isUs)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With updateType -1 and isUpdateTypeOne true, a listener stores each status and posts 11113.
     * Every other case cancels any auto snapshot on the market-status key and then subscribes to a
     * chart snapshot with a resolved type. There, -1 is resolved through getUpdateTypeCode, e.g.
     * mode two with setting 3 gives 5, and any other value is passed through as given.
     */
    public static void requestTradeStatus(final Handler handler, final int updateType) {
        QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
        if (updateType == -1 && UsCoreHelper.isUpdateTypeOne()) {
            core.subscribeUsMarketCode(UsFieldKeys.usMarketStatus, new MarketStatusListener() {
                @Override
                public void onStatusChanged(String status) {
                    tradeStatus = status;
                    if (handler != null) {
                        handler.sendEmptyMessage(11113);
                    }
                }
            });
        } else {
            int type = updateType;
            if (type == -1) {
                type = UsCoreHelper.getUpdateTypeCode();
            }

            // Mode one or mode two selects the usTradeStatus API name; every other mode selects
            // usTradeStatusDl.
            String fieldName = UsCoreHelper.isStreamingOrAccount() ? QuoteFieldKeys.usTradeStatus : QuoteFieldKeys.usTradeStatusDl;
            core.cancelAutoSnapshot(UsFieldKeys.usMarketStatus);
            core.subscribeChartSnapshot(UsFieldKeys.usMarketStatus, new ResponseCallback() {
                @Override
                public void onResponse(ResponseWrapper response) {
                    // A null response or null data is logged and dropped, so tradeStatus and
                    // serverTimestamp keep their previous values.
                    if (response == null || response.getData() == null) {
                        Logger.log(UsFieldKeys.otherEventName, "sendTradeStatus方法  出现了啥情况？？ " + (response == null ? null : response.getData()));
                        return;
                    }
                    if (response.getStatus() == ResponseWrapper.STATUS_SUCCESS) {
                        // The data is cast to a map from market key to field map, and only the
                        // entry keyed "US" is acted on.
                        Map<String, Map<String, Object>> ud = (Map<String, Map<String, Object>>) response.getData();
                        for (String key : ud.keySet()) {
                            Map<String, Object> maps = ud.get(key);
                            if ("US".equals(key)) {
                                if (maps.containsKey("serverTimestamps")) {
                                    String serverTimestampsString = (String) maps.get("serverTimestamps");
                                    if (!TextUtils.isEmpty(serverTimestampsString)) {
                                        // Only the second comma-separated element is used. Its
                                        // third space-separated token is saved, and the whole
                                        // element goes through formatTimestamp with that token
                                        // appended after a space, so "D T Z" becomes
                                        // formatTimestamp("D T Z") + " Z". If parsing fails,
                                        // formatTimestamp returns the element unchanged, so Z
                                        // appears twice.
                                        String[] serverTimestamps = serverTimestampsString.split(",");
                                        if (serverTimestamps != null && serverTimestamps.length > 1) {
                                            serverTimestamp = serverTimestamps[1];
                                            String httpTimestamp = "";
                                            if (serverTimestamp != null && serverTimestamp.split(" ").length > 2) {
                                                httpTimestamp = serverTimestamp.split(" ")[2];
                                            }
                                            serverTimestamp = UsCoreHelper.formatTimestamp(serverTimestamp) + " " + httpTimestamp;
                                        }
                                    }
                                }
                                // Field 302 becomes the new tradeStatus and triggers the same
                                // 11113 message as the listener path; a response that updates only
                                // the timestamp posts no message.
                                if (maps.containsKey("302")) {
                                    tradeStatus = (StockDisplayUtil.getMapString(maps, "302"));
                                    if (handler != null) {
                                        handler.sendEmptyMessage(11113);
                                    }
                                }
                            }
                        }
                    } else {
                        // A non-success status is only logged with the request name, leaving the
                        // shared fields untouched.
                        Logger.log(UsFieldKeys.otherEventName, "sendTradeStatus方法  onReceivedData: " + response.getRequestName());
                    }
                }
            }, MarketType.US_CORE, SnapshotApiRegistry.getApi(fieldName), Arrays.asList(new String[]{"US"}), new HashMap<String, Object>(), type);
        }
    }
}
