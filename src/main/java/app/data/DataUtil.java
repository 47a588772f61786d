/*
 * Translates stock codes between market-prefixed forms and region-specific forms using key/value
 * lists held in static fields. These lists are filled either by the add*Mapping methods or by
 * loadMappings, which fetches JSON over Volley and swaps in fresh lists as each response arrives.
 * Lookups are linear scans over parallel lists: getUsNbCode, mapIbCode and mapCustomCode go from
 * key to value, and resolveUsCode goes from value back to key. The server region reported by a
 * QuoteSubscriptionManager picks which pair of lists applies. setAppContext must run before
 * loadMappings, and setCustomMappingUrl must run before it if the custom list should be fetched.
 */
package app.data;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import market.MarketType;

import app.quote2.QuoteSubscriptionManager;

import net.torranor.ServerRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {

    public static List<Map<String,Object>> mapRowsA = new ArrayList<>();
    public static List<Map<String,Object>> mapRowsB = new ArrayList<>();
    public static List<Map<String,Object>> mapRowsC = new ArrayList<>();
    /**
     * The key and value lists of each region are parallel: the key at index i maps to the value at
     * index i, and every lookup here depends on both lists having the same length and order.
     */
    public static List<String> nbKeys = new ArrayList<>();
    public static List<String> nbValues = new ArrayList<>();
    public static List<String> ibKeys = new ArrayList<>();
    public static List<String> ibValues = new ArrayList<>();
    public static List<String> customKeys = new ArrayList<>();
    public static List<String> customValues = new ArrayList<>();
    public static List<Integer> integerCodes = new ArrayList<>();
    public static boolean nbLoaded = false;
    public static boolean ibLoaded = false;
    public static boolean customLoaded = false;
    public static boolean mappingsLoaded = false;
    private static String nbMappingUrl = "https://content.marketdata.example/content/usDataNB/api/json/ms_nb_mapping.php";
    private static String msMappingUrl = "https://mcontent.marketdata.example/content/mobileApp/us_stock_mapping.php";
    /**
     * Empty by default, so loadMappings sends no custom request until setCustomMappingUrl gives it
     * a non-empty address.
     */
    private static String customMappingUrl = "";
    public static StringBuffer textBuffer = new StringBuffer("");
    /**
     * Used by loadMappings to build its request queue; set through setAppContext.
     */
    public static Context appContext;

    public static String getNbMappingUrl() {
        return nbMappingUrl;
    }

    public static String getMsMappingUrl() {
        return msMappingUrl;
    }

    public static String getCustomMappingUrl() {
        return customMappingUrl;
    }

    /**
     * Reverse lookup that finds the first value equal to input in the current region's lists and
     * returns its key. For US_MS the input comes back unchanged. When nothing matches, or the
     * region is none of the three mapped ones, the input is returned with "US." added unless it
     * already has it; for example "ABC" with no match gives "US.ABC". A null or empty input skips
     * the manager entirely, so null comes back as null and "" becomes "US.".
     */
    public static String resolveUsCode(String input,
                                       QuoteSubscriptionManager quoteSubscriptionManager)
    {
        String result = "";

        if (input != null && !input.isEmpty()) {
            if (quoteSubscriptionManager.getMarketType() == ServerRegion.US_MS)
                return input;

            if (quoteSubscriptionManager.getMarketType() == ServerRegion.US_NB) {
                for (int i = 0; i < nbValues.size(); i++) {
                    if (input.equals(nbValues.get(i))) {
                        result = nbKeys.get(i);
                        break;
                    }
                }
            }
            else if (quoteSubscriptionManager.getMarketType() == ServerRegion.US_IB) {
                for (int i = 0; i < ibValues.size(); i++) {
                    if (input.equals(ibValues.get(i))) {
                        result = ibKeys.get(i);
                        break;
                    }
                }
            }
            else if (quoteSubscriptionManager.getMarketType() == ServerRegion.CUSTOM) {
                for (int i = 0; i < customValues.size(); i++) {
                    if (input.equals(customValues.get(i))) {
                        result = customKeys.get(i);
                        break;
                    }
                }
            }
        }

        // No mapping found: fall back to the input with a "US." prefix
        if (result.isEmpty()) {
            if (input != null && !input.startsWith("US."))
                input = "US." + input;
            return input;
        }

        return result;
    }

    /**
     * Removes the exchange prefix from symbol. HK symbols pass through, and SH and SZ symbols lose
     * their prefix only if it is present. Any other market type is treated as US and resolved by
     * region: for NB, IB and CUSTOM a "US."-prefixed symbol is looked up key to value, and the
     * prefix is stripped from the mapped code. symbol must be non-null, because every path calls
     * startsWith or isEmpty on it or on the result copied from it.
     */
    public static String stripMarketPrefix(MarketType marketType,
                                           String symbol,
                                           QuoteSubscriptionManager quoteSubscriptionManager)
    {
        String result = "";
        if (marketType == MarketType.HK)
            result = symbol;
        else if (marketType == MarketType.SH) {
            // The dot is escaped because replaceFirst takes a regular expression; startsWith was
            // checked first, so only the leading prefix is removed.
            if (symbol.startsWith("SH."))
                result = symbol.replaceFirst("SH\\.", "");
            else
                result = symbol;
        }
        else if (marketType == MarketType.SZ) {
            if (symbol.startsWith("SZ."))
                result = symbol.replaceFirst("SZ\\.", "");
            else
                result = symbol;
        }
        else {
            if (quoteSubscriptionManager.getMarketType() == ServerRegion.US_MS)
                result = symbol;
            else if (quoteSubscriptionManager.getMarketType() == ServerRegion.US_NB) {
                if (symbol.startsWith("US."))
                    result = DataUtil.getUsNbCode(symbol).replaceFirst("US\\.", "");
                else
                    result = symbol;
            }
            else if (quoteSubscriptionManager.getMarketType() == ServerRegion.US_IB && symbol.startsWith("US."))
                result = DataUtil.mapIbCode(symbol).replaceFirst("US\\.", "");
            else if (quoteSubscriptionManager.getMarketType() == ServerRegion.CUSTOM && symbol.startsWith("US."))
                result = DataUtil.mapCustomCode(symbol).replaceFirst("US\\.", "");
            else
                result = symbol;
        }

        // Fallback when a lookup found nothing: "US.ABC" under US_IB with no entry maps to "", so
        // the prefix is stripped from the symbol itself, giving "ABC".
        if (result.isEmpty() && symbol.startsWith("US."))
            result = symbol.replaceFirst("US\\.", "");

        return result;
    }

    /**
     * Parses the text form of any object, so Integer 5 and String "5" both give 5; null becomes
     * "null" and, like any non-numeric text, throws NumberFormatException.
     */
    public static Integer toInteger(Object obj) {
        return Integer.parseInt(String.valueOf(obj));
    }

    /**
     * Adds the prefix only when it is missing, so applying it twice gives the same result as
     * applying it once.
     */
    public static String addShPrefix(String code) {
        if (!code.startsWith("SH."))
            return "SH." + code;
        else
            return code;
    }

    public static String addSzPrefix(String code) {
        if (!code.startsWith("SZ."))
            return "SZ." + code;
        else
            return code;
    }

    /**
     * Builds a new list with the market prefix added to each code that lacks it, for the three US
     * session types, SH and SZ. For any other market type, or a null or empty input, the same
     * codes reference is returned, possibly null. Callers may therefore get back the very list
     * they passed in. Elements must be non-null.
     */
    public static List<String> addMarketPrefix(List<String> codes, MarketType marketType) {
        List<String> list = new ArrayList<>();
        if (marketType == MarketType.US_PRE ||
                marketType == MarketType.US_CORE ||
                marketType == MarketType.US_POST) {
            if (codes != null && codes.size() > 0) {
                for (int i = 0; i < codes.size(); i++) {
                    if (!codes.get(i).startsWith("US."))
                        list.add("US." + codes.get(i));
                    else
                        list.add(codes.get(i));
                }
            }
        }
        else if (marketType == MarketType.SH) {
            if (codes != null && codes.size() > 0) {
                for (int i = 0; i < codes.size(); i++) {
                    if (!codes.get(i).startsWith("SH."))
                        list.add("SH." + codes.get(i));
                    else
                        list.add(codes.get(i));
                }
            }
        }
        else if (marketType == MarketType.SZ) {
            if (codes != null && codes.size() > 0) {
                for (int i = 0; i < codes.size(); i++) {
                    if (!codes.get(i).startsWith("SZ."))
                        list.add("SZ." + codes.get(i));
                    else
                        list.add(codes.get(i));
                }
            }
        }

        if (list.size() > 0)
            return list;
        else
            return codes;
    }

    /**
     * Key-to-value lookup in the IB lists that returns the first match, or "" for a null, empty or
     * unknown code; stripMarketPrefix relies on that "" to fall back to removing the prefix
     * itself.
     */
    public static String mapIbCode(String code) {
        String str = "";
        if (code != null && code.length() > 0) {
            List<String> keys = ibKeys;
            List<String> values = ibValues;
            for (int i = 0; i < keys.size(); i++) {
                if (code.equals(keys.get(i))) {
                    str = values.get(i);
                    break;
                }
            }
        }
        return str;
    }

    /**
     * Same lookup over the custom lists but without a null check; its only caller passes symbols
     * already tested with startsWith, so code is non-null there.
     */
    private static String mapCustomCode(String code) {
        List<String> keys = customKeys;
        List<String> values = customValues;
        for (int i = 0; i < keys.size(); i++) {
            if (code.equals(keys.get(i)))
                return values.get(i);
        }
        return "";
    }

    /**
     * Key-to-value lookup in the NB lists; returns "" for null, empty or unknown codes, which
     * triggers the prefix-stripping fallback in stripMarketPrefix.
     */
    public static String getUsNbCode(String code) {
        String str = "";
        if (code != null && code.length() > 0) {
            List<String> keys = nbKeys;
            List<String> values = nbValues;
            for (int i = 0; i < keys.size(); i++) {
                if (code.equals(keys.get(i))) {
                    str = values.get(i);
                    break;
                }
            }
        }
        return str;
    }

    /**
     * Returns one of four field code lists, all rebuilt on every call, so callers may modify the
     * result. Ordinals 0 to 2 get the first list, 3 the third and 5 the fourth; every other
     * ordinal gets the second. Reordering the MarketType constants therefore changes which list a
     * market receives.
     */
    public static ArrayList<String> getMarketCodes(MarketType marketType) {
        ArrayList<String> list = new ArrayList<String>(Arrays.asList("1", "161", "4", "54", "49", "41", "42", "34", "36", "39", "43", "18", "40", "38", "53", "52", "43", "59"));
        ArrayList<String> list2 = new ArrayList<String>(Arrays.asList("1", "4", "54", "49", "41", "42", "34", "36", "39", "43","18", "40", "38", "53","52", "82S1", "43", "59"));
        ArrayList<String> list3 = new ArrayList<String>(Arrays.asList("1", "4", "473", "49", "474", "475", "477", "479", "480","43","18", "478", "467", "489", "488", "481","43", "59"));
        ArrayList<String> list4 = new ArrayList<String>(Arrays.asList("1", "4", "490", "49", "491", "492", "494US", "496US", "497US","43","18", "495US", "468", "506", "505US", "498US","43", "59"));
        // The field code list is chosen by the market type's ordinal
        int ordinal = marketType.ordinal();
        if (ordinal == 0 || ordinal == 1 || ordinal == 2)
            return list;
        else if (ordinal == 3)
            return list3;
        else if (ordinal == 5)
            return list4;
        return list2;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Appends rather than replaces, so repeated calls can add duplicate keys, and lookups then
     * return the earliest pair. Keys and values stay aligned by index only because keySet and
     * values of one unchanged map iterate in the same order, as the standard maps do.
     */
    public static void addCustomMapping(Map<String,String> map) {
        customKeys.addAll(new ArrayList<>(map.keySet()));
        customValues.addAll(new ArrayList<>(map.values()));
    }

    /**
     * Same append behaviour for the IB lists; a later reply from the second fixed address in
     * loadMappings replaces everything added here.
     */
    public static void addIbMapping(Map<String,String> map) {
        ibKeys.addAll(new ArrayList<>(map.keySet()));
        ibValues.addAll(new ArrayList<>(map.values()));
    }

    /**
     * Same append behaviour for the NB lists; a later NB reply in loadMappings replaces everything
     * added here.
     */
    public static void addNbMapping(Map<String,String> map) {
        nbKeys.addAll(new ArrayList<>(map.keySet()));
        nbValues.addAll(new ArrayList<>(map.values()));
    }

    /**
     * Starts asynchronous GET requests and returns at once. The lists change only when responses
     * are delivered, so lookups made before then use whatever the lists held. The NB address fills
     * the NB lists, the second fixed address fills the IB lists and the custom address, if set,
     * fills the custom lists. A new request queue is created from appContext on each call.
     */
    public static void loadMappings() {

        final RequestQueue queue = Volley.newRequestQueue(appContext);

        JsonObjectRequest nbRequest = new JsonObjectRequest(
            Request.Method.GET,
            nbMappingUrl,
            null,
            new Response.Listener() {
                @Override
                public void onResponse(Object jsonObj) {
                    JSONObject result = (JSONObject) jsonObj;
                    String key;
                    String value;
                    Map<String,String> map = new HashMap<>();
                    List<String> keys = new ArrayList<>();
                    List<String> values = new ArrayList<>();
                    try {
                        if (result != null) {
                            // The NB reply nests its pairs under "content"; a missing key throws
                            // JSONException, which is caught below and leaves the old lists in
                            // place.
                            JSONObject data = result.getJSONObject("content");
                            Iterator<String> it = data.keys();
                            while (it.hasNext()) {
                                key = it.next();
                                value = data.getString(key);
                                keys.add(key);
                                values.add(value);
                            }
                            // Fresh lists are assigned only after the whole object is read, so a
                            // parse failure partway through leaves the previous NB mapping intact.
                            // Code still holding the old list objects is unaffected by the swap.
                            nbKeys = new ArrayList<String>();
                            nbKeys.addAll(keys);
                            nbValues = new ArrayList<String>();
                            nbValues.addAll(values);
                            keys = new ArrayList<String>();
                            values = new ArrayList<String>();
                            // Drops the cached reply with full expiry so that the next
                            // loadMappings call fetches again instead of serving the cached copy.
                            queue.getCache().invalidate(getNbMappingUrl(), true);
                        } else {
                            Log.w("DataUtil", "Stock code NB mapping list cannot be loaded!");
                        }
                    } catch (JSONException e) {
                        Log.e("DataUtil", e.toString());
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("DataUtil", error.toString());
                }
            }
        );

        JsonObjectRequest msRequest = new JsonObjectRequest(
            Request.Method.GET,
            msMappingUrl,
            null,
            new Response.Listener() {
                @Override
                public void onResponse(Object jsonObj) {
                    JSONObject result = (JSONObject) jsonObj;
                    String key;
                    String value;
                    Map<String,String> map = new HashMap<>();
                    List<String> keys = new ArrayList<>();
                    List<String> values = new ArrayList<>();
                    try {
                        if (result != null) {
                            // Unlike the NB reply, this one is read from its top-level keys, and
                            // its pairs go into the IB lists consulted for US_IB.
                            Iterator<String> it = result.keys();
                            while (it.hasNext()) {
                                key = it.next();
                                value = result.getString(key);
                                keys.add(key);
                                values.add(value);
                            }

                            ibKeys = new ArrayList<String>();
                            ibKeys.addAll(keys);
                            ibValues = new ArrayList<String>();
                            ibValues.addAll(values);
                            keys = new ArrayList<String>();
                            values = new ArrayList<String>();
                            queue.getCache().invalidate(getMsMappingUrl(), true);
                        } else {
                            Log.w("DataUtil", "Stock code NB mapping list cannot be loaded!");
                        }
                    } catch (JSONException e) {
                        Log.e("DataUtil", e.toString());
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("DataUtil", error.toString());
                }
            }
        );

        // The DefaultRetryPolicy arguments are the initial timeout in milliseconds (0), the retry
        // count (1) and the backoff multiplier (1.0); all three requests use the same values.
        nbRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(nbRequest);
        msRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(msRequest);

        // Setup custom mapping if it is required
        if (customMappingUrl != null &&
            !customMappingUrl.isEmpty()) {
            JsonObjectRequest customRequest = new JsonObjectRequest(
                Request.Method.GET,
                customMappingUrl,
                null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object jsonObj) {
                        JSONObject result = (JSONObject) jsonObj;
                        String key;
                        String value;
                        Map<String,String> map = new HashMap<>();
                        List<String> keys = new ArrayList<>();
                        List<String> values = new ArrayList<>();
                        try {
                            if (result != null) {
                                // Read from top-level keys like the IB reply; here too the lists
                                // are replaced only after a full parse, and the cache entry is
                                // then expired.
                                Iterator<String> it = result.keys();
                                while (it.hasNext()) {
                                    key = it.next();
                                    value = result.getString(key);
                                    keys.add(key);
                                    values.add(value);
                                }

                                customKeys = new ArrayList<String>();
                                customKeys.addAll(keys);
                                customValues = new ArrayList<String>();
                                customValues.addAll(values);
                                keys = new ArrayList<String>();
                                values = new ArrayList<String>();
                                queue.getCache().invalidate(getCustomMappingUrl(), true);
                            } else {
                                Log.w("DataUtil", "Custom URL mapping list cannot be loaded!");
                            }
                        } catch (JSONException e) {
                            Log.e("DataUtil", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("DataUtil", error.toString());
                    }
                }
            );
            customRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
            queue.add(customRequest);
        }
    }

    /**
     * Affects only later loadMappings calls; a null or empty url makes loadMappings skip the
     * custom request.
     */
    public static void setCustomMappingUrl(String url) {
        customMappingUrl = url;
    }
}
