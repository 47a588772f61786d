/*
 * Builds parameter maps for snapshot requests and keeps a static table from API name to
 * AuthParams. getApi fills the table lazily from a raw JSON resource. Its top-level keys are API
 * names, and each value is an object carrying type, market, domain, path, fieldIds and url.
 */
package app.marketdata;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.log.Logger;
import app.resources.RawRes;
import com.talrotia.library.android.util.AppHelper;
import net.torranor.AuthParams;
import collection.CacheMap;

public class SnapshotApiRegistry {

    private static Map<String, AuthParams> apiMap = new CacheMap();

    public static Map<String, Object> buildSnapshotParams(int reqId, String category, List<String> sortFields,
                                                          String sort, int from, int size, String filters, String customCodes) {
        Map<String, Object> params = new HashMap<>();
        params.put("reqID", reqId);
        params.put("category", category);
        params.put("sortFieldID", sortFields);
        params.put("sort", sort);
        params.put("from", from);
        params.put("size", size);
        // filters is left out when null, while customCodes is always put, even as a null value.
        if (filters != null) params.put("filters", filters);
        params.put("customCodes", customCodes);
        return params;
    }

    public static AuthParams getApi(String apiName) {
        // Null or empty names return null without loading the table.
        if (TextUtils.isEmpty(apiName)) {
            return null;
        }
        // 确保API表已加载
        if (apiMap.isEmpty()) {
            loadApis();
        }
        return apiMap.get(apiName);
    }

    // 从json文件加载API表
    public static void loadApis() {
        String apiJsonString = AppHelper.readRawResource(RawRes.snapshotApiJson);
        Logger.debug("robin","apiJsonString="+apiJsonString);
        if (!TextUtils.isEmpty(apiJsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(apiJsonString);
                Iterator<String> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    // Non-object values are skipped; optString fills missing fields with an empty
                    // string.
                    JSONObject itemJson = jsonObject.optJSONObject(key);
                    if (itemJson != null) {
                        AuthParams model = new AuthParams();
                        model.setType(itemJson.optString("type"));
                        model.setMarket(itemJson.optString("market"));
                        model.setDomain(itemJson.optString("domain"));
                        model.setPath(itemJson.optString("path"));
                        model.setFieldIds(itemJson.optString("fieldIds"));
                        model.setUrl(itemJson.optString("url"));
                        // 将解析后的对象存入表
                        apiMap.put(key, model);
                    }
                }
                Logger.debug("robin", "mqSnapshotApiModelData=" + apiMap.keySet());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
