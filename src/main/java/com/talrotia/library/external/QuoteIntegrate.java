/*
 * Fetches quotes for a list of stock codes and turns each reply into QuoteRecord lists for a
 * fragment. sendRequestForTrade splits the codes into A-share, HK and other groups and sends a
 * different request for each group. US codes in the other group can also go to a core subscription
 * that answers through quoteDataModel. Network callbacks post to mHandlerQuoteIntegrate, which
 * hands records to refresh() or raw messages to _refreshUI(); subclasses override both. init()
 * must run before requests, because the HK path branches on the flags it sets.
 */
package com.talrotia.library.external;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.log.AppFacade;
import app.log.Logger;

import k4.VcmData;

import market.MarketType;

import app.event.ResponseWrapper;

import app.quote7.DataItem;
import app.quote7.QuoteRecord;

import app.model2.DataGroup;
import app.model2.QuoteStruct;

import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;

import app.core3.UsCoreHelper;

import app.quote2.QuoteSubscriptionManager;

import app.resources.StringIds;

import com.android.volley.VolleyError;

import net.torranor.ResponseCallback;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.QuoteCountDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Abstract fragment base. The default refresh() only hides the loading indicator, and _refreshUI,
 * handleQuoteStruct and handleUI do nothing. Subclasses supply the display by overriding them.
 */
