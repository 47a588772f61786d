/*
 * Sends push-notification registration and per-message-type settings to the server's
 * MobileInfoServlet. Each call builds a parameter map with the product id, the device token, an
 * optional alternate user id, a language and the fixed channel "ADR", then posts it through
 * RequestCommand. ResultListener turns the JSON reply into a boolean, with success only when
 * resultCode is "0". enableMessageTypes and disableMessageTypes pass that result to the caller's
 * RequestListener, or false on a network error, while registerToken ignores the outcome.
 */
package app.push;

import com.android.volley.VolleyError;

import android.content.Context;
import android.text.TextUtils;

import app.callback.RequestListener;
import app.log.Logger;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushSettingsApi {


    public static void registerToken(Context context, String token) {
        // The language comes from the stored notification setting here, whereas
        // disableMessageTypes takes it as an argument.
        String lang = SettingHelper.getNotificationLanCode();
        String url = ServerConfig.getServerUrl() + "/MobileInfoServlet";
        Map<String, String> params = new HashMap<>();
        params.put("product", NotificationUtils.getGcm_pid());
        params.put("token", token);
        // uid is sent only when an alternate user id is set.
        if(!TextUtils.isEmpty(AppHelper.altUserId))
            params.put("uid", AppHelper.altUserId);

        params.put("lang", lang);
        params.put("clientChannel", "ADR");
        RequestCommand.requestWithParams(url, params, new ResultListener() {
            @Override
            public void onResult(boolean success) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }       );
    }

    // Joins the message type ids and a matching list of the same status, each comma-separated.
    private static String[] buildSettingValues(boolean enable, String... setting) {
        int size = setting.length;

        String status = enable ? "on" : "off";

        String messageIDs = "";
        String messageStatus = "";
        // For example, enable true with "3" and "7" yields {"3,7", "on,on"}, and a single id "3"
        // yields {"3", "on"} with no trailing comma.
        for (int i = 0; i < size; i++) {
            if (i < size - 1) {
                messageIDs += setting[i] + ",";
                messageStatus += status + ",";
            } else {
                messageIDs += setting[i];
                messageStatus += status;
            }
        }
        return new String[]{messageIDs, messageStatus};

    }

    public static void enableMessageTypes(final RequestListener listener, String token, String... setting) {
        String url = ServerConfig.getServerUrl() + "/MobileInfoServlet";
        Map<String, String> params = new HashMap<>();
        String lang = SettingHelper.getNotificationLanCode();
        params.put("product", NotificationUtils.getGcm_pid());
        params.put("token", token);
        if(!TextUtils.isEmpty(AppHelper.altUserId))
            params.put("uid", AppHelper.altUserId);
        // The type and status parameters are added only when at least one id is given; otherwise
        // the request carries just the base parameters.
        if (setting != null && setting.length > 0) {
            String[] res = buildSettingValues(true,setting);
            params.put("messageTypeID", res[0]);
            params.put("status", res[1]);
        }
        params.put("lang", lang);
        params.put("clientChannel", "ADR");
        RequestCommand.requestWithParams(url, params, new ResultListener() {
            @Override
            public void onResult(boolean success) {
                if (listener != null) {
                    listener.onResult(success);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error is reported as false, the same as a non-zero result code, so the
                // caller cannot tell the two apart.
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    public static void disableMessageTypes(final RequestListener listener, final String token, String lang, String... setting) {
        String url = ServerConfig.getServerUrl() + "/MobileInfoServlet";
        Map<String, String> params = new HashMap<>();
        params.put("product", NotificationUtils.getGcm_pid());
        params.put("token", token);
        if(!TextUtils.isEmpty(AppHelper.altUserId))
            params.put("uid", AppHelper.altUserId);
        if (setting != null && setting.length > 0) {
            String[] res = buildSettingValues(false,setting);
            params.put("messageTypeID", res[0]);
            params.put("status", res[1]);
        }
        // Uses the language passed in by the caller instead of reading the notification setting.
        params.put("lang", lang);
        params.put("clientChannel", "ADR");
        RequestCommand.requestWithParams(url, params, new ResultListener() {
            @Override
            public void onResult(boolean success) {
                if (listener != null) {
                    listener.onResult(success);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }

    /**
     * Subclasses only implement onResult; the parsing of the reply into a success flag is shared
     * by every request in this class.
     */
    public static abstract class ResultListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            Logger.log("MYGCM", "start gcm request  " + response + "  ");
            boolean success = false;
            try {
                JSONObject object = new JSONObject(response);
                // A reply that is not JSON or has no resultCode throws JSONException, so success
                // stays false.
                success = object.getString("resultCode").equals("0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.log("MYGCM", "edn gcm request    "+success);
            // onResult runs exactly once for each response, after parsing, whether or not the
            // parsing succeeded.
            onResult(success);
        }

        public abstract void onResult(boolean success);
    }
}
