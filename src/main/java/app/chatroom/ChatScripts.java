/*
 * Keeps the chat session in static fields and builds javascript: URL strings that call functions
 * on chat.deviceBridge in the chat page. It also holds preference helpers and a sort for order
 * lists. setSession fills the url, user id and token that isLoginIncomplete checks and
 * buildLoginScript embeds. updateChatMode picks the role that buildLoginScript appends, so both
 * should run before that script is built. Most outside values go through escapeJsString before
 * being placed inside single-quoted literals.
 */
package app.chatroom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.library.android.request.RequestCommand;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.log.Logger;
import app.login.AppConfig;

public class ChatScripts {

    /**
     * sendLoginRequest replaces a [DOMAIN] token in this string with the locale name and stores
     * the result in loadUrl.
     */
    static String loginUrl = "https://"+app.trade2.AppConfig.tradeDomainTemplate+"/i/chat/login";
    public static final String homeUrl = "https://"+app.trade2.AppConfig.tradeDomainTemplate+"/i/mobile/index.html";

    private static String logTag = "Quentin";

    public static String domain = "";
    public static String url = "";
    public static String userId = "";
    public static String accessToken = "";
    public static String sessionId = "";
    static String loadUrl = "";
    /**
     * 0 or 1 as set by updateChatMode; toScriptValue turns it into the role constant passed to
     * login.
     */
    public static int chatMode;
    public static Bundle savedBundle = null;

    private enum UserRole {
        AE(0),
        CLIENT(1),
        SYSTEM(2);

        private int code;

        UserRole(int code) {
            this.code = code;
        }

        /**
         * Searches the roles linearly by code, and the enum name forms the script value: e.g. 1
         * gives chat.USER_ROLE.CLIENT. A code matching no role gives an empty string.
         */
        public static String toScriptValue(int code) {
            for (UserRole role : values()) {
                if (role.code == code) {
                    return "chat.USER_ROLE."+role;
                }
            }
            return "";
        }
    }

    static String readAddScrollScript(Context context) {
        Logger.debug(logTag,"call addScroll");
        return readRawResource(context, R.raw.addscroll);
    }

    public static void clearChatPrefs(Context context) {
        chatPrefs(context).edit().clear().apply();
    }

    public static void updateChatMode(){
        // Exchange codes ET and NO select 0 (AE), any other value 1 (CLIENT); exchangeCode must
        // not be null.
        if(AppConfig.exchangeCode.equals("ET")||AppConfig.exchangeCode.equals("NO")){
            chatMode = 0;
        }else{
            chatMode = 1;
        }
    }

    static String readBarHeightScript(Context context) {
        Logger.debug(logTag,"call getBarHeight");
        return readRawResource(context, R.raw.getdivheight);
    }

    // Convert Android Locale Code to Chat Locale Code (eg. zh-HK (*Android) to zh-hk (*Chat))
    private static String toLocaleCode(String androidLocaleCode) {
        String chatLocaleCode;
        // Switching on a String throws on null; eng gives en, sc gives zh-cn, and any other code
        // gives zh-hk.
        switch (androidLocaleCode) {
            case "sc":
                chatLocaleCode = "zh-cn";
                break;
            case "eng":
                chatLocaleCode = "en";
                break;
            default: chatLocaleCode = "zh-hk";
        }
        return chatLocaleCode;
    }

