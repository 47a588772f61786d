/*
 * Turns JSON text into a flat HashMap of string keys to string values read with getString, taking
 * either an object, the first object of an array, or a URL-encoded object. Parse errors never
 * reach the caller: the map is returned holding whatever entries were added before the error,
 * often none.
 */
package app.log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapParser {

    public static HashMap<String, String> parseJsonObject(String json) {
        HashMap<String, String> ret = new HashMap<>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            // Only top-level keys are read; nested objects or arrays are stored as the string
            // getString returns for them.
            for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                ret.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static HashMap<String, String> parseFirstJsonObject(String json) {
        HashMap<String, String> ret = new HashMap<>();
        JSONArray jsonArray;
        JSONObject jsonObject;
        try {
            jsonArray = new JSONArray(json);
            // Only index 0 is read, and later elements are ignored; an empty array makes
            // getJSONObject throw, so the result is an empty map.
            jsonObject = jsonArray.getJSONObject(0);
            for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                ret.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static HashMap<String, String> parseUrlEncodedJson(String str) {
        HashMap<String, String> ret = new HashMap<>();
        try {
            // Decodes percent escapes and turns '+' into a space before parsing; if decoding
            // fails, the original string is parsed.
            str = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(str);
            for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                ret.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
        }
        return ret;
    }

}
