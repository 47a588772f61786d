/*
 * Turns an IPO list reply into a list of maps. Both public entry points feed parseItems and differ
 * only in which keys are preset to empty strings before each entry's own keys are copied in. Every
 * value is stored through optString, so numbers and nested objects arrive as text. The listing
 * list presets nothing, so its rows hold only the keys the server sent.
 */
package app.feed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the IPO calendar lists, a JSON object whose "content" array holds one object per IPO (the listed
 * list also carries a "remark", read by its fragment), into one map of string values per entry.
 */
public class ListParser {
    /** The listed-IPO adapter reads these with toString(), so a missing one is kept as "". */
    private static final String[] LISTED_FIELDS = {"code", "namechi", "nameeng", "nominal", "offerprice", "listprice",
            "openlistdate", "listdate", "changepct", "accchg"};

    public static ArrayList<HashMap<String, Object>> parseListingItems(String response) {
        return parseItems(response, new String[0]);
    }

    public static ArrayList<HashMap<String, Object>> parseListedItems(String response) {
        return parseItems(response, LISTED_FIELDS);
    }

    // An unparsable reply gives the entries read before the failure.
    private static ArrayList<HashMap<String, Object>> parseItems(String response, String[] fields) {
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        try {
            JSONArray content = new JSONObject(response).optJSONArray("content");
            // A reply with no "content" array gives an empty list rather than an error.
            for (int i = 0; content != null && i < content.length(); i++) {
                JSONObject object = content.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<>();
                for (String field : fields) {
                    // Presets are written first, so a key the server does send overwrites its
                    // blank.
                    map.put(field, "");
                }
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, object.optString(key));
                }
                items.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
