/*
 * Keeps a fixed table from event names to integer codes and wraps one event as a code, name,
 * market string, payload and log index. codeOf and nameOf translate between names and codes, and
 * subclasses such as LoginAppEvent read codes from the table in their own static setup. An event
 * is built from a code, and setters can later replace its name, market, payload and log index. It
 * is exported as a JSONObject or an AppEventData, and each carries the name looked up from the
 * code rather than the code itself.
 */
package app.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import event.AppEventData;
import market.Market2;
import org.json.JSONObject;

public class AppEvent {

    /**
     * Filled only in the static block below and only read afterwards. Every code in it is
     * distinct, so the name-to-code mapping is one-to-one. The codes are not contiguous: 201 and
     * 205 to 207, for example, have no entry.
     */
    private static final HashMap<String, Integer> eventCodes;

    private int code;
    private String name;
    private String market;
    private int logIndex;
    private Object data;

    static {
        eventCodes = new HashMap<String, Integer>() {
            {
                put("NssConnected", 100);
                put("NssConnect", 101);
                put("NssDisconnect", 102);
                put("NssMaintenance", 103);
                put("NssHeartbeatTimeout", 104);
                put("NssTime", 105);
                put("NssAsaLoad", 106);
                put("NssAsaProgress", 107);
                put("NssCleanup", 108);
                put("NssHeartbeat", 109);
                put("NssReconnect", 110);
                put("NssNewsLoad", 111);
                put("NssData", 112);

                put("HttpLoginSuccess", 120);
                put("HttpLoginFailed", 121);
                put("NssLoginSucess", 122);
                put("NssLoginFailed", 123);
                put("NssLoginDuplicated", 124);
                put("NssLoginUnknown", 125);
                put("SnapshotLoginSuccess", 126);

                put("LoginSuccess", 200);
                put("LoginInProgress", 202);
                put("LoginDuplicated", 203);
                put("LoginError", 204);
                put("AuthenticationSuccess", 208);
                put("AuthenticationFailed", 209);

                put("ServerConnected", 220);
                put("ServerReconnected", 221);
                put("ServerUnderMaintenance", 222);
                put("ServerConnectionUnstable", 223);
                put("ServerDisconnected", 224);
                put("ServerHeartbeat", 225);
                put("InitializeTimeout", 226);
                put("InitializeError", 227);
                put("SubscriptionsError", 228);
                put("Error", 229);
                put("OutOfConnectionPeriod", 230);
                put("ConnectionPeriodReached", 231);

                put("QuoteDataReceived", 901);
                put("QuoteDataSubscribe", 902);
                put("QuoteDataResubscribe", 903);
                put("QuoteDataUnsubscribe", 904);
                
                put("ChartDataReceived", 921);
                put("ChartDataSubscribe", 922);
                put("ChartDataResubscribe", 923);
                put("ChartDataUnsubscribe", 924);

                put("SortQuoteDataReceived", 941);
                put("SortQuoteDataSubscribe", 942);
                put("SortQuoteDataResubscribe", 943);
                put("SortQuoteDataUnsubscribe", 944);

            }
        };
    }

    /**
     * Case-sensitive lookup that returns null for an unknown name; "LoginSuccess" gives 200, while
     * "loginsuccess" gives null.
     */
    public static Integer codeOf(String name) {
        return eventCodes.get(name);
    }

    /**
     * Reverse lookup that scans every entry and compares with equals, so an int code works through
     * autoboxing; 120 gives "HttpLoginSuccess" and 201 gives null. Since codes are distinct, the
     * unordered HashMap iteration cannot change the result.
     */
    public static String nameOf(Integer value) {
        String key = null;
        for (Map.Entry<String, Integer> entry : eventCodes.entrySet()) {
            if (entry.getValue().equals(value)) {
                key = entry.getKey();
            }
        }
        return key;
    }

    /**
     * Sets logIndex to -1; use the five-argument form or setLogIndex to record a real index.
     */
    public AppEvent(int ec, String en, String market, Object data) {
        this.code = ec;
        this.name = en;
        this.market = market;
        this.data = data;
        this.logIndex = -1;
    }

    public AppEvent(int ec, String en, String market, Object data, int logIndex) {
        this.code = ec;
        this.name = en;
        this.market = market;
        this.data = data;
        this.logIndex = logIndex;
    }

    public int getCode() {
        return code;
    }

    public int getType() { return code; }

    public Market2 getMarket() { return getMarketType(); }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return data;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setLogIndex(int logIndex) {
        this.logIndex = logIndex;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    /**
     * Converts the stored string with Market2.valueOf on every call. A null market, or any
     * exception from the conversion, yields null, so callers must check the result.
     */
    public Market2 getMarketType() {
        Market2 mk = null;
        try {
            if (market != null) {
                mk = Market2.valueOf(market);
            }
        } catch (Exception e) {
        }
        return mk;
    }

    /**
     * The code is translated back to its event name, and an unknown code gives a null name; keys
     * given null are left out by org.json's put. If put throws, the error is logged and the partly
     * filled object is returned, never null.
     */
    public JSONObject toJson() {
    	JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("event", nameOf(code));
            json.put("name", name);
            json.put("market", market);
            json.put("data", data);
            json.put("logIndex", logIndex);
        } catch (Exception e) {
            Log.e("AppEvent", "to Json Error!!", e);
        }
        return json;
    }
    
    /**
     * Carries the same five values as toJson, with the event name derived from the code.
     */
    public AppEventData toEvent() {
        return new AppEventData(nameOf(code), name, market, data, logIndex);
    }
}
