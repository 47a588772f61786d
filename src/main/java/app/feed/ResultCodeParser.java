/*
 * Parses the server's JSON status replies into maps or an int code. Each method builds a new
 * JSONObject from the raw string and reads fields by fixed key names. The class holds no state, so
 * one instance can serve any number of calls. The map-returning methods return null when the input
 * is null, empty or not a JSON object, because the map is created only after parsing succeeds.
 */
package app.feed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultCodeParser {
    /**
     * Returns null for null or empty input. A missing field stops parsing and leaves a map that
     * may be partly filled.
     */
    public HashMap<String, String> parseCountResult(String s) {
        HashMap<String, String> map = null;
        if (s != null && !s.equals("")) {
            try {
                JSONObject job = new JSONObject(s);
                map = new HashMap<>();
                map.put("resultCode", job.getString("resultCode"));
                map.put("totalCount", job.getString("totalCount"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Returns -1 for empty input, for a missing or unparsable JSON field, and for a non-numeric
     * resultCode.
     */
    public int parseResultCodeInt(String s) {
        if (s != null && !s.equals("")) {
            try {
                JSONObject object = new JSONObject(s);
                // Integer.valueOf needs plain decimal text: "0" gives 0, while " 0" or "1.0"
                // throws NumberFormatException and yields -1.
                return Integer.valueOf(object.getString("resultCode"));
            } catch (JSONException e) {
                // Falls through to the final return -1.
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    /**
     * Reads resultCode, result and time in that order. If result is missing, the map keeps only
     * resultCode, and time is never read.
     */
    public HashMap<String, String> parseResultWithTime(String s) {
        HashMap<String, String> map = null;
        if (s != null && !s.equals("")) {
            try {
                JSONObject job = new JSONObject(s);
                map = new HashMap<>();
                map.put("resultCode", job.getString("resultCode"));
                map.put("result", job.getString("result"));
                map.put("time", job.getString("time"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * The result list is placed in the map before it is filled, so a failure partway through
     * leaves the rows read so far, and possibly a partly filled last row.
     */
    public HashMap<String, Object> parseResultList(String s) {
        HashMap<String, Object> map = null;
        if (s != null && !s.equals("")) {
            try {
                JSONObject result = new JSONObject(s);
                map = new HashMap<>();
                map.put("resultCode", result.getString("resultCode"));

                // If result is absent or not an array, this throws before "list" is added, leaving
                // a map with only resultCode.
                JSONArray resultArray = result.getJSONArray("result");

                ArrayList<HashMap<String, Object>> resultList = new ArrayList<>();
                map.put("list", resultList);
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject object = resultArray.getJSONObject(i);
                    Iterator<String> keys = resultArray.getJSONObject(i).keys();
                    HashMap<String, Object> attr = new HashMap<>();
                    resultList.add(attr);
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // get keeps each value's JSON type (numbers, nested objects, arrays)
                        // instead of converting it to a string as ListParser does.
                        attr.put(key, object.get(key));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
