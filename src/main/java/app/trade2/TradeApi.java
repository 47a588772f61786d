/*
 * Builds the bodies for trading, password, IPO and session requests and hands them to
 * RequestCommand. The URL is the trade_url resource, mostly formatted with AppConfig.localeName,
 * plus a per-request path resource. Order and portfolio calls concatenate key=value pairs and take
 * raw Volley listeners. IPO, session and logout calls pass positional value lists to
 * TradeUtil.joinEncoded, and the IPO and session ones route replies through wrapCallback, which
 * can swallow a result to show the confirm dialog. queryPortfolio adds parsing and grouping on top
 * of portfolioHolding and reports through a Handler, and nextSequenceId is the only writer of the
 * static sequenceNumber and preTime.
 */
package app.trade2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.core2.LoginParams;
import app.log.AppFacade;
import app.log.Logger;
import app.login.AppConfig;
import app.portfolio.PortfolioItem;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeApi {
    public static String logTag = "TradeAPI";
    /**
     * -1 until nextSequenceId first runs; each call reloads it from preferences before stepping,
     * so the stored value, not this field, decides the next number.
     */
    private static int sequenceNumber = -1;
    /**
     * Wall-clock millis, as text, of the latest nextSequenceId call; empty before the first call.
     */
    private static String preTime = "";

    /**
     * Receives the raw reply text from wrapCallback, which may be empty.
     */
    public interface ResultCallback {
        void onResult(String result);
    }

    public static void changeLanguage(String sessionId, String accName) {

        // body
        String requestPath = AppFacade.getFormattedString(R.string.mod_setting);
        Map<String, String> settingValue = new HashMap<>();
        settingValue.put("lang", accName);

        // The settings value is the HashMap's toString, so accName "en" goes out as
        // settings={lang=en}; values are joined without encoding, so they must not contain & or =.
        String params = "sessionId=" + sessionId + "&settings=" + settingValue;
        Logger.log(logTag, "changeLanguage:" + AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath + "?" + params);
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        };
        // The empty listener drops the reply and the null error listener leaves failures unhandled
        // here.
        sendCommon(responseListener, null, AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath, params);
    }


    /**
     * Steps the persisted counter and wraps it: stored 41 becomes 42, stored 99999 becomes 0, and
     * with nothing stored the default 0 becomes 1. commit() writes synchronously, so the next call
     * reads the new value; preTime then records when this number was issued.
     */
    public static void nextSequenceId() {
        SharedPreferences preferences = AppFacade.getAppContext().getSharedPreferences("sequenceID", Context.MODE_PRIVATE);
        sequenceNumber = preferences.getInt("sequenceID", 0);
        if (sequenceNumber >= 99999)
            sequenceNumber = 0;
        else
            sequenceNumber++;
        preferences.edit().putInt("sequenceID", sequenceNumber).commit();
        preTime = String.valueOf(System.currentTimeMillis());
    }


    public static void fetchNames(Response.Listener<List<String>> callback, String secIdList) {
        RequestCommand.getNameData(callback, secIdList);
    }

    /**
     * Adapts a ResultCallback to Volley. A non-empty reply that arrives while logged in, with an
     * activity on screen, is parsed as JSON and its errorCode checked, and in the RTN00003 case
     * the callback never fires. Empty or null replies, and replies while logged out, skip the
     * check. A null callback makes the reply a no-op once the check is done.
     */
    private static Response.Listener<String> wrapCallback(final ResultCallback callback) {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String resultString) {

                if (!TextUtils.isEmpty(resultString)) {

                    if (MainHelper.isLoggedIn() && AppFacade.getCurrentActivity() != null) {
                        Map<String, String> resultMap = TradeUtil.parseJsonToMap(resultString);
                        Object errorCode = resultMap.get("errorCode");
                        // RTN00003 shows the confirm dialog instead of passing the result on
                        if ("RTN00003".equals(errorCode)) {
                            TradeUtil.showConfirmDialog();
                            return;
                        }
                    }
                }
                if (callback == null) return;

                callback.onResult(resultString);
            }
        };

    }

    public static void renewSession(String sessionId, int requestTime,
                                    ResultCallback callback, Response.ErrorListener errorListener) {

        // body
        List<String> paramList = new ArrayList<>();
        // joinEncoded receives the values in the order they are added, so swapping these adds
        // swaps their positions.
        paramList.add(sessionId);
        paramList.add(String.valueOf(requestTime));
        String content = TradeUtil.joinEncoded(paramList);

        // url
        String renew_session_url = AppFacade.getFormattedString(R.string.renew_session_url);
        // Unlike the other trade_url requests here, trade_url below is formatted with no locale
        // argument.
        Response.Listener<String> lsr = wrapCallback(callback);
        sendCommon(lsr, errorListener,
                AppFacade.getFormattedString(R.string.trade_url) + renew_session_url,
                content);
    }

    public static String retrieveName(List<String> secIdList) {
        return RequestCommand.retrieveName(secIdList);
    }

    /**
     * All the form-body requests in this class, apart from getExchangeSetting, go through here.
     */
    public static void sendCommon(Response.Listener<String> listener, Response.ErrorListener errorListener, String url, String params) {
        RequestCommand.send4StringCommon(listener, errorListener, url, params);
    }

    public static void sendData(Response.Listener<String> listener, Response.ErrorListener errorListener, String url, String params) {
        RequestCommand.send4StringData(listener, errorListener, url, params);
    }

    /**
     * Only the session and the instruction sequence identify the algo order; no exchange id is
     * sent, unlike cancelOrder.
     */
    public static void cancelAlgoOrder(Response.Listener<String> listener, Response.ErrorListener errorListener, String sessionId, long instructionSeq) {
        // body
        String params = "sessionId=" + sessionId + "&instructionSeq=" + instructionSeq;
        String requestPath = AppFacade.getFormattedString(R.string.cancel_algo_order_url);
        Logger.log(logTag, "CancelAlgoOrder:" + AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath + "?" + params);
        sendCommon(listener, errorListener, AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath, params);
    }

    /**
     * The order goes out as origOrderId with its exchangeId; the listeners get the raw Volley
     * reply without the wrapCallback check.
     */
    public static void cancelOrder(Response.Listener<String> listener, Response.ErrorListener errorListener, String sessionId, String orderId, String exchangeId) {
        // body
        String params = "sessionId=" + sessionId + "&origOrderId=" + orderId + "&exchangeId=" + exchangeId;
        String requestPath = AppFacade.getFormattedString(R.string.cancel_order_url);
        Logger.log(logTag, "CancelOrder:" + AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath + "?" + params);
        sendCommon(listener, errorListener, AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath, params);
    }

    /**
     * Hands the bare sessionId, not a key=value body, to RequestCommand.requestStringLogged.
     */
    public static void getExchangeSetting(Response.Listener<String> listener, Response.ErrorListener errorListener, String sessionId) {
        String requestPath = AppFacade.getFormattedString(R.string.get_exchange_setting_url);
        RequestCommand.requestStringLogged(listener, errorListener, AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath, sessionId);
    }

    /**
     * price and qty use Java's default text form, so price 12.5 goes out as price=12.5, 100 as
     * price=100.0, and 0.0001 as price=1.0E-4.
     */
    public static void modifyOrder(Response.Listener<String> listener, Response.ErrorListener errorListener, String sessionId, String orderId, double price, int qty, String exchangeId, String considerationWarning, String toCC) {
        // body
        String params = "sessionId=" + sessionId + "&exchangeId=" + exchangeId +
                "&origOrderId=" + orderId +
                "&price=" + price +
                "&qty=" + qty +
                "&considerationWarning=" + considerationWarning +
                "&toCC=" + toCC;
        String requestPath = AppFacade.getFormattedString(R.string.modify_order_url);
        Logger.log(logTag, "ModifyOrder:" + AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath + "?" + params);
        sendCommon(listener, errorListener, AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath, params);
    }

    /**
     * The fields up to orderType are always sent; the switch below adds only the fields that the
     * given algoOrderType uses.
     */
    public static void newAlgoOrder(Response.Listener<String> listener, Response.ErrorListener errorListener,
                                    String sessionId, String clientId, String accId, String accType,
                                    String exchangeId, String secId, double price, int qty,
                                    String algoOrderType, String orderSide, String orderType, double stopPrice, String isStopLoss, String timeToSend,
                                    double takeProfitOrderPrice, double takeProfitTriggerPrice, double stopLossOrderPrice, double stopLossTriggerPrice) {
        // body
        String params = "sessionId=" + sessionId +
                "&clientId=" + clientId +
                "&accId=" + accId +
                "&accType=" + accType +
                "&exchangeId=" + exchangeId +
                "&secId=" + secId +
                "&price=" + price +
                "&qty=" + qty +
                "&algoOrderType=" + algoOrderType +
                "&orderType=" + orderType;
        // "1" adds the take-profit and stop-loss prices, "3" adds orderSide, stopPrice and
        // isStopLoss, and "5" adds orderSide and timeToSend. Any other type adds nothing, so
        // orderSide is sent only for types 3 and 5. A null algoOrderType throws
        // NullPointerException here.
        switch (algoOrderType) {
            case "1":
                params += "&takeProfitOrderPrice=" + takeProfitOrderPrice +
                        "&takeProfitTriggerPrice=" + takeProfitTriggerPrice +
                        "&stopLossTriggerPrice=" + stopLossTriggerPrice +
                        "&stopLossOrderPrice=" + stopLossOrderPrice;
                break;
            case "3":
                params += "&orderSide=" + orderSide +
                        "&stopPrice=" + stopPrice +
                        "&isStopLoss=" + isStopLoss;
                break;
            case "5":
                params += "&orderSide=" + orderSide +
                        "&timeToSend=" + timeToSend;
                break;
        }
        String requestPath = AppFacade.getFormattedString(R.string.new_algo_order_url);
        Logger.log(logTag, "NewAlgoOrder:" + AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath + "?" + params);
        sendCommon(listener, errorListener, AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath, params);
    }

    /**
     * goodtillDate and transferConfirm must not be null, because equals is called on them. An empty
     * goodtillDate, or a transferConfirm of "0" (no stock transfer agreed), leaves that field out of
     * the request.
     */
    public static void newOrder(Response.Listener<String> listener, Response.ErrorListener errorListener, String sessionId, String clientId, String accId, String accType, String orderSide, String secId,
                                String orderType, double price, int qty, String considerationWarning, String toCC, String goodtillDate, String settleCcy, String exchangeId, String transferConfirm) {

        // body

        String params = "sessionId=" + sessionId +
                "&clientId=" + clientId +
                "&accId=" + accId +
                "&accType=" + accType +
                "&orderSide=" + orderSide +
                "&secId=" + secId +
                "&orderType=" + orderType +
                "&price=" + price +
                "&qty=" + qty +
                "&brokerComment=MOBILE" +
                "&considerationWarning=" + considerationWarning +
                "&toCC=" + toCC +
                (!goodtillDate.equals("") ? ("&goodtillDate=" + goodtillDate) : "") +
                "&settleCcy=" + settleCcy +
                "&exchangeId=" + exchangeId +
                (!transferConfirm.equals("0") ? ("&transferConfirm=" + transferConfirm) : "");
        // Besides the caller's fields the body always carries brokerComment=MOBILE, and price uses
        // the same default double text as modifyOrder.
        String requestPath = AppFacade.getFormattedString(R.string.new_order_url);
        Logger.log(logTag, "NewOrder:" + AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath + "?" + params);
        sendCommon(listener, errorListener, AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath, params);
    }


    /**
     * Identified by userId alone, with no sessionId in the body.
     */
    public static void passwordExpiryExtension(Response.Listener<String> listener, Response.ErrorListener errorListener, String userId) {
        // body
        String params = "userId=" + userId;
        String requestPath = AppFacade.getFormattedString(R.string.password_expiry_extension_url);
        Logger.log(logTag, "PasswordExpiryExtension:" + AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath + "?" + params);
        sendCommon(listener, errorListener, AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath, params);
    }

    /**
     * An empty secId asks for the whole holding with only sessionId, and a non-empty one adds the
     * security and its exchangeId. secId must not be null, since equals is called on it.
     */
    public static void portfolioHolding(Response.Listener<String> listener, Response.ErrorListener errorListener, String sessionId, String secId, String exchangeId) {
        String params = "sessionId=" + sessionId;
        if (!secId.equals(""))
            params += ("&sedId=" + secId + "&exchangeId=" + exchangeId);

        String requestPath = AppFacade.getFormattedString(R.string.clientportfolio_url);
        Logger.log(logTag, "PortfolioHolding:" + AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath + "?" + params);
        sendCommon(listener, errorListener, AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath, params);

    }

    /**
     * Both passwords are URL-encoded, so "a b&c" goes out as a+b%26c; the log line carries only
     * the session id, leaving both passwords out of it.
     */
    public static void changePassword(
            Response.Listener<String> listener, Response.ErrorListener errorListener,
            String sessionId, String oldPwd, String pwd) {
        // body
        String params = "sessionId=" + sessionId +
                "&oldPwd=" + encodeFormValue(oldPwd) +
                "&newPwd=" + encodeFormValue(pwd);
        String requestPath = AppFacade.getFormattedString(R.string.change_password);
        Logger.log(logTag, "sendChangePwd:" + AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath + "?sessionId=" + sessionId);
        sendCommon(listener, errorListener, AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath, params);
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding. Every Java platform
     * must support UTF-8, so the checked exception is rethrown unchecked rather than declared.
     */
    private static String encodeFormValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends sessionId then applicationNo as positional values, and the reply passes through
     * wrapCallback.
     */
    public static void sendIpoApplicationDetails(ResultCallback callback, Response.ErrorListener errorListener, String sessionId, String applicationNo) {
        // body
        List<String> paramList = new ArrayList<>();
        paramList.add(sessionId);
        paramList.add(applicationNo);
        String params = TradeUtil.joinEncoded(paramList);

        // url
        String requestPath = AppFacade.getFormattedString(R.string.ipo_application_details_url);
        Logger.log(logTag, "sendIPOApplicationDetails:" + AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath + "?" + params);
        Response.Listener<String> lsr = wrapCallback(callback);
        sendCommon(lsr, errorListener, AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + requestPath, params);
    }

    /**
     * Same positional pair as the details request, sent to the applications path instead.
     */
    public static void sendIpoApplications(ResultCallback callback, Response.ErrorListener errorListener, String sessionId, String applicationNo) {
        // body
        List<String> paramList = new ArrayList<>();
        paramList.add(sessionId);
        paramList.add(applicationNo);
        String content = TradeUtil.joinEncoded(paramList);

        // url
        String endName = AppFacade.getFormattedString(R.string.ipo_applications_url);
        Logger.log(logTag, "sendIPOApplications:" + AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + endName + "?" + content);
        Response.Listener<String> lsr = wrapCallback(callback);
        sendCommon(lsr, errorListener,
                AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + endName,
                content);
    }

    /**
     * Positions are sessionId then ipoNo, and the reply is checked by wrapCallback.
     */
    public static void sendIpoDetails(ResultCallback callback, Response.ErrorListener errorListener, String sessionId, String ipoNo) {
        // body
        List<String> paramList = new ArrayList<>();
        paramList.add(sessionId);
        paramList.add(ipoNo);
        String content = TradeUtil.joinEncoded(paramList);

        // url
        String endName = AppFacade.getFormattedString(R.string.ipo_detail_url);
        Logger.log(logTag, "sendIPODetails:" + AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + endName + "?" + content);
        Response.Listener<String> lsr = wrapCallback(callback);
        sendCommon(lsr, errorListener,
                AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + endName,
                content);
    }


    /**
     * The session id is the only positional value.
     */
    public static void sendIpoEnquiry(ResultCallback callback, Response.ErrorListener errorListener, String sessionId) {
        // body
        List<String> paramList = new ArrayList<>();
        paramList.add(sessionId);
        String content = TradeUtil.joinEncoded(paramList);

        // url
        String endName = AppFacade.getFormattedString(R.string.ipo_enquiry_url);
        Logger.log(logTag, "sendIPOEnquiry:" + AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + endName + "?" + content);
        Response.Listener<String> lsr = wrapCallback(callback);

        sendCommon(lsr, errorListener,
                AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + endName,
                content);
    }

    /**
     * Uses AppConfig.orderType as the whole URL, with an empty body and no trade_url prefix.
     */
    public static void sendDefaultRequest(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        sendCommon(listener, errorListener, AppConfig.orderType, "");
    }

    /**
     * Fetches holdings for one security through portfolioHolding, passing code as the secId
     * filter, and posts the outcome to handler as a Message whose what is 666666.
     */
    public static void queryPortfolio(final Handler handler, final String code, final String secId) {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<PortfolioItem> list = new ArrayList<>();
                Map<String, ArrayList<PortfolioItem>> listMap = new HashMap<>();
                // A reply of exactly RTN00001, or one that is not a JSON object, leaves list and
                // listMap empty and goes straight to delivery.
                if (!response.equals("RTN00001")) {
                    if (TradeUtil.isJsonObjectString(response)) {
                        Map<String, String> respMap = TradeUtil.parseJsonToMap(response);
                        // Parsing and grouping need both returnCode and portfolios. Items sharing
                        // getKey() land in one list, and an exception midway is printed, leaving
                        // the groups built so far.
                        if (respMap.containsKey("returnCode") && respMap.containsKey("portfolios")) {
                            list = TradeUtil.parsePortfolios(response, false);

                            try {
                                // group the holdings by key
                                if (list.size() > 0) {
                                    for (PortfolioItem portfolioItem : list) {
                                        if (listMap.containsKey(portfolioItem.getKey())) {
                                            listMap.get(portfolioItem.getKey()).add(portfolioItem);
                                        } else {
                                            ArrayList<PortfolioItem> temp = new ArrayList<>();
                                            temp.add(portfolioItem);
                                            listMap.put(portfolioItem.getKey(), temp);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Checked even when portfolios is absent, so a -3 returnCode shows the
                        // confirm dialog and delivery still follows.
                        if ("-3".equals(respMap.get("returnCode"))) {
                            TradeUtil.showConfirmDialog();
                        }
                    }
                }
                // With a blank code a message always goes out. It carries the group under secId
                // when any group exists, which is null when secId is not a key, and otherwise the
                // flat list, which may be empty.
                if (AppFacade.isBlankOrNull(code)) {
                    Message message = handler.obtainMessage(666666);
                    if (listMap.size() > 0) {
                        message.obj = listMap.get(secId);
                    } else {
                        message.obj = list;
                    }
                    handler.sendMessage(message);
                } else {
                    // With a code, nothing is posted when MainHelper holds more than one code.
                    if (MainHelper.getCodeList().size() > 1) {
                        return;
                    }
                    if (listMap.size() > 0) {
                        list = listMap.get(secId);
                    }
                    PortfolioItem item = null;
                    // Matches by numeric value, so code "00005" matches secId "5". Both must parse
                    // as integers or NumberFormatException is thrown, the last match wins because
                    // the loop does not stop, and no message is sent when nothing matches.
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (Integer.valueOf(list.get(i).getSecId()).intValue() == Integer.valueOf(code).intValue()) {
                                item = list.get(i);
                            }
                        }
                    }
                    if (item != null) {
                        Message message = handler.obtainMessage(666666);
                        message.obj = item;
                        handler.sendMessage(message);
                    }
                }
            }
        };
        // The exchange is always HKG, and the session id comes from LoginParams.valueMap.
        portfolioHolding(listener, null, LoginParams.valueMap.get("sessionId"), code, "HKG");
    }


    /**
     * Sends 13 values in this fixed positional order, trading password first; the log line shows
     * only the session id, so the password and other values stay out of the log.
     */
    public static void sendSubscribeIpo(ResultCallback callback, Response.ErrorListener errorListener,
                                        String trdPassword, String sessionID, String secID, String bidQty, String bidAmount,
                                        String promoCode, String receiveDate, String returnMethod,
                                        String returnAC, String reg_RefNo, String resides_in_HK, String additionalInfo, String platform) {
        // body
        List<String> paramList = new ArrayList<>();
        paramList.add(trdPassword);
        paramList.add(sessionID);
        paramList.add(secID);
        paramList.add(bidQty);
        paramList.add(bidAmount);
        paramList.add(promoCode);
        paramList.add(receiveDate);
        paramList.add(returnMethod);
        paramList.add(returnAC);
        paramList.add(reg_RefNo);
        paramList.add(resides_in_HK);
        paramList.add(additionalInfo);
        paramList.add(platform);
        String content = TradeUtil.joinEncoded(paramList);

        // url
        String endName = AppFacade.getFormattedString(R.string.ipo_subscrible_url);
        Logger.log(logTag, "sendSubscribeIPO:" + AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + endName + "?sessionId=" + sessionID);
        Response.Listener<String> lsr = wrapCallback(callback);
        sendCommon(lsr, errorListener,
                AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + endName,
                content);
    }

    /**
     * Same positional pair as sendIpoApplicationDetails, sessionId then applicationNo, sent to the
     * unsubscribe path.
     */
    public static void sendUnsubscribeIpo(ResultCallback callback, Response.ErrorListener errorListener, String sessionId, String applicationNo) {
        // body
        List<String> paramList = new ArrayList<>();
        paramList.add(sessionId);
        paramList.add(applicationNo);
        String content = TradeUtil.joinEncoded(paramList);

        // url
        String endName = AppFacade.getFormattedString(R.string.ipo_application_unsubscribe_url);
        Logger.log(logTag, "    public static void sendUnsubscribeIPO(\n" + ":" + AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + endName + "?" + content);
        Response.Listener<String> lsr = wrapCallback(callback);
        sendCommon(lsr, errorListener,
                AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + endName,
                content);
    }

    /**
     * Sends the logout with an empty listener and no error listener, so neither the reply nor a
     * failure reaches the caller.
     */
    public static void logout(String sessionId) {
        // body
        List<String> paramList = new ArrayList<>();
        paramList.add(sessionId);
        String content = TradeUtil.joinEncoded(paramList);

        // url
        String endName = AppFacade.getFormattedString(R.string.logout_url);

        Response.Listener<String> lsr = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        };
        sendCommon(lsr, null, AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + endName, content);
    }

}
