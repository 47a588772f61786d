/*
 * Sends a stock search for a keyword in one of three markets and parses the JSON array in the
 * reply into StockItem objects. Results go into the shared static vector, which each reply clears
 * and refills before passing that same vector to the callback, so a caller that keeps it sees it
 * change on the next search. When the request fails, no callback is made.
 */
package app.feed;

import com.android.volley.VolleyError;

import android.text.TextUtils;

import app.resources.StringIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import app.stock.StockItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockSearch {
    protected static Vector<StockItem> results = new Vector();

    public interface SearchCallback {
        void onSearchResult(Vector<StockItem> results, String keyword);
    }

    public static void searchStocks(String keyword, int market, final SearchCallback callback) {
        String AS2 = AppHelper.getString2(StringIds.stockSearchUrl, "search.example");

        String exchange;
        // Market 2 searches AS2, market 1 US, and any other value HK.
        if (market == 2) {
            exchange = "AS2";
        } else if (market == 1) {
            exchange = "US";
        } else {
            exchange = "HK";
        }

        String lang;
        // US searches use the US language code; the others use SC when the setting is SC or
        // English and TC otherwise.
        if (market == 1) {
            lang = SettingHelper.getUSLanCode().toUpperCase();
        } else {
            if (!SettingHelper.checkLan(SettingHelper.TC)) {
                SettingHelper.checkLan(SettingHelper.ENG);
            }
            if (SettingHelper.checkLan(SettingHelper.SC) || SettingHelper.checkLan(SettingHelper.ENG)) {
                lang = "SC";
            } else {
                lang = "TC";
            }
        }
        // For a Hong Kong search in traditional Chinese this gives
        // ?lang=TC&exchange=HK&limit=100&q= followed by the UTF-8 URL-encoded keyword; US searches
        // add two parameters before q.
        AS2 = AS2 + "?lang=" + lang + "&exchange=" + exchange + "&limit=100";

        if (market == 1) {
            AS2 = AS2 + "&uscode=IB&enableUSChiSearch=Y";
        }
        AS2 = AS2 + "&q=";
        String str = AS2;
        String encodedKeyword;
        try {
            encodedKeyword = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedKeyword = null;
        }
        String url = str + encodedKeyword;
        RequestCommand.send4StringData(new Response.Listener<String>() {
            public void onResponse(String response) {
                results.clear();
                if (response != null && !TextUtils.isEmpty(response)) {
                    // Only the span from the first [ to the last ] is parsed, so text wrapped
                    // around the array is ignored; for x[{}]y, index is 1 and end is 5, giving
                    // [{}]. A reply without both brackets leaves results empty.
                    int index = response.indexOf("[");
                    int end = response.lastIndexOf("]") + 1;
                    if (end > index && index >= 0) {
                        response = response.substring(index, end);

                        try {
                            index = 0;
                            JSONArray array = new JSONArray(response);

                            while (index < array.length()) {
                                JSONObject obj = (JSONObject) array.get(index);

                                // code, namech and nameen are required; a missing one throws,
                                // keeping the items added before it and skipping the rest.
                                String code = obj.getString("code");
                                String msCode = "";
                                String nameCn = obj.getString("namech");
                                String nameEn = obj.getString("nameen");
                                if (obj.has("mscode")) {
                                    msCode = obj.getString("mscode");
                                }
                                StockItem item = null;
                                // US items take mscode (empty when absent) first and the plain
                                // code last; other markets use the code alone.
                                if (market == 1) {
                                    item = new StockItem(msCode, nameCn, nameEn, code);
                                } else {
                                    item = new StockItem(code, nameCn, nameEn);
                                }
                                if (obj.has("market")) {
                                    item.setMarket(obj.getString("market"));
                                }
                                results.add(item);
                                ++index;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The callback also fires, with an empty vector, when the reply is empty or holds
                // no array.
                if (callback != null) {
                    callback.onSearchResult(results, keyword);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, url, "");

    }

}