@Keep
  public abstract class QuoteIntegrate extends QuoteRefreshFragment {
    private String gmResponse;
    /**
     * Values for Message.what that mHandlerQuoteIntegrate switches on. It also handles the literal
     * codes 11113 (US timestamp and trade status) and 7777777 (HK quote-info or bid/ask update),
     * passing both to _refreshUI.
     */
    public static final int MULTIQUOTE_ASHARE_DATA = 200003;
    public static final int MULTIQUOTE_GLOBAL_DATA = 300004;
    public static final int MULTI_QUOTE_GM_DATA = 400005;
    public static final int MULTI_QUOTE_US_DATA = 500006;
    /**
     * Market-status flags copied from AppStateFlags by init(). They stay false until init() runs,
     * so sendRequestForHKStock would take its non-isSS branch before then.
     */
    public boolean isSS = false;
    public boolean isRT = false;
    public boolean isDL = false;
    public boolean isUSSS = false;
    public boolean isUSRT = false;
    public boolean isUSDL = false;
    /**
     * Static, so every instance shares it. processSSResult sets it from each record's field 34 and
     * reads it when rounding the CAS and dPos prices. A record without field 34 reuses the value
     * left by the previous record or call.
     */
    public static int nominalDependentDecimalPlaces = 3;
    /**
     * Settable endpoints. When SECURITIES_INFORMATION_URL is empty, sendRequestForGlobal uses
     * DEFAULT_SECURITIES_INFORMATION_URL instead.
     */
    public static String SECURITIES_INFORMATION_URL = "";
    public static String SECURITIES_ENQUIRY_URL = "";
    public static final String DEFAULT_SECURITIES_INFORMATION_URL = "https://securities.example/i/sec/info";
    public static final String DEFAULT_SECURITIES_ENQUIRY_URL = "https://securities.example/i/sec/query";
    /**
     * Last update time string. Network listeners overwrite it from the HK, bid/ask and multi-quote
     * responses.
     */
    public String times = "";
    /**
     * Raw A-share reply, kept between the network callback and the MULTIQUOTE_ASHARE_DATA message.
     * The handler parses whatever is stored when the message runs, so a newer reply that arrives
     * first replaces the older one.
     */
    private String ashareResponse;


    /**
     * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
     * that creates the fragment. Every network callback below funnels its result through this
     * handler rather than touching records directly.
     */
    public Handler mHandlerQuoteIntegrate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            switch (msg.what) {
                case MULTIQUOTE_ASHARE_DATA:
                    // Parsing happens here, on the handler's thread, not in the network thread
                    // that stored the string.
                    ArrayList<QuoteRecord> results = processAShareResponse(ashareResponse);
                    refresh(results);
                    break;
                case MULTIQUOTE_GLOBAL_DATA:
                    bundle = msg.getData();
                    // The error listener in sendRequestForGlobal posts a bundle with an "Error"
                    // key, and it is dropped here. _refreshUI therefore only receives bundles
                    // carrying the "Json" reply.
                    if (bundle.containsKey("Error")) {
                        return;
                    }
                    _refreshUI(msg);
                    break;
                case MULTI_QUOTE_US_DATA:
                    // obj is the list that quoteDataModel built. The unchecked cast depends on
                    // that sender.
                    ArrayList<QuoteRecord> usResults = (ArrayList<QuoteRecord>) msg.obj;
                    refresh(usResults);
                    break;
                case 11113:
                case 7777777:
                    _refreshUI(msg);
                    break;
            }
        }

    };
    /**
     * Receives US core snapshot or subscription data as a map from code to field map. Codes found
     * in the inherited codes or usCodes lists become QuoteRecords. The "US" entry is not a stock:
     * it carries server timestamps and trade status, which are forwarded as message 11113.
     */
    private ResponseCallback quoteDataModel = new ResponseCallback() {

        @Override
        public void onResponse(ResponseWrapper response) {
            if (response != null && response.getData() != null) {
                if (response.getType() == ResponseWrapper.TYPE_DATA) {
                    // One list gathers records for all codes in this response, so the handler gets
                    // a single MULTI_QUOTE_US_DATA message per response, not one per code.
                    ArrayList<QuoteRecord> returnData = new ArrayList<QuoteRecord>();
                    Map<String, Map<String, Object>> quoteMap = (Map<String, Map<String, Object>>) response.getData();
                    Iterator<String> iterator = quoteMap.keySet().iterator();
                    boolean canReturn = false;
                    while (iterator.hasNext()) {
                        String code = iterator.next();
                        Map<String, Object> data = quoteMap.get(code);
                        // "US" is excluded even if it appears in codes or usCodes, so it always
                        // takes the status branch.
                        if ((codes.contains(code) || usCodes.contains(code)) && !code.equals("US")) {
                            setReturnData(data, returnData, UsCoreHelper.isNotSupported());
                            // The cache is updated after each code with the list built so far, so
                            // it ends holding every record from this response.
                            AppHelper.cacheStockList(returnData);
                            if (returnData.size() > 0) {

                                canReturn = true;
                            }
                            // send update timestamp
                        } else if ("US".equals(code)) {
                            Bundle bData = new Bundle();
                            if (data.containsKey("serverTimestamps")) {
                                String timeStamp = (String) data.get("serverTimestamps");
                                if (!TextUtils.isEmpty(timeStamp)) {
                                    // Only the second comma-separated part is forwarded. For
                                    // "a,b,c", "TimeStamp" becomes "b"; a value with no comma adds
                                    // no timestamp.
                                    String[] timeStampArr = timeStamp.split(",");
                                    if (timeStampArr.length > 1) {
                                        bData.putString("TimeStamp", timeStampArr[1]);
                                    }
                                }
                            }
                            // The field key goes through toServerCode with the same
                            // isNotSupported() flag that setReturnData uses. The status is stored
                            // in the static UsCoreHelper.tradeStatus as well as the message
                            // bundle.
                            if (data.containsKey(UsCoreHelper.toServerCode("302", UsCoreHelper.isNotSupported()))) {
                                UsCoreHelper.tradeStatus = StockDisplayUtil.getMapString(data, UsCoreHelper.toServerCode("302", UsCoreHelper.isNotSupported()));
                                bData.putString("TradeStatus", UsCoreHelper.tradeStatus);
                            }
                            Message msg = Message.obtain();
                            msg.what = 11113;
                            msg.setData(bData);
                            mHandlerQuoteIntegrate.sendMessage(msg);
                        }
                    }
                    // The US-data message is sent only when at least one stock record was built. A
                    // response holding only the "US" entry yields just the 11113 message.
                    if (canReturn) {
                        Message returnMsg = Message.obtain();
                        returnMsg.what = MULTI_QUOTE_US_DATA;
                        returnMsg.obj = returnData;
                        mHandlerQuoteIntegrate.sendMessage(returnMsg);
                    }
                }
            }
        }
    };

    /**
     * Copies the six status flags from AppStateFlags. Call it before any send method, because
     * sendRequestForHKStock reads isSS and isRT.
     */
    @Keep
    protected void init() {
        isSS = AppStateFlags.isStatusThree();
        isRT = AppStateFlags.isStatusOne();
        isDL = AppStateFlags.isStatusZero();
        isUSSS = AppStateFlags.isModeTwo();
        isUSRT = AppStateFlags.isModeOne();
        isUSDL = AppStateFlags.isModeZero();
    }

    /**
     * Hook for failed requests; it only hides the loading indicator that the send methods show.
     */
    public void dealWithErrorResponse() {
        setLoadingVisibility(false);
    }

    /**
     * Passes isUpdated=false and no extra arguments, so global codes in the list are skipped.
     */
    public void sendRequestForTrade(List<String> codes, List<String> tradeFlags, boolean isBMP) {
        sendRequestForTrade(codes, tradeFlags, isBMP, false);
    }

    /**
     * Splits codes by market and sends one request per non-empty group. Global codes are requested
     * only when objs[0] gives their field list and objs[1] a Boolean; without them they are skipped.
     */
    public void sendRequestForTrade(List<String> codes, List<String> tradeFlags, boolean isBMP, boolean isUpdated, Object... objs) {
        // separateCodeList always returns three lists in the order HK, A-share, other; the indexes
        // below depend on that order.
        List<List<String>> codesDivide = separateCodeList(codes);
        List<String> hkCodesList = codesDivide.get(0);
        List<String> ashareCodesList = codesDivide.get(1);
        List<String> globalCodesList = codesDivide.get(2);
        if (hkCodesList.size() > 0)
            sendRequestForHKStock(hkCodesList, tradeFlags, isBMP, isUpdated);

        // sendRequestForAShareFromEtt appends "201" and "311" to the same tradeFlags list. The
        // caller's list grows by two entries on every call that has A-share codes. The HK request
        // is issued before that append.
        if (ashareCodesList.size() > 0) {
            sendRequestForAShareFromEtt(ashareCodesList, tradeFlags);
        }

        // objs[0] must be the field-code list and objs[1] a non-null Boolean, because the cast
        // unboxes it into sendRequestForGlobal's boolean parameter.
        if (globalCodesList.size() > 0 && objs.length > 1) {
            sendRequestForGlobal(globalCodesList, (List) objs[0], (Boolean) objs[1]);
        }


    }

    /**
     * The order of tests decides overlaps: A-share is checked first, then HK, and everything else,
     * US codes included, goes to the last list. For example, "SH.600000" is A-share, "00700" is
     * HK, and "AAPL.US" is other. A null list gives three empty lists.
     */
    private List<List<String>> separateCodeList(List<String> codesList) {
        List<String> hkCodesList = new ArrayList<>();
        List<String> ashareCodesList = new ArrayList<>();
        List<String> globalCodesList = new ArrayList<>();
        List<List<String>> codesDivide = new ArrayList<>();
        if (codesList != null) {
            for (String code : codesList) {
                if (isAShare(code)) {
                    ashareCodesList.add(code);
                } else if (isHKId(code)) {
                    hkCodesList.add(code);
                } else {
                    globalCodesList.add(code);
                }
            }
        }
        codesDivide.add(hkCodesList);
        codesDivide.add(ashareCodesList);
        codesDivide.add(globalCodesList);
        return codesDivide;
    }

    /**
     * Removes US codes in place, so the list must be mutable; null is ignored. It uses the same
     * substring test as isUSMarket.
     */
    private void filterUSCodes(List<String> codesList) {
        if (codesList == null) return;
        codesList.removeIf(QuoteIntegrate::isUSMarket);
    }

    /**
     * True if any code contains "US" anywhere, the same test as isUSMarket. The list must not be
     * null.
     */
    private boolean existUSCodes(List<String> codesList) {
        for (String code : codesList) {
            if (code.contains("US")) return true;
        }
        return false;
    }

    /**
     * "2", "3" and "4" match the name field ids that processSSResult reads as Traditional Chinese,
     * Simplified Chinese and English names. The field follows the app language, and English is the
     * fallback.
     */
    public String getNameSortField() {
        return SettingHelper.checkLan(SettingHelper.TC) ? "2" : (SettingHelper.checkLan(SettingHelper.SC) ? "3" : "4");
    }

    /**
     * Runs requestRefreshPair on a new background thread with the codes joined by commas. The
     * listener only updates times and posts no handler message.
     */
    private void sendMultiQuoteDate(List<String> codes) {
        Logger.debug("Quinn-2020_09_14", "-> sendMultiQuoteDate");
        new Thread() {
            @Override
            public void run() {
                RequestCommand.requestRefreshPair(
                        new RefreshContentFragment.RefreshListener() {
                            @Override
                            public void onCodesChanged(String[] updateTimeMap) {
                                // Keeps the text of updateTimeMap[1] before its first comma;
                                // "t1,t2" gives "t1". The element must contain a comma, because
                                // indexOf returning -1 would make substring throw.
                                times = updateTimeMap[1].substring(0, updateTimeMap[1].indexOf(','));
                            }

                            @Override
                            public void onRefreshStart() {
                            }
                        },
                        AppHelper.getString2(StringIds.multiQuoteUrl),
                        changeCodesToString(codes),
                        "");
            }
        }.start();
    }

    /**
     * Access level 1 uses the multi-quote request and level 2 submits the code list with flag "2".
     * Any other level sends nothing.
     */
    private void sendRequestForAShare(List<String> codes, List<String> codeFlags) {
        if (AppStateFlags.getAccessLevel() == 1) {
            sendMultiQuoteDate(codes);
        } else if (AppStateFlags.getAccessLevel() == 2) {
            RequestCommand.submitCodeListRequest(codes, codeFlags, "2");
        }
    }

    /**
     * The host comes from extraParams "ccds" and the path segment from referrerParam. The token is
     * extraParams "authToken", sent in the form body next to the comma-joined codes and field ids.
     */
    private void sendRequestForAShareFromEtt(List<String> codesList, List<String> codeFlag) {
        String sessionId = AppHelper.extraParams.get("ccds");
        String userId = AppHelper.extraParams.get("authToken");
        String navigation = AppHelper.referrerParam;

        String ashareUrl = "https://" + sessionId + "/" + navigation + "/StreamServer/QuoteSearchServlet";
        // Adds fields 201 and 311 to the caller's list; processAShareResponse reads them as spread
        // type and extra.
        codeFlag.add("201");
        codeFlag.add("311");
        String codeListStr = changeCodesToString(codesList);
        String fieldListStr = changeCodesToString(codeFlag);
        String params = "code=" + codeListStr + "&fieldid=" + fieldListStr + "&token=" + userId;
        new Thread() {
            @Override
            public void run() {
                // On success the body is stored in ashareResponse and the handler parses it later.
                // On error nothing is posted, so no refresh happens for that request.
                RequestCommand.send4StringCommon(new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ashareResponse = response;
                        mHandlerQuoteIntegrate.sendEmptyMessage(MULTIQUOTE_ASHARE_DATA);
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, ashareUrl, params);

            }
        }.start();
    }

    /**
     * Picks the display name by notification language. "", "-" and "--" count as missing. For
     * "sc", the order is SC name, then English, then "". For "tc", it is TC name, then English,
     * then "". Any other language gets English or "". For example, with "sc", a TC name, SC "-"
     * and English "Tencent", the result is "Tencent". Each argument must be a String or null, or
     * the cast throws.
     */
    public static String processCodeName(Object tcName, Object scName, Object enName) {
        String tc = checkName((String) tcName);
        String chsName = checkName((String) scName);
        String en = checkName((String) enName);

        if(tc == null && chsName == null && en == null) return "";
        if(SettingHelper.getNotificationLanCode().equals("sc")){
            if(chsName!=null){
                return chsName;
            }
            else if(en == null){
                return "";
            }else{
                return en;
            }
        }else if(SettingHelper.getNotificationLanCode().equals("tc")){
            if(tc == null){
                return en == null?"":en;
            }else return tc;
        }else{
            return en == null? "" :en;
        }

    }
    /**
     * Maps the placeholder values "", "-" and "--" to null so that processCodeName can test one
     * case.
     */
    private static String checkName(String name){
        if(name == null ||  name.equals("") || name.equals("-")|| name.equals("--")){
            return null;
        }
        return name;
    }

    /**
     * Replaces leading '0' characters with spaces, then trims. "00700" becomes "700", "000"
     * becomes "", and "HKG0001" stays unchanged because its first character is not '0'.
     * processSSResult compares these trimmed codes against the requested list.
     */
    public static String trimStockCode(String code) {// Modify stock code
        if (code == null) {
            return "";
        }

        StringBuffer buff = new StringBuffer(code);

        for (int i = 0; i < buff.length(); i++) {
            if (buff.charAt(i) == '0') {
                buff.setCharAt(i, ' ');
            } else {
                break;
            }
        }
        return buff.toString().trim();
    }

    /**
     * True only for codes of at least six characters starting with "SH." or "SZ.". "SH.600000"
     * passes, "SH.1" fails on length, and "sh.600000" fails because the test is case-sensitive. A
     * null code throws.
     */
    public static boolean isAShare(String code) {
        if (code.length() < 6 || !code.startsWith("SH.")) {
            if (code.length() < 6 || !code.startsWith("SZ.")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both exchange prefixes become "ASHG.", so "SZ.000001" becomes "ASHG.000001". Empty or
     * single-space input gives "", and other codes pass through unchanged.
     */
    public static String formatASharePrefix(String code) {
        if (code.equals("") || code.equals(" "))
            return "";

        if (code.startsWith("SH.") || code.startsWith("SZ."))
            return "ASHG." + code.substring(3);

        return code;
    }

    /**
     * True when the whole code parses as an int or contains "HKG". "00700" and "HKG.5" are true,
     * while "0700.HK" is false. A digit string above Integer.MAX_VALUE, such as "3000000000",
     * fails to parse and is false.
     */
    public static boolean isHKId(String code) {
        boolean result = true;
        try {
            Integer.parseInt(code);
        } catch (NumberFormatException ex) {
            result = false;
        }
        return code.contains("HKG") ? true : result;
    }

    /**
     * Case-sensitive substring test, so "US" anywhere in the code counts, not only as a suffix.
     */
    public static boolean isUSMarket(String code) {
        return code.contains("US");
    }

    /**
     * Shows the loading indicator. The isSS branch submits the whole code list. The other branches
     * use only the first code, for either a quote-info request or a multi/trade quote plus an
     * optional bid/ask request.
     */
    private void sendRequestForHKStock(List<String> codesList, List<String> codeFlag, boolean isBMP, boolean isUpdated) {
        Logger.debug("Quinn-2020_09_11", "-> sendRequestForHKStock");
        setLoadingVisibility(true);
        if (isSS) {
            RequestCommand.submitCodeListRequest(codesList, codeFlag, "2");
        } else {
            String code = codesList.get(0);
            // The quote-info request needs isBMP, isRT and a current menu id that parses to a
            // number above 0. The response stores quotecount as the new menu id, so a count of "0"
            // sends later calls down the else branch.
            boolean isQuoteInfo = isBMP && isRT && (StringUtil.parseIntOrDefault(AppHelper.getCurrentMenuId(), 0) > 0);
            if (isQuoteInfo) {
                String sessionId = LoginManager.getSessionId();
                String userId = AppHelper.userId;
                String company = AppHelper.getString2(StringIds.companyParam, AppHelper.navigationParam);
                String clientMode = AppFacade.isResourceFlagEnabled() ? "3" : "2";
                String parasm = "sessionId=" + sessionId + "&code=" + code + "&userId=" + userId + "&company=" + company + "&level=" + clientMode;
                RequestCommand.requestStringWithBody(
                        new com.android.volley.Response.Listener<List<String>>() {
                            @Override
                            public void onResponse(final List<String> stockInfo) {
                                // A non-null empty reply shows the expired message unless the
                                // feature is disabled. A null reply skips it and still reaches
                                // buildQuoteMap.
                                if (!AppHelper.isFeatureDisabled() && stockInfo != null && stockInfo.size() == 0)
                                    TradeMsgDialog.showExpiredMsg();
                                HashMap<String, String> holder = (HashMap) StockDisplayUtil.buildQuoteMap(stockInfo);
                                if (holder.containsKey("quotecount")) {
                                    String count = holder.get("quotecount");
                                    // The dialog needs the fragment attached for a context,
                                    // account id "1", and a count of "0".
                                    if (isAdded() && "1".equals(MainHelper.getAccountId()) && "0".equals(count))
                                        new QuoteCountDialog(getContext()).show();
                                    AppHelper.setCurrentMenuId(count);
                                }
                                if (holder.containsKey("snapshot")) {
                                    String snapShot = holder.get("snapshot");
                                    // The first letter of snapshot becomes the suffix in upper
                                    // case; "delay" gives "D". A null or empty value also gives
                                    // "D".
                                    AppHelper.defaultSuffix = (snapShot != null && snapShot.length() > 0) ? snapShot.substring(0, 1).toUpperCase() : "D";
                                }
                                if (holder.containsKey("time"))
                                    times = holder.get("time") != null ? holder.get("time").toString() : "";
                                // Message 7777777 reaches _refreshUI with no data; the subclass
                                // reads times and the AppHelper values set above.
                                mHandlerQuoteIntegrate.sendMessage(Message.obtain(mHandlerQuoteIntegrate, 7777777));
                            }
                        },
                        null,
                        AppHelper.getString2(StringIds.quoteInfoUrl),
                        parasm);
            } else {
                // isUpdated picks the trade-quote request. Neither request posts a handler
                // message: sendTradeQuote passes no listener, and sendMultiQuoteDate's listener
                // only updates times.
                if (isUpdated) {
                    sendTradeQuote(codesList);
                } else {
                    sendMultiQuoteDate(codesList);
                }
                if (isBMP) {
                    Logger.debug("Quinn-2020_09_21", "RequestCommand.sendQuoteRequestBmp( //quoteBidAsk.php");
                    // Bid/ask request for the first code only. Its listener keeps the HK part of
                    // the update times and then triggers _refreshUI.
                    RequestCommand.requestRefreshPair(
                            new RefreshContentFragment.RefreshListener() {
                                @Override
                                public void onCodesChanged(String[] updateTimeMap) {
                                    times = StockDisplayUtil.pickMarketPart(updateTimeMap, "HK");
                                    mHandlerQuoteIntegrate.sendMessage(Message.obtain(mHandlerQuoteIntegrate, 7777777));
                                }

                                @Override
                                public void onRefreshStart() {
                                }
                            },
                            AppHelper.getString2(StringIds.bidAskUrl, RequestCommand.contentDlType),
                            code,
                            "");
                }
            }
        }

    }

    /**
     * Splits codes into US and non-US and rebuilds one comma list with US codes first. For
     * ["A.US","0005","B.US"], it sends "A.US,B.US,0005". With no codes in one group, a comma is
     * left at the edge, as in "A.US,".
     */
    public void sendRequestForGlobal(List<String> quoteStocks, List<String> mFieldCodes, boolean isAdd) {
        List<String> usCodes = new ArrayList<>();
        List<String> globalCodes = new ArrayList<>();
        for (String code : quoteStocks) {
            if (isUSMarket(code)) {
                usCodes.add(code);
            } else {
                globalCodes.add(code);
            }
        }
        String sortedStock = String.join(",", usCodes) + "," + String.join(",", globalCodes);
        // A US subscription starts only when isAdd is true and US codes are present. Both branches
        // first cancel the existing usQuote subscription, so only one named US subscription is
        // live. The results arrive in quoteDataModel.
        if (isAdd && usCodes.size() > 0) {
            setLoadingVisibility(true);
            QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
            if (UsCoreHelper.isUpdateTypeOne()) {
                core.unsubscribeQuoteByName(UsFieldKeys.usQuote, MarketType.US_CORE);
                core.requestQuoteSnapshot(UsFieldKeys.usQuote, quoteDataModel, MarketType.US_CORE, usCodes, mFieldCodes);
            } else {
                int subscribeChartType = UsCoreHelper.getUpdateTypeCode();
                // The streaming/account flag picks the US snapshot API name, which
                // SnapshotApiRegistry resolves. The chart subscription type comes from
                // getUpdateTypeCode().
                String api = UsCoreHelper.isStreamingOrAccount() ? QuoteFieldKeys.quoteUs : QuoteFieldKeys.quoteUsDl;
                core.cancelAutoSnapshot(UsFieldKeys.usQuote);
                core.subscribeChartSnapshot(UsFieldKeys.usQuote, quoteDataModel, MarketType.US_CORE, SnapshotApiRegistry.getApi(api), usCodes, new HashMap<>(), subscribeChartType);
            }
        }
        if (!TextUtils.isEmpty(sortedStock)) {
            String url = SECURITIES_INFORMATION_URL.length() == 0 ? DEFAULT_SECURITIES_INFORMATION_URL : SECURITIES_INFORMATION_URL;
            String userToken = AppHelper.extraParams.get("authToken");
            // The reply body goes to the handler under "Json" and on to _refreshUI. A failure
            // posts a bundle with an "Error" key, which the handler drops.
            RequestCommand.send4StringCommon(new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("Json", response);
                    msg.setData(bundle);
                    msg.what = MULTIQUOTE_GLOBAL_DATA;
                    mHandlerQuoteIntegrate.sendMessageDelayed(msg, 0);
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Message errorMessage = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("Error", "");
                    errorMessage.setData(bundle);
                    errorMessage.what = MULTIQUOTE_GLOBAL_DATA;
                    mHandlerQuoteIntegrate.sendMessage(errorMessage);
                }
            }, url, "s=" + sortedStock + "&d=" + userToken);
        }
    }

    /**
     * Returns null when data is not a DataGroup. Otherwise it returns records only for items whose
     * trimmed code is in codes, so codes must hold trimmed forms such as "700", not "00700". The
     * field maps use numeric string keys; each present key fills the matching record field, and a
     * null value usually becomes "".
     */
    public static ArrayList<QuoteRecord> processSSResult(DataItem data, List<String> codes) {
        ArrayList<QuoteRecord> addCodeRecords = null;
        if (data instanceof DataGroup) {
            List<QuoteStruct> quoteStructList = ((DataGroup) data).getItems();
            addCodeRecords = new ArrayList<>();
            for (QuoteStruct qs : quoteStructList) {
                String code = qs.getCode();
                code = trimStockCode(code);
                Map quoteMap = qs.getFields();
                if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                    QuoteRecord newRecord = new QuoteRecord();
                    newRecord.setCode(code);

                    if (quoteMap.containsKey("2")) {
                        newRecord.setName(QuoteIntegrate.processCodeName(quoteMap.get("2"), quoteMap.get("3"), quoteMap.get("4")));
                    }
                    if (quoteMap.containsKey("2")) {
                        newRecord.setNameTc(quoteMap.get("2") == null? "":(String) quoteMap.get("2"));
                    }
                    if (quoteMap.containsKey("3")) {
                        newRecord.setNameSc(quoteMap.get("3")== null?"": (String) quoteMap.get("3"));
                    }
                    if (quoteMap.containsKey("4")) {
                        newRecord.setNameEng(quoteMap.get("4") == null?"":(String) quoteMap.get("4"));
                    }

                    if (quoteMap.containsKey("84")) {
                        // The board lot must be a Number; it is stored as its whole-number string.
                        newRecord.setBoardLot(quoteMap.get("84") == null ? "" : String.valueOf(((Number) quoteMap.get("84")).longValue()));
                    }
                    if (quoteMap.containsKey("85")) {
                        // Currency is cut to three characters; a shorter value gives "".
                        newRecord.setCurrency(quoteMap.get("85") == null ? "" : ((String) quoteMap.get("85")).length() < 3 ? "" : ((String) quoteMap.get("85")).substring(0, 3));
                    }
                    if (quoteMap.containsKey("201")) {
                        if (quoteMap.get("201") != null) {
                            // Text that does not parse as an int falls back to 0, so the spread
                            // type is always a whole-number string.
                            newRecord.setSpreadType("" + StringUtil.parseIntOrDefault("" + quoteMap.get("201"), 0));
                        } else {
                            newRecord.setSpreadType("0");
                        }
                    }
                    if (quoteMap.containsKey("34")) {
                        Object o = quoteMap.get("34");
                        if(o != null && !o.toString().equals("")){
                             // A nominal of 1000 or more sets two decimal places for the CAS and
                             // dPos prices below, and anything lower sets three. For example,
                             // 1250.5 gives two places and 98.2 gives three. The nominal itself is
                             // always formatted with three.
                             if(StringUtil.parseDoubleSafe(o.toString()) >= 1000 ){
                                 nominalDependentDecimalPlaces = 2;
                             }else{
                                 nominalDependentDecimalPlaces = 3;
                             }
                            newRecord.setNominal(StringUtil.formatFixed4(o.toString(), 3));
                        }else{
                            newRecord.setNominal("");
                        }
                    }
                    if (quoteMap.containsKey("52")) {
                        newRecord.setAsk(quoteMap.get("52") == null ? "" : StringUtil.formatFixed4(quoteMap.get("52"), 3));
                        newRecord.setAskChanged(true);
                    }
                    if (quoteMap.containsKey("53")) {
                        newRecord.setBid(quoteMap.get("53") == null ? "" : StringUtil.formatFixed4(quoteMap.get("53"), 3));
                        newRecord.setBidChanged(true);
                    }
                    if (quoteMap.containsKey("40")) {
                        newRecord.setChg(StringUtil.formatPercentPlain(quoteMap.get("40"), 3, true));
                    }
                    if (quoteMap.containsKey("36")) {
                        // Later calls overwrite this, so the stored percentage ends with two
                        // decimals.
                        newRecord.setChgPer(StringUtil.formatPercent(quoteMap.get("36"), 3, true));
                        newRecord.setChgPer(StringUtil.formatPercent(quoteMap.get("36"), 2, true));
                    }
                    // Quote type is "B" only for A-share codes at access level 1. Every other
                    // record gets "S".
                    if (isAShare(code) && AppStateFlags.getAccessLevel() == 1) {
                        newRecord.setQuoteType("B");
                    } else {
                        newRecord.setQuoteType("S");
                    }
                    if (quoteMap.containsKey("36")) {
                        newRecord.setChgPer(StringUtil.formatPercent(quoteMap.get("36"), 2, true));
                    }
                    // A missing key gives null; any other value must be a VcmData.
                    newRecord.vcmTrigger = (VcmData) quoteMap.get("422");
                    if(quoteMap.containsKey("424")){
                        newRecord.casRefPrice = StringUtil.formatRounded(quoteMap.get("424"), nominalDependentDecimalPlaces);

                    }
                    if(quoteMap.containsKey("425")){
                        newRecord.casUpLimit = StringUtil.formatRounded(quoteMap.get("425"), nominalDependentDecimalPlaces);

                    }
                    if(quoteMap.containsKey("426")){
                        newRecord.casDownLimit = StringUtil.formatRounded(quoteMap.get("426"), nominalDependentDecimalPlaces);
                    }
                    if(quoteMap.containsKey("427")){
                        newRecord.casDirection = quoteMap.get("427") == null? "":(String)quoteMap.get("427");
                    }
                    if(quoteMap.containsKey("428")){
                        // The value must be a Long or null. Null or negative gives ""; otherwise
                        // it is shortened to units with three digits.
                        Long tmp = (Long)quoteMap.get("428");
                        if(tmp == null || tmp <0) {
                            newRecord.casBalanceQty = "";
                        }else{
                            newRecord.casBalanceQty = StringUtil.formatAbbreviatedUnits((Long)quoteMap.get("428"),3);
                        }
                    }
                    if(quoteMap.containsKey("435")){
                        newRecord.casStatus = quoteMap.get("435") == null? "":(String)quoteMap.get("435");
                    }
                    if(quoteMap.containsKey("525")){
                        newRecord.dPosStatus = quoteMap.get("525") == null? "":(String)quoteMap.get("525");
                    }
                    if(quoteMap.containsKey("526")){
                        newRecord.dPosRefPrice = StringUtil.formatRounded(quoteMap.get("526"), nominalDependentDecimalPlaces);
                    }
                    if(quoteMap.containsKey("527")){
                        newRecord.dPosBidUpperLimit = StringUtil.formatRounded(quoteMap.get("527"), nominalDependentDecimalPlaces);
                    }
                    if(quoteMap.containsKey("528")){
                        newRecord.dPosBidLowerLimit = StringUtil.formatRounded(quoteMap.get("528"), nominalDependentDecimalPlaces);
                    }
                    if(quoteMap.containsKey("529")){
                        newRecord.dPosAskUpperLimit = StringUtil.formatRounded(quoteMap.get("529"), nominalDependentDecimalPlaces);
                    }
                    if(quoteMap.containsKey("530")){
                        newRecord.dPosAskLowerLimit = StringUtil.formatRounded(quoteMap.get("530"), nominalDependentDecimalPlaces);
                    }
                    if(quoteMap.containsKey("531")){
                        newRecord.dPosReserved = quoteMap.get("531") == null? "" : (String)quoteMap.get("531");
                    }
                    addCodeRecords.add(newRecord);
                }
            }
            // Only matched records are cached; an empty group caches an empty list.
            AppHelper.cacheStockList(addCodeRecords);
        }
        return addCodeRecords;
    }

    /**
     * Each item is matched against the inherited codes list. refresh() runs once per item that
     * yields records, so several groups cause several refreshes.
     */
    @Override
    public void _refresh(List<DataItem> resultList) {
        for (DataItem item : resultList) {
            //if item is DataGroup, convert and add to list
            ArrayList<QuoteRecord> addCodeRecords = processSSResult(item, codes);
            if (addCodeRecords != null && addCodeRecords.size() > 0) {
                refresh(addCodeRecords);
            }
        }
    }


    /**
     * Joins with commas and no spaces; ["a","b"] gives "a,b". Null or empty input gives "".
     */
    private String changeCodesToString(List<String> code) {
        String codes = "";
        if (code != null && code.size() > 0) {
            for (int i = 0; i < code.size(); i++) {
                if (i == 0) {
                    codes = codes + code.get(i);
                } else {
                    codes += "," + code.get(i);
                }
            }
        }
        return codes;
    }

    private ArrayList<QuoteRecord> processAShareResponse(String response) {
        ArrayList<QuoteRecord> addCodeRecords = new ArrayList<QuoteRecord>();
        ArrayList<String[]> aShareObjs = new ArrayList<>();
        String[] aShareKeys = new String[0];
        String aShareTimes = "";
        String s = response.replace("\n", "|");
        int countLine = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '|') {
                countLine++;
            } else {
                // A reply with no newline at all is treated as empty and returns no records.
                if (i == s.length() - 1 && countLine == 0) {
                    Logger.error("QuoteIntegrate", "AShareResponse is null");
                    return addCodeRecords;
                }
            }
        }
        for (int i = countLine; i >= countLine - countLine; i--) {
            if (i > 2) {
                // Takes the text after the last '|' as one row, then cuts it off s so that the
                // next pass sees the line before it.
                String temp = s.substring(s.lastIndexOf("|"));
                temp = temp.replace("|", "");
                if (temp.contains("\"")) {
                    // commas inside the quoted part are masked so the split keeps it as one value
                    String quoted = temp.substring(temp.indexOf("\""), temp.lastIndexOf("\"") + 1);
                    temp = temp.replace(quoted, quoted.replace(",", "#").replace("\"", ""));
                }
                // The -1 limit keeps trailing empty fields, so column positions still line up with
                // the keys.
                aShareObjs.add(temp.split(",", -1));
                s = s.substring(0, s.lastIndexOf("|"));
            } else if (i <= 1) {
                s = s.replace("|", "");
                aShareTimes = s;
                break;
            } else {
                // The key line; its positions name the columns of every data row.
                aShareKeys = s.substring(s.lastIndexOf("|")).replace("|", "").split(",", -1);
                s = s.substring(0, s.lastIndexOf("|"));
            }
        }
        for (int j = 0; j < aShareObjs.size(); j++) {
            QuoteRecord newRecord = new QuoteRecord();
            String[] values = aShareObjs.get(j);
            HashMap<String, String> quoteDatas = new HashMap<String, String>();
            for (int i = 0; i < values.length; i++) {
                // Turns the '#' used to mask commas in quoted values back into commas.
                if (values[i].contains("#"))
                    values[i] = values[i].replace("#", ",");
                // Values are matched to keys by position. A row with more columns than the key
                // line would index past aShareKeys and throw.
                quoteDatas.put(aShareKeys[i], values[i]);
            }
            newRecord.setTimestamp(aShareTimes);
            if (quoteDatas.containsKey("1"))
                newRecord.setCode(formatASharePrefix(quoteDatas.get("1")));
            if (quoteDatas.containsKey("2")) {
                newRecord.setNameTc(quoteDatas.get("2") == null? "":quoteDatas.get("2"));
                newRecord.setName(AppHelper.selectByLanguage(quoteDatas.get("2"), quoteDatas.get("3"), quoteDatas.get("4")));
            }
            if (quoteDatas.containsKey("3"))
                newRecord.setNameSc(quoteDatas.get("3") == null?"":quoteDatas.get("3"));
            if (quoteDatas.containsKey("4"))
                newRecord.setNameEng(quoteDatas.get("4") == null?"":quoteDatas.get("4"));
            if (quoteDatas.containsKey("84")) {
                newRecord.setBoardLot(quoteDatas.get("84")== null ? "" : quoteDatas.get("84"));
            }
            if (quoteDatas.containsKey("85")) {
                // Unlike processSSResult, a missing, empty or too-short currency gives a single
                // space here, not "".
                newRecord.setCurrency(quoteDatas.get("85") == null || quoteDatas.get("85").equals("") ? " " : quoteDatas.get("85").length() >= 3 ? quoteDatas.get("85").substring(0, 3) : " ");
            }
            if (quoteDatas.containsKey("34")) {
                newRecord.setNominal(StringUtil.isBlankOrNull(quoteDatas.get("34")) ? "" : StringUtil.formatFixed4(quoteDatas.get("34"),3));
            }
            if (quoteDatas.containsKey("52")) {
                newRecord.setAsk(StringUtil.isBlankOrNull(quoteDatas.get("52")) ? "" : StringUtil.formatFixed4(quoteDatas.get("52"),3));
                newRecord.setAskChanged(true);
            }
            if (quoteDatas.containsKey("53")) {
                newRecord.setBid(StringUtil.isBlankOrNull(quoteDatas.get("53")) ? "" : StringUtil.formatFixed4(quoteDatas.get("53"),3));
                newRecord.setBidChanged(true);
            }
            if (quoteDatas.containsKey("40")) {
                newRecord.setChg(StringUtil.formatPercentPlain(quoteDatas.get("40"),3, true));
            }
            if (quoteDatas.containsKey("36")) {
                newRecord.setChgPer(StringUtil.formatPercent(quoteDatas.get("36"), 3, true));
            }
            if (quoteDatas.containsKey("49")) {
                newRecord.setPrevClose(quoteDatas.get("49") == null ? "" : (quoteDatas.get("49")));
            }
            if (quoteDatas.containsKey("201")) {
                newRecord.setSpreadType(quoteDatas.get("201")== null ? "0" : quoteDatas.get("201"));
            }
            if (quoteDatas.containsKey("311")) {
                newRecord.setExtra(quoteDatas.get("311")== null ? "0" : quoteDatas.get("311"));
            }
            // Every record from this parser gets quote type "A", unlike the "B"/"S" types set in
            // processSSResult.
            newRecord.setQuoteType("A");
            addCodeRecords.add(newRecord);
        }
        AppHelper.cacheStockList(addCodeRecords);
        return addCodeRecords;
    }

    /**
     * Builds one US record from a core field map; each key is translated by toServerCode with
     * fullDecimal. Board lot is fixed at "1" and spread type at "0". The add is the last step in
     * the try, so a failed cast drops the record instead of adding a partial one.
     */
    private void setReturnData(Map<String, Object> dataMap, ArrayList<QuoteRecord> returnData, boolean fullDecimal) { //US
        QuoteRecord update = new QuoteRecord();
        try {
            if (dataMap.containsKey("1")) update.setCode((String) dataMap.get("1"));
            if (dataMap.containsKey(UsCoreHelper.toServerCode("85", fullDecimal)))
                update.setCurrency(StockDisplayUtil.getMapStringStripped(dataMap, UsCoreHelper.toServerCode("85", fullDecimal)));
            if (dataMap.containsKey(UsCoreHelper.toServerCode("34", fullDecimal)))
                update.setNominal(StockDisplayUtil.formatPriceFixed(dataMap.get(UsCoreHelper.toServerCode("34", fullDecimal))));
            if (dataMap.containsKey(UsCoreHelper.toServerCode("53", fullDecimal))) {
                update.setBid(StockDisplayUtil.formatThreeDecimals((dataMap.get(UsCoreHelper.toServerCode("53", fullDecimal)))));
                update.setBidChanged(true);
            }
            if (dataMap.containsKey(UsCoreHelper.toServerCode("52", fullDecimal))) {
                update.setAsk(StockDisplayUtil.formatThreeDecimals((dataMap.get(UsCoreHelper.toServerCode("52", fullDecimal)))));
                update.setAskChanged(true);
            }
            if (dataMap.containsKey(UsCoreHelper.toServerCode("40", fullDecimal)))
                update.setChg(StringUtil.formatPercentPlain(dataMap.get(UsCoreHelper.toServerCode("40", fullDecimal)), 3, true));
            if (dataMap.containsKey(UsCoreHelper.toServerCode("36", fullDecimal)))
                update.setChgPer(StringUtil.formatPercent(dataMap.get(UsCoreHelper.toServerCode("36", fullDecimal)), 2, true));
            if (dataMap.containsKey(UsCoreHelper.toServerCode("49", fullDecimal))) {
                update.setPrevClose(StringUtil.formatFixed4(dataMap.get(UsCoreHelper.toServerCode("49", fullDecimal)), 3));
            }
            update.setBoardLot("1");
            update.setSpreadType("0");
            returnData.add(update);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the trade-quote request on a background thread with no listener, so times is not
     * updated and no handler message is posted.
     */
    private void sendTradeQuote(final List<String> codeList) {
        Logger.debug("Quinn-2020_09_11", "-> sendTradeQuote");
        new Thread() {
            @Override
            public void run() {
                RequestCommand.requestRefreshPair(null, AppHelper.getString2(StringIds.tradeQuoteUrl), changeCodesToString(codeList), "");
            }
        }.start();
    }


    /**
     * Restarts the usQuote snapshot with the fixed dlssSymbolCodes field list. It acts only under
     * update type one, and an empty list does nothing.
     */
    public void reSubscribeDataCoreLibrary(List<String> usCodes) {
        if (usCodes.size() == 0) return;
        QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
        if (UsCoreHelper.isUpdateTypeOne()) {
            core.unsubscribeQuoteByName(UsFieldKeys.usQuote, MarketType.US_CORE);
            core.requestQuoteSnapshot(UsFieldKeys.usQuote, quoteDataModel, MarketType.US_CORE, usCodes, Arrays.asList(UsCoreHelper.dlssSymbolCodes));
        }
    }

    /**
     * Any US code cancels the whole usQuote subscription, not just the listed codes. Under isSS,
     * US codes are then removed from reqList in place before the lists are cached, so the caller
     * sees the shortened list.
     */
    public void removeRequest(List<String> reqList, List<String> fields) {
        if (reqList != null && existUSCodes(reqList)) { //US
            QuoteSubscriptionManager core = CoreManager.getInstance().getCore();
            if (UsCoreHelper.isUpdateTypeOne()) {
                core.unsubscribeQuoteByName(UsFieldKeys.usQuote, MarketType.US_CORE);
            } else {
                core.cancelAutoSnapshot(UsFieldKeys.usQuote);
            }
        }
        if (isSS) {
            filterUSCodes(reqList);
            RequestCommand.cacheCodeNameLists(reqList, fields);
        }
    }


    /**
     * Receives messages 11113 and 7777777 and successful MULTIQUOTE_GLOBAL_DATA bundles; the base
     * version ignores them.
     */
    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> codeWithFields) {
    }

    @Override
    public void handleUI(HashMap<String, Object> handleMap) {
    }

    /**
     * Receives every record list the handler and _refresh produce. An override that does not call
     * super leaves the loading indicator showing.
     */
    @Keep
    public void refresh(ArrayList<QuoteRecord> records) {
        setLoadingVisibility(false);
    }
}
