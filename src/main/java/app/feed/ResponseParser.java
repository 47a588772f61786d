/*
 * Three parsers turn a JSON object response into a positional list: two header strings, then a
 * list of maps, one for each element of the "content" array, with fields kept under their original
 * names. A missing header field comes back as an empty string from optString, and a missing
 * "content" still yields an empty list. Any exception is printed and the partly built list is
 * returned, so a caller can get fewer than three entries, such as an empty list when the response
 * is not JSON.
 */
package app.feed;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * Result is [pageno, noofpage, content maps].
     */
    public ArrayList<Object> parsePagedResponse(String response) {
        ArrayList<Object> result = new ArrayList<>();
        ArrayList<Object> data = new ArrayList<>();

        try {
            JSONObject jsonResponse = new JSONObject(response);
            result.add(jsonResponse.optString("pageno"));
            result.add(jsonResponse.optString("noofpage"));

            JSONArray contentArray = jsonResponse.optJSONArray("content");
            if (contentArray != null) {
                for (int i = 0; i < contentArray.length(); i++) {
                    HashMap<String, Object> map = new HashMap<>();
                    JSONObject object = contentArray.getJSONObject(i);
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        map.put(key, object.get(key));
                    }
                    data.add(map);
                }
            }

            result.add(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Result is [code, name, content maps], with the name chosen by the language setting.
     */
    public ArrayList<Object> parseCodeNameResponse(String response) {
        ArrayList<Object> result = new ArrayList<>();
        ArrayList<Object> data = new ArrayList<>();

        try {
            JSONObject jsonResponse = new JSONObject(response);

            String code = jsonResponse.optString("code");
            result.add(code);

            String name;
            // With the English setting the name prefers nameeng and falls back to namechi when
            // that is blank; any other setting prefers namechi and falls back to nameeng.
            if (SettingHelper.checkLan(SettingHelper.ENG)) {
                name = StringUtil.isBlankOrNull(jsonResponse.optString("nameeng")) ?
                        jsonResponse.optString("namechi") : jsonResponse.optString("nameeng");
            } else {
                name = StringUtil.isBlankOrNull(jsonResponse.optString("namechi")) ?
                        jsonResponse.optString("nameeng") : jsonResponse.optString("namechi");
            }
            result.add(name);

            JSONArray contentArray = jsonResponse.optJSONArray("content");
            if (contentArray != null) {
                for (int i = 0; i < contentArray.length(); i++) {
                    HashMap<String, Object> map = new HashMap<>();
                    JSONObject object = contentArray.getJSONObject(i);
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        map.put(key, object.get(key));
                    }
                    data.add(map);
                }
            }

            result.add(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Result is [code, name, content maps], with name read directly and no language choice.
     */
    public ArrayList<Object> parseCodeResponse(String response) {
        ArrayList<Object> result = new ArrayList<>();
        ArrayList<Object> data = new ArrayList<>();

        try {
            JSONObject jsonResponse = new JSONObject(response);

            result.add(jsonResponse.optString("code"));
            result.add(jsonResponse.optString("name"));

            JSONArray contentArray = jsonResponse.optJSONArray("content");
            if (contentArray != null) {
                for (int i = 0; i < contentArray.length(); i++) {
                    HashMap<String, Object> map = new HashMap<>();
                    JSONObject object = contentArray.getJSONObject(i);
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        map.put(key, object.get(key));
                    }
                    data.add(map);
                }
            }

            result.add(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
