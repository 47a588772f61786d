/*
 * Keeps the server's parameters in a concurrent in-memory map that is mirrored to prefs.
 * loadSavedSettings fills the map from prefs at start, fetchSettings asks the server and passes
 * each kept value to store, which writes it to both places, and getSetting reads the map, falling
 * back to the enum's default. Until loadSavedSettings or a fetch has run, getSetting returns only
 * the defaults.
 */
package app.core2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.log.AppFacade;
import app.tfa.TfaRequests;

/**
 * The trade server's system parameters (password rules, history periods, good-till-date days, algo
 * order types, cost display), asked for through TfaRequests.getSystemParams, kept in prefs "SysSettings"
 * and read with getSetting; a key the server has not given yet reads as its plain default.
 */
public class SysSettings {

    public enum SettingKey {
        PASSWORD_MIN_LENGTH("6"),
        PASSWORD_COMPLEXITY(""),
        HISTORY_RETENTION_PERIOD("90"),
        HISTORY_SEARCHABLE_PERIOD("30"),
        GOOD_TILL_DATE("1"),
        SUPPORT_ALGO_ORDER_TYPE(""),
        /**
         * The server code is the constant's name exactly, so this one is looked up as "ShowCost",
         * in mixed case.
         */
        ShowCost("N");

        private final String defaultValue;

        SettingKey(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** The parameter's name on the server (the sysParams key). */
        public String getCode() {
            // Because the constant's name is the server key, renaming a constant changes which
            // parameter it reads.
            return name();
        }
    }

    private static final String PREFS = "SysSettings";
    /**
     * Starts empty in every process and only fills through loadSavedSettings or store.
     */
    private static final Map<String, String> values = new ConcurrentHashMap<>();

    /**
     * Asks the server for the given parameters (code -> value to keep when the answer lacks it, quotes
     * stripped) and stores every known parameter of the answer.
     */
    public static void fetchSettings(final Map<String, String> data) {
        // The request names the codes as one comma-joined string of the map's keys, for example
        // "GOOD_TILL_DATE,ShowCost".
        TfaRequests.getSystemParams(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject params = new JSONObject(response).optJSONObject("sysParams");
                    for (Map.Entry<String, String> e : data.entrySet()) {
                        // For each requested code, the server's value wins. Otherwise the caller's
                        // fallback is used with its double quotes removed, so a fallback written
                        // as "90" in quotes is stored as 90.
                        String value = params != null && params.has(e.getKey()) ? params.getString(e.getKey())
                                : e.getValue().replace("\"", "");
                        // An empty value is not stored, so an earlier stored value or the default
                        // stays in effect.
                        if (!TextUtils.isEmpty(value)) store(e.getKey(), value);
                    }
                    // Without a sysParams object, only the fallbacks from the loop above are
                    // stored.
                    if (params == null) return;
                    for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                        String key = it.next();
                        // Extra parameters in the answer are kept only when SettingKey names them.
                        // Requested codes were already handled in the first loop.
                        if (!data.containsKey(key) && isKnown(key)) store(key, params.getString(key));
                    }
                } catch (Exception e) {
                    // A malformed answer stops processing; any values stored before the failure
                    // stay stored.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors leave the stored or default values unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, TextUtils.join(",", data.keySet()));
    }

    /** Reads the parameters an earlier start stored. */
    public static void loadSavedSettings() {
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            // Only string entries are loaded; any other type in the prefs file is skipped.
            if (e.getValue() instanceof String) values.put(e.getKey(), (String) e.getValue());
        }
    }

    public static String getSetting(SettingKey key) {
        String value = values.get(key.getCode());
        return value != null ? value : key.defaultValue;
    }

    private static void store(String code, String value) {
        values.put(code, value);
        prefs().edit().putString(code, value).apply();
    }

    private static boolean isKnown(String code) {
        for (SettingKey k : SettingKey.values()) if (k.getCode().equals(code)) return true;
        return false;
    }

    private static SharedPreferences prefs() {
        return AppFacade.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