    private static String readRawResource(Context context, int resId) {
        StringBuilder builder = new StringBuilder();
        try {
            InputStream inputStream = context.getResources().openRawResource(resId);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line = "";
            // readLine drops line terminators, so lines are joined with nothing between them. The
            // scripts in these resources therefore cannot rely on line breaks, for example to end
            // a // comment.
            while((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    static SharedPreferences chatPrefs(Context context) {
        return context.getSharedPreferences("PrefsChatRoom", Context.MODE_PRIVATE);
    }

    public static boolean isLoginIncomplete() {
        // Calls equals on the fields, which clearSession resets to empty strings rather than null;
        // sessionId is not part of the check.
        return url.equals("") || userId.equals("") || accessToken.equals("");
    }

    // escape a value for a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // doubled again; e.g. it's becomes it\'s. U+2028 and U+2029 are escaped because older
        // JavaScript engines end a string literal at them. String.valueOf turns null into the text
        // null.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\r", "\\r").replace("\n", "\\n")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    static String buildLoginScript() {
        String loginPayload = "{url: '"+escapeJsString(url)+"',access_token: '"+escapeJsString(accessToken)+"',user_id: '"+escapeJsString(userId)+"'}";
        // With chatMode 1 this yields {url: '…',access_token: '…',user_id:
        // '…'},chat.USER_ROLE.CLIENT as the argument list.
        String loginParams = loginPayload + ","+UserRole.toScriptValue(chatMode);
        String initScript = "javascript:(function () {chat.deviceBridge.login(" + loginParams + ");}());";
        Logger.debug(logTag, "call login");
        return initScript;
    }

    public static String buildLogoutScript() {
        String initScript = "javascript:(function () {chat.deviceBridge.logout();}());";
        Logger.debug(logTag, initScript);
        return initScript;
    }

    public static String buildOpenScreenScript(boolean foreground) {
        String isForeground = foreground ? "true" : "false";
        String initScript = "javascript:(function () {chat.deviceBridge.onOpenScreen(" + isForeground + ");}());";
        Logger.debug(logTag, initScript);
        return initScript;
    }

    public static void clearSession() {
        url = "";
        userId = "";
        accessToken = "";
        sessionId = "";
    }

    public static void sendLoginRequest(Response.Listener<String> paramListener, Response.ErrorListener paramErrorListener){
        loadUrl = loginUrl.replace("[DOMAIN]", AppConfig.localeName);
        RequestCommand.send4StringCommon(paramListener, paramErrorListener, loadUrl, " ");
    }

    public static String buildSendMultimediaScript(String muid, String base64Str, String mimeType, String fileName, String bodyText) {
        String params = "'" + escapeJsString(muid) + "',{base64Str:'" + escapeJsString(base64Str) + "',mimeType:'" + escapeJsString(mimeType) + "',fileName:'" + escapeJsString(fileName) + "',bodyText:'" + escapeJsString(bodyText) + "'}";
        String initScript = "javascript:(function () {chat.deviceBridge.sendMultimedia(" + params + ");}());";
        Logger.debug(logTag, initScript);
        return initScript;
    }

    public static String buildSendTextScript(String muid, String message) {
        // escape the message for a single-quoted JavaScript string literal
        String escapedMessage = message.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
        // Only muid passes through escapeJsString here; message must be non-null since replace is
        // called on it directly.
        String params = "'" + escapeJsString(muid) + "','" + escapedMessage + "'";
        String initScript = "javascript:(function () {chat.deviceBridge.sendTextMessage(" + params + ");}());";
        Logger.debug(logTag, initScript);
        return initScript;
    }

    public static String buildSetLocaleScript(String localeCode) {
        // The locale is not escaped, but toLocaleCode can only yield zh-cn, en or zh-hk.
        String params = "'" + toLocaleCode(localeCode) + "'";
        String initScript = "javascript:(function () {chat.deviceBridge.setLocale(" + params + ");}());";
        Logger.debug(logTag, initScript);
        return initScript;
    }

    public static void setSession(String urlString, String userId, String accessToken, String sessionId){
        url = urlString;
        // The parameters shadow the static fields, so they are assigned through the class name.
        ChatScripts.userId = userId;
        ChatScripts.accessToken = accessToken;
        ChatScripts.sessionId = sessionId;
    }

    public static void sortOrdersByStatus(List<Order>  list){
        // A one-element list returns unchanged, and an empty one passes through and stays empty.
        // The groups below keep each order's original relative position; e.g. statuses F, Rej, W,
        // Rej become Rej, Rej, W, F.
        if(list.size()==1)return;

        List<Order> filled = new ArrayList<>();
        List<Order> waiting = new ArrayList<>();
        List<Order> queued = new ArrayList<>();
        List<Order> canceled = new ArrayList<>();
        List<Order> rejected = new ArrayList<>();
        List<Order> others = new ArrayList<>();

        for(int i = 0;i<list.size();i++){
            Order order = list.get(i);
            // getStatus must not be null; statuses matching none of the five codes go last.
            if(order.getStatus().equals("Rej")){
                rejected.add(order);
            }else if(order.getStatus().equals("CN")){
                canceled.add(order);
            }else if(order.getStatus().equals("W")){
                waiting.add(order);
            }else if(order.getStatus().equals("Q")){
                queued.add(order);
            }else if(order.getStatus().equals("F")){
                filled.add(order);
            }else{
                others.add(order);
            }
        }

        list.clear();
        list.addAll(rejected);
        list.addAll(canceled);
        list.addAll(waiting);
        list.addAll(queued);
        list.addAll(filled);
        list.addAll(others);

    }

    static void savePref(Context context, String key, Object value) {
        // Same file as chatPrefs, so clearChatPrefs also removes these keys. Values that are not
        // Boolean, String or Integer, and null, are not stored.
        SharedPreferences sp = context.getSharedPreferences("PrefsChatRoom",Context.MODE_PRIVATE);
        if(value instanceof Boolean){
            sp.edit().putBoolean(key,(Boolean)value).apply();
        }
        if(value instanceof String){
            sp.edit().putString(key,(String)value).apply();
        }
        if(value instanceof Integer){
            sp.edit().putInt(key,(Integer)value).apply();
        }
    }
}
