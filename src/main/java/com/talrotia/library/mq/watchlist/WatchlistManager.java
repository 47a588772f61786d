/*
 * Keeps watchlist and portfolio state in static fields and writes list-style data to
 * SharedPreferences as "|"-joined strings. This state covers per-market search and watch
 * histories, favourite category codes, cached stock names and per-tab holdings. Holdings are
 * fetched per tab; parseHoldingList turns the rows into PorDataStruct entries keyed by code in
 * portfolioDataMap, and sortAndStoreCodes writes the ordered code list into portfolioCodeMap.
 * Quote maps then pass through populateStruct, populateStructAlt or updateStructFromMap, which
 * recompute cost and profit with the calc helpers. Most save and load methods need prefAll to be
 * opened first and quietly do nothing while it is null.
 */
package com.talrotia.library.mq.watchlist;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.android.volley.Response;

import app.resources.AttrIds;
import app.resources.DrawableRes;
import app.resources.StringIds;
import app.callback.OnRequestResultListener;
import k4.VcmData;
import app.ui2.NamePair;
import app.feed.ShareholdingParser;
import app.market2.StructUpdater;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.content.Context.MODE_PRIVATE;

public class WatchlistManager {
    /**
     * Opened lazily by getMsPrefs. Holds a code-to-name entry per stock, which loadStockNames
     * copies into stockNameCache and saveStockName writes through to.
     */
    private static SharedPreferences msPrefs;
    private static SharedPreferences titleSortPrefs;


    /**
     * Default HK and US watch codes. initWatchlists adds them only when the matching history key
     * has never been stored.
     */
    private static final String[] defaultHkCodes = new String[]{"700", "388", "5"};
    private static final String[] defaultUsCodes = new String[]{"US.TSLA", "US.AMZN", "US.AAPL"};
    /**
     * Starting favourite category codes. resetFavouritesAll filters them by permission before
     * saving, so a user may end up with fewer than these four.
     */
    private static final String[] defaultCategories = new String[]{"0", "1", "2", "8"};

    private static final String[] defaultCategoriesLogin = new String[]{"0", "1", "2", "8"};

    /**
     * Persisted under "watchlistMode" by saveWatchlistMode and read back by loadWatchlistMode,
     * which uses 1 when the key is missing.
     */
    public static int watchlistMode=1;
    public static int sortColumn=0;
    public static int sortDirection=0;
    public static int viewMode=0;
    public static boolean hasImportedHk =false;
    public static int layoutMode=0;
    static int[] tabIds = {DrawableRes.watchlist_tab_0, DrawableRes.watchlist_tab_1, DrawableRes.watchlist_tab_2};

    public static boolean showImportTip = true;
    public static boolean importPortfolio = false;
    public static boolean showImportTipUs = true;
    public static boolean importPortfolioUs = false;
    public static String orderKeyA = "myOrder";
    public static String orderDirA = "A";
    public static String orderKeyB = "myOrder";
    public static String orderDirB = "A";
    public static String orderKeyC = "myOrder";
    public static String orderDirC = "A";
    public static String orderKeyD = "myOrder";
    public static String orderDirD = "A";
    public static String orderKeyE = "myOrder";
    public static String orderDirE = "A";
    public static String orderKeyF = "myOrder";
    public static String orderDirF = "A";

    /**
     * When this is "A", addItemByOrder appends new codes at the end; any other value inserts them
     * at the front. It is persisted under "sortorder" and defaults to "D".
     */
    public static String sortOrder = "D";
    public static int tabIndex = 0;

    /**
     * Search histories are kept most recent first. The HK list is capped at 50 entries, the other
     * markets at 20, and searchHistoryAll at 50; the add methods drop the oldest entry when a new
     * code would exceed the cap.
     */
    private static ArrayList<String> hkSearchHistory = new ArrayList<String>();
    private static ArrayList<String> aShareSearchHistory = new ArrayList<String>();
    private static ArrayList<String> szSearchHistory = new ArrayList<String>();
    private static ArrayList<String> usSearchHistory = new ArrayList<String>();
    public static ArrayList<String> searchHistoryAll = new ArrayList<String>();

    /**
     * Watch histories use the same caps, 50 for HK and 20 for the others, but their add methods
     * refuse new codes once full instead of evicting.
     */
    private static ArrayList<String> hkWatchHistory = new ArrayList<String>();
    private static ArrayList<String> aShareWatchHistory = new ArrayList<String>();
    private static ArrayList<String> szWatchHistory = new ArrayList<String>();
    private static ArrayList<String> usWatchHistory = new ArrayList<String>();

    /**
     * setFavouriteCodes replaces this reference with the caller's own list, so later changes to
     * that list show up here.
     */
    private static List<String> favouriteCodes = Collections.synchronizedList(new ArrayList<String>());
    /**
     * In-memory copy of the names in msPrefs. getDisplayName reads only this map, so names saved
     * before loadStockNames runs are found only if saveStockName added them in this session.
     */
    private static HashMap<String, String> stockNameCache = new HashMap<>();

    public static void setFavouriteCodes(ArrayList<String> codes) {
        // Saves before swapping the reference, under the key that getFavouriteKey gives for the
        // current layout and user.
        saveList(codes, getFavouriteKey());
        favouriteCodes = codes;
    }
    public static void replaceHistory(ArrayList<String> list,List<String> codes, String key) {
        // A null target is ignored. The target is cleared before copying, so passing the same list
        // as both arguments leaves it empty.
        if (list != null) {
            list.clear();
            list.addAll(codes);
            saveList(list, key);
        }
    }



    /**
     * Read when the class is first initialized, so AppHelper.appResources must already be set by
     * then; later changes to the resources are not seen.
     */
    private static String queryUrl = AppHelper.appResources.getString(StringIds.portfolio_query_url);
    private static String addUrl = AppHelper.appResources.getString(StringIds.portfolio_add_url);
    private static String modifyUrl = AppHelper.appResources.getString(StringIds.portfolio_modify_url);
    private static String deleteUrl = AppHelper.appResources.getString(StringIds.portfolio_delete_url);
    private static String checkUrl = AppHelper.appResources.getString(StringIds.portfolio_check_url);

    /**
     * PortfolioEditTask.run compares its action against these two values to pick the add or modify
     * path; any other action does nothing.
     */
    public static int ACTION_ADD = 1001;
    public static int ACTION_MODIFY = 1002;

    /**
     * Set only through getPrefAllPrefs, including its calls from setSortOrder and initWatchlists.
     * Until then, the save methods that check it skip their writes.
     */
    private static SharedPreferences prefAll;
    public static SharedPreferences  getPrefAllPrefs(){
        // Reopens the "PrefAll" file and overwrites the field on every call, not only the first.
        prefAll = AppHelper.appContext.getSharedPreferences("PrefAll", MODE_PRIVATE);
        return prefAll;
    }

    private static Map<String, Map<String, Object>> portfolioDataMap = new HashMap<>();
    private static Map<String, List<String>> portfolioCodeMap = new HashMap<>();

    public static String getSearchCode() {
        if (prefAll != null) {
            // Falls back to "1" both when prefs are not open and when saveSearchCode has never
            // stored a value.
            return prefAll.getString("SearchCode", "1");
        }
        return "1";
    }

    public static void checkEntryStatus(int tab, String code, OnRequestResultListener listener) {
        // The tab's map must already exist, as loadPortfolio creates it on first use; a missing
        // map makes hasKey throw.
        Map<String, Object> map = portfolioDataMap.get(String.valueOf(tab));
        // Result codes: 3 when the code is already held in this tab, 2 when the tab holds 50 or
        // more codes, otherwise 1. For example, a tab with 50 other codes gives 2, and the
        // listener is called before this method returns.
        int result = hasKey(map, code) ? 3 : (isPortfolioFull(map, code) ? 2 : 1);
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public static void verifyCode(int tab, String url, String code, OnRequestResultListener listener) {
        // The url argument is appended after the code as extra query text and the request goes to
        // checkUrl. For example, tab 1, code "700" and url "&uid=u&token=t" give
        // "?cpcode=1&ccode=700&uid=u&token=t".
        String param = "?cpcode=" + tab + "&ccode=" + code + url;
        postRequest(checkUrl, param, listener);
    }

    public static void addHolding(int tab, String url, String param, String code, String qty, String price, String volume, String discount, OnRequestResultListener listener) {
        // Arguments are joined in a fixed order. For tab 0, code "700", qty "100" and price "2.5",
        // the query begins "?cpcode=0&ccode=700&choldingshares=100&cavgprice=2.5", then adds the
        // volume, discount and trailing param text.
        String paramStr = "?cpcode=" + tab + "&ccode=" + code + "&choldingshares=" + qty + "&cavgprice=" + price + "&chandingfee=" + volume + "&yyyyMMdd=" + discount + param;
        postRequest(url, paramStr, listener);
    }

    public static void modifyHolding(int tab, String url, String param, String code, String qty, String price, String volume, String discount, OnRequestResultListener listener) {
        // Builds the same query as addHolding; only the url the caller passes differs, and
        // PortfolioEditTask passes modifyUrl here.
        String paramStr = "?cpcode=" + tab + "&ccode=" + code + "&choldingshares=" + qty + "&cavgprice=" + price + "&chandingfee=" + volume + "&yyyyMMdd=" + discount + param;
        postRequest(url, paramStr, listener);
    }

    public static void deleteHoldings(int tab, ArrayList<String> codes, OnRequestResultListener listener) {
        StringBuilder paramStr = new StringBuilder("?cpcode=");
        StringBuilder codeStr = new StringBuilder("&ccode=");
        StringBuilder orderNo = new StringBuilder("&corderno=");
       // Builds three parallel comma lists, with order numbers counting down to 0. For tab 1 and
       // codes ["700","5","388"], the query starts "?cpcode=1,1,1&ccode=700,5,388&corderno=2,1,0".
       // An empty list sends the three keys with no values.
       int size = codes.size();
        for (int i = 0; i < size; i++) {
            String code = codes.get(i);
            if (i == size - 1) {
                paramStr.append(tab);
                codeStr.append(code);
                orderNo.append(0);
            } else {
                paramStr.append(tab).append(",");
                codeStr.append(code).append(",");
                orderNo.append(size - 1 - i).append(",");
            }
        }
        // The user id and token are read at call time and appended after the three lists.
        String param = "&uid=" + AppHelper.altUserId + "&token=" + AppHelper.getAltToken();
        String paramStr2 = paramStr.toString() + codeStr.toString() + orderNo.toString() + param;
        postRequest(deleteUrl, paramStr2, listener);
    }

    private static void postRequest(String url, String param, OnRequestResultListener listener) {
        // The result the listener receives is 0 or -1, delivered in a callback after the request
        // finishes, never before this method returns.
        RequestCommand.requestStringWithQuery(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                if (response != null && response.size() > 0) {

                    // Only the first element of the response is read. The request counts as a
                    // success only when it equals "true", ignoring case; any other text reports
                    // -1.
                    String flag = response.get(0);
                    if(!flag.equalsIgnoreCase("true")){
                        if (listener != null) {
                            listener.onResult(-1);
                        }
                        return;
                    }

                    if (listener != null) {
                        listener.onResult(0);
                    }
                } else if (listener != null) {
                    listener.onResult(-1);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onResult(-1);
                }
            }
        }, url, param);
    }

    /**
     * 移除无权限的分类；others 为 false 时遇到无权限分类即重置为默认分类
     */
    private static void filterByPermission(List<String> codes, boolean... param) {
        // The flag is optional; leaving it out means false, so the first disallowed category
        // triggers a full reset.
        boolean others = param != null && param.length > 0 ? param[0] : false;
        // Walks from the end so that remove(i) never shifts an entry that has not yet been
        // visited.
        for (int i = codes.size() - 1; i >= 0; i--) {
            // Each code must be an integer string; any other text makes parseInt throw.
            int type = Integer.parseInt(codes.get(i));

            // In the new layout, types 3 to 7 need isStatusThree, types 2 and 9 need isModeSet,
            // and types 1 and 8 need panel or session mode two; type 0 and other types are never
            // removed. For example, with others true and only isStatusThree false, ["0","3","8"]
            // becomes ["0","8"].
            if (AppHelper.useNewLayout) {
                if (type > 2 && type < 8) {
                    if (!AppStateFlags.isStatusThree()) {
                        if (others) {
                            codes.remove(i);
                        } else {
                            // The reset returns at once, so the rest of this list is left
                            // unprocessed. resetFavouritesAll calls back here with others set to
                            // true, which cannot reach this branch again.
                            resetFavouritesAll();
                            return;
                        }
                    }
                } else if (type == 2 || type == 9) {
                    if (!AppStateFlags.isModeSet()) {
                        if (others) {
                            codes.remove(i);
                        } else {
                            resetFavouritesAll();
                            return;
                        }
                    }
                } else if (type == 1 || type == 8) {
                    if (!AppStateFlags.isPanelModeTwo() && !AppStateFlags.isSessionModeTwo()) {
                        if (others) {
                            codes.remove(i);
                        } else {
                            resetFavouritesAll();
                            return;
                        }
                    }
                }
            } else {
                // In the old layout every type above 0 is dropped, so only category "0" survives.
                if (type > 0) {
                    codes.remove(i);
                }
            }
        }
    }

    /**
     * 收藏分类代码对应的显示名称
     *
     * @param code 分类代码 "0" - "9"
     * @return 显示名称，未知代码返回 null
     */
    public static String getMarketName(String code) {
        String str = null;
        // Codes "3" to "7" share one numbered string, filled with 1 to 5 in turn. A null code
        // makes the switch throw.
        switch (code) {
            case "0":
                str = AppHelper.getString2(StringIds.fav_category_0);
                break;
            case "1":
                str = AppHelper.getString2(StringIds.fav_category_1);
                break;
            case "2":
                str = AppHelper.getString2(StringIds.fav_category_2);
                break;
            case "3":
                str = AppHelper.getString2(StringIds.fav_category_numbered,1);
                break;
            case "4":
                str = AppHelper.getString2(StringIds.fav_category_numbered,2);
                break;
            case "5":
                str = AppHelper.getString2(StringIds.fav_category_numbered,3);
                break;
            case "6":
                str = AppHelper.getString2(StringIds.fav_category_numbered,4);
                break;
            case "7":
                str = AppHelper.getString2(StringIds.fav_category_numbered,5);
                break;
            case "8":
                str = AppHelper.getString2(StringIds.fav_category_8);
                break;
            case "9":
                str = AppHelper.getString2(StringIds.fav_category_9);
                break;
        }

        return str;
    }

    /**
     * 用行情数据更新股票数据，有现价时重新计算盈亏
     *
     * @param code   股票code
     * @param struct 股票数据
     * @param data   行情数据
     */
    public static void updateStructFromMap(String code, PorDataStruct struct, Map<String, Object> data) {
        // A null struct or data map leaves the struct unchanged.
        if (null == struct || null == data) {
            return;
        }
        StructUpdater.fillBasicQuote(code, struct, data);
        // Derived values are recomputed only when the data carries key "34". The avgPrice and
        // shares fields are read directly, so they must be non-null. For shares "100", average
        // price "2.5", current price "3" and fee "10", this gives cost "250.0", profit "40.0",
        // percent "16.0" and market value "300.0".
        if (data.containsKey("34")) {
            if (!struct.avgPrice.equals("") && !struct.shares.equals("") && !struct.shares.equals("0")) {
                struct.setTotalCost((calcCostValue(struct.getShares(), struct.getAvgPrice())));
                struct.setProfitLoss(calcNetProfitLoss(struct.getCurrentPrice(), struct.getTotalCost(), struct.getShares(), struct.getHandlingFee()));
                struct.setProfitLossPercent(calcPercent(struct.getPl(), struct.getTotalCost()));
                struct.setMarketValue(calcMarketValue(struct.getCurrentPrice(), struct.getShares()));
            } else {
                struct.setProfitLoss("");
                struct.setProfitLossPercent("");
                struct.setMarketValue("");
            }
        }
    }

    /**
     * 盈亏金额 = 市值 - 总成本 - 手续费
     *
     * @param marketValue
     * @param totalCost
     * @param handlingFee
     * @return
     */

    public static String calcUnrealizedPl(String marketValue, String totalCost, String handlingFee) {
        // An empty market value or cost gives "", and an empty fee counts as 0. For market value
        // "300", cost "250" and fee "10", the result is "40.0", in Double's own text form.
        String result = "";
        if (!TextUtils.isEmpty(marketValue) && !TextUtils.isEmpty(totalCost)) {
            result = "" + (Double.valueOf(marketValue) - Double.valueOf(totalCost) - (handlingFee.equals("") ? 0.0 :
                    Double.valueOf(handlingFee)));
        }
        return result;
    }

    public static String calcNetProfitLoss(String currentPrice, String totalCost, String shares, String handlingFee) {
        // Empty price or shares give "". The market value comes from multiplyStr, which returns
        // "0" for a zero price, so the profit then becomes minus the cost and fee.
        String result = "";
        if (!TextUtils.isEmpty(currentPrice) && !TextUtils.isEmpty(shares)) {
            String marketValue = multiplyStr(currentPrice, shares);
            result = calcUnrealizedPl(marketValue, totalCost, handlingFee);
        }
        return result;
    }


    public static String calcProfitLoss(PorDataStruct struct) {
        // Works from the price difference rather than from a stored cost. For current price "3",
        // average price "2.5", shares "100" and fee "10", (3 - 2.5) * 100 - 10 gives "40.0".
        String result = "";
        if (!TextUtils.isEmpty(struct.getCurrentPrice())
                && !TextUtils.isEmpty(struct.getAvgPrice())
                && !TextUtils.isEmpty(struct.getShares())
        ) {
            double pl = (Double.valueOf(struct.getCurrentPrice()) - Double.valueOf(struct.getAvgPrice())) * Double.valueOf(struct.shares);
            double hf = struct.getHandlingFee().equals("") ? 0.0 : Double.valueOf(struct.getHandlingFee());
            result = (pl - hf) + "";
        }
        return result;
    }

    /**
     * 总成本 = 股数 * 平均价格
     *
     * @param shares
     * @param avgPrice
     * @return
     */
    public static String calcCostValue(String shares, String avgPrice) {
        // Shares are parsed as a long, so a fractional count such as "100.5" makes this throw. For
        // "100" and "2.5", the result is "250.0".
        String value = "";
        if (!TextUtils.isEmpty(shares) && !TextUtils.isEmpty(avgPrice)) {
            value = String.valueOf(Long.valueOf(shares) * Double.valueOf(avgPrice));
        }
        return value;
    }

    /**
     * 市值 = 现价 * 股数
     *
     * @param currentPrice
     * @param shares
     * @return
     */
    private static String calcMarketValue(String currentPrice, String shares) {
        // Returns "" for empty input and also for zero shares; shares must parse as a long.
        if (currentPrice.equals("") || shares.equals("") || Long.valueOf(shares) == 0) {
            return "";
        } else {
            return (Double.valueOf(currentPrice) * Long.valueOf(shares)) + "";
        }
    }

    public static String multiplyStr(String currentPrice, String shares) {
        // Unlike calcMarketValue, this returns "0" rather than "" for empty input or a zero price,
        // and it parses shares as a double. For "3" and "100", the result is "300.0".
        if (TextUtils.isEmpty(shares) || TextUtils.isEmpty(currentPrice) || Double.valueOf(currentPrice) == 0) {
            return "0";
        } else {
            return (Double.valueOf(shares) * Double.valueOf(currentPrice)) + "";
        }
    }

    /**
     * 盈亏比例   = 盈亏金额/总成本 * 100
     *
     * @param pl
     * @param totalCost
     * @return
     */
    public static String calcPercent(String pl, String totalCost) {
        // Returns "" for a zero cost instead of dividing by it. For profit "40" and cost "250",
        // the result is "16.0".
        if (pl.equals("") || totalCost.equals("") || Double.valueOf(totalCost) == 0) {
            return "";
        } else {
            return (Double.valueOf(pl) / Double.valueOf(totalCost) * 100.0) + "";
        }
    }

    /**
     * @param tabTabType 页签类型 参数
     * @return 指定tab类型的集合
     */
    public static List<String> getPortfolioCodes(int tabTabType) {
        // Returns null until sortAndStoreCodes has run for this tab. The list returned is the live
        // cached one, so PortfolioEditTask's add and remove calls on it change the cache.
        return portfolioCodeMap.get(String.valueOf(tabTabType));
    }

    public static Map<String, List<String>> getPortfolioCodeMap() {
        // Returns the live map, so changes made through it affect every caller.
        return portfolioCodeMap;
    }
    /**
     * @param tabTabType 页签类型 参数
     * @return 对应页签类型的数据缓存
     */
    public static Map<String, Object> getPortfolioData(int tabTabType) {
        // Returns null for a tab that loadPortfolio has never touched. The map is live and keyed
        // by stock code.
        return portfolioDataMap.get(String.valueOf(tabTabType));
    }

    public static Map<String, Map<String, Object>> getPortfolioDataMap() {
        return portfolioDataMap;
    }

    /**
     * 已有缓存时直接回调，否则请求组合数据
     */
    public static void loadPortfolio(final String paramStr, final int tabTabType, final OnRequestResultListener listener) {
        String str = String.valueOf(tabTabType);
        // A tab whose holdings came back empty keeps an empty map, so every later call requests it
        // again.
        Map<String, Object> map = portfolioDataMap.get(str);
        if (map != null && map.size() != 0) {
            if (listener != null) {
                listener.onResult(0);
            }
        } else {
            Map<String, Object> data = new HashMap<String, Object>();
            // An empty map is registered before the request starts, so checkEntryStatus and the
            // edit task find a map while the fetch is still in flight.
            portfolioDataMap.put(str, data);
            fetchPortfolio(paramStr, tabTabType, listener);
        }
    }

    public static void fetchPortfolio(final String paramStr, final int tabType, final OnRequestResultListener listener) {
        ShareholdingParser parser = new ShareholdingParser();
        // paramStr is appended directly after the tab number and the request is sent with an empty
        // query argument.
        String url = queryUrl + "?cpcode=" + String.valueOf(tabType) + paramStr;
        RequestCommand.requestStringWithQuery(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // The response list is copied before parsing, which makes it non-nullable here: a
                // null response would throw.
                ArrayList<String> rawList = new ArrayList<>(response);
                ArrayList<HashMap<String, String>> result = ShareholdingParser.parseShareholdings(rawList);
                Map<String, Object> map = new HashMap<String, Object>();
                parseHoldingList(result, map, String.valueOf(tabType));
                // Replaces the placeholder map from loadPortfolio with the parsed one. On error
                // that placeholder stays, so the tab looks empty and -1 is reported.
                portfolioDataMap.put(String.valueOf(tabType), map);
                sortAndStoreCodes(map, "" + tabType);

                if (listener != null) {
                    listener.onResult(0);
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onResult(-1);
                }
            }
        }, url, "");

    }
    /**
     * Totals built by computePortfolioSummary. upDownCounts holds, in order, the number of
     * holdings with profit above zero, equal to zero, and below zero.
     */
    public static class PortfolioSummary {
        public int[] upDownCounts = new int[3];
        public double totalCost = 0;
        public double totalPresentValue = 0;
        public double totalPl = 0;
        public double totalPlPercent = 0;
        @Override
        public String toString() {
            String str = "PortfolioEntity:";
            str += "upDownData=" + Arrays.toString(upDownCounts);
            str += "|totalCost=" + totalCost;
            str += "|totalPresentValue=" + totalPresentValue;
            str += "|totalPL=" + totalPl;
            str += "|totalPL_Per=" + totalPlPercent;
            return str;
        }
    }

    public static PortfolioSummary computePortfolioSummary(List<String> codes, List<String> excludedCodes, Map<String, Object> dataMap) {
        PortfolioSummary summary = new PortfolioSummary();
        int up = 0;
        int zero = 0;
        int down = 0;
        double totalCost = 0d;
        double totalPresentValue = 0d;
        double totalPL = 0d;
        // Codes are visited in list order. Excluded codes, codes with no cached struct and structs
        // with an empty profit are skipped entirely.
        for (int i = 0; i < codes.size(); i++) {
            String code = codes.get(i);
            if (excludedCodes != null && excludedCodes.contains(code)) {
                continue;
            }
            PorDataStruct struct = (PorDataStruct) dataMap.get(code);
            if (struct != null && struct.getPl() != null && !TextUtils.isEmpty(struct.getPl())) {
                double pl = Double.valueOf(struct.getPl());
                // A holding is counted as up, flat or down from its profit even when its share
                // count is empty, but only holdings with shares add to the money totals.
                if (pl > 0d) {
                    up++;
                } else if (pl == 0d) {
                    zero++;
                } else {
                    down++;
                }
                if (struct.getShares() != null && !TextUtils.isEmpty(struct.getShares())) {
                    totalCost += Double.valueOf(WatchlistManager.calcCostValue(struct.getShares(), struct.getAvgPrice()));
                    // The struct's present value is used when set; otherwise price times shares is
                    // used.
                    if (TextUtils.isEmpty(struct.getPresentValue())) {
                        totalPresentValue += Double.valueOf(WatchlistManager.multiplyStr(struct.getCurrentPrice(), struct.getShares()));
                    } else {
                        totalPresentValue += Double.valueOf(struct.getPresentValue());
                    }

                    totalPL += Double.valueOf(struct.getPl());
                }
            }
        }
        summary.upDownCounts[0] = up;
        summary.upDownCounts[1] = zero;
        summary.upDownCounts[2] = down;
        summary.totalCost = totalCost;
        summary.totalPresentValue = totalPresentValue;
        // With zero total cost the division gives NaN or infinity, so the percent is overwritten
        // with 0. For costs 250 and 750 and profits 40 and -20, the counts are [1,0,1], the total
        // profit is 20 and the percent is 20 / 1000 * 100 = 2.0.
        summary.totalPlPercent = totalPL / totalCost * 100;
        if (totalCost == 0d) {
            summary.totalPlPercent = 0d;
        }
        summary.totalPl = totalPL;
        return summary;
    }

    /**
     * 按排序号降序排列，并保存代码列表
     *
     * @param codes
     * @param requestCode
     */
    public static void sortAndStoreCodes(Map<String, Object> codes, String requestCode) {
        List<Map.Entry<String, Object>> data = new ArrayList<>(codes.entrySet());
        // Every map value must be a PorDataStruct. If one sort index cannot be parsed, the
        // exception is printed and any index not yet read stays 0. Sort indexes "0", "2" and "1"
        // put the codes in the order 2, 1, 0.
        Comparator<Map.Entry<String, Object>> comparator = new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> entry1, Map.Entry<String, Object> entry2) {
                //降序排序
                PorDataStruct entity1 = (PorDataStruct) entry1.getValue();
                PorDataStruct entity2 = (PorDataStruct) entry2.getValue();
                int sortIndex2 = 0;
                int sortIndex1 = 0;
                try {
                    sortIndex1 = Integer.valueOf(entity1.getSortIndex());
                    sortIndex2 = Integer.valueOf(entity2.getSortIndex());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return sortIndex2 - sortIndex1;
            }
        };
        Collections.sort(data, comparator);
        // Codes come from each struct's own code rather than the map key; parseHoldingList makes
        // the two equal.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            list.add(((PorDataStruct) data.get(i).getValue()).getCode());
        }
        portfolioCodeMap.put(requestCode, list);
    }

    /**
     * 解析返回的持仓信息
     *
     * @param result   结果集
     * @param map      对应页签类型的数据缓存
     * @param cpcode
     */
    private static void parseHoldingList(ArrayList<HashMap<String, String>> result, Map<String, Object> map, String cpcode) {
        // The map is cleared first, so a null or empty result leaves the tab with no holdings and
        // an empty code list.
        map.clear();
        int count = result == null ? 0 : result.size();
        for (int i = 0; i < count; i++) {
            Iterator<Map.Entry<String, String>> entries = result.get(i).entrySet().iterator();
            // Each row gets a fresh struct that enters the map only when its "code" key is seen.
            // Since the map holds the same object, fields met after the code still land on it. A
            // row without "code" is dropped, and a repeated code keeps the later row.
            PorDataStruct entity = new PorDataStruct();
            while (entries.hasNext()) {//遍历集合
                Map.Entry<String, String> entry = entries.next();
                String key = entry.getKey().toString();
                String val = entry.getValue().toString();
                if (key == null || val == null) {
                    continue;
                }
                //key-value 配对
                if ("shrHld".equals(key)) {
                    entity.setShares(val);
                }
                if ("priceAvg".equals(key)) {
                    entity.setAvgPrice(val);
                }
                if ("handingfee".equals(key)) {
                    entity.setHandlingFee(val);
                }
                if ("date".equals(key)) {
                    entity.setDate(val);
                }
                // The "corderNO" value becomes the sort index that sortAndStoreCodes orders by,
                // highest first.
                if ("corderNO".equals(key)) {
                    entity.setSortIndex(val);
                }
                if ("code".equals(key)) {
                    entity.setCode(val);
                    map.put(val, entity);
                }
            }
        }
        sortAndStoreCodes(map, cpcode);
    }

    public static void saveSearchCode() {
        // Nothing is stored while prefs are closed or while AppHelper.primaryQuoteCode is empty,
        // so the previous value remains.
        if (prefAll != null) {
            if (!TextUtils.isEmpty(AppHelper.primaryQuoteCode)) {
                SharedPreferences.Editor editor = prefAll.edit();
                editor.putString("SearchCode", AppHelper.primaryQuoteCode);
                editor.apply();
            }
        }
    }

    private static SharedPreferences getMsPrefs() {
        // Opened once and reused. The name file "ms_ib" is separate from the "PrefAll" file used
        // for lists.
        if (msPrefs == null) {
            msPrefs = AppHelper.appContext.getSharedPreferences("ms_ib", MODE_PRIVATE);
        }
        return msPrefs;
    }

    public static SharedPreferences getTitleSortPrefs() {
        // Lazily opens its own "watchList_title_sort" file. Nothing in this class reads or writes
        // it.
        if (titleSortPrefs == null) {
            titleSortPrefs = AppHelper.appContext.getSharedPreferences("watchList_title_sort", MODE_PRIVATE);
        }
        return titleSortPrefs;
    }

    private static HashMap<String, String> loadStockNames() {
        // Fills the cache only when it is empty, so entries already added by saveStockName stop a
        // reload from disk. Each stored value is turned into text with toString.
        if (stockNameCache == null || stockNameCache.size() == 0) {
            if (stockNameCache == null) {
                stockNameCache = new HashMap<>();
            }
            if (msPrefs == null) {
                getMsPrefs();
            }
            for (Map.Entry<String, ?> xx : msPrefs.getAll().entrySet()) {
                stockNameCache.put(xx.getKey(), xx.getValue().toString());
            }
        }
        return stockNameCache;
    }

    public static String getDisplayName(String code) {
        // Falls back to the code itself: the first match of "US." is removed and the remaining
        // dots become spaces. The pattern is a regular expression whose dot matches any character.
        // For example, "US.TSLA" gives "TSLA" and "SH.600000" gives "SH 600000".
        if (stockNameCache.containsKey(code)) {
            return stockNameCache.get(code);
        }
        return code.replaceFirst("US.", "").replace(".", " ");
    }

    public static void saveStockName(String code, String name) {
        if (stockNameCache == null) {
            loadStockNames();
        }
        // Writes through to both the in-memory cache and msPrefs, so getDisplayName sees the name
        // at once.
        stockNameCache.put(code, name);
        if (msPrefs == null) {
            getMsPrefs();
        }
        msPrefs.edit().putString(code, name).apply();
    }

    public static void saveWatchlistMode() {
        // Nothing is written while prefs are closed; watchlistMode keeps its value in memory only.
        if (prefAll != null) {
            SharedPreferences.Editor editor = prefAll.edit();
            editor.putInt("watchlistMode", watchlistMode);
            editor.apply();
        }
    }

    public static String getFreeLabel(String freeSource) {
        // Empty input gives "", but input that yields no label gives null; showBadge treats both
        // as blank.
        if (TextUtils.isEmpty(freeSource)) {
            return "";
        }

        String temp = null;
        int freeCls = -1;

        try {
            Resources resources = AppHelper.appResources;
            if (freeSource != null && !freeSource.equals("")) {
                // Needs at least two "|"-separated parts, and the first must parse to an integer
                // of 0 or more. For example, "1|x" gives a label, while "-1|x" and a single-part
                // "abc" give null.
                String[] frees = freeSource.split("\\|");
                if (frees.length >= 2) {
                    if (frees[0] != null && !frees[0].equals("")) {
                        freeCls = StringUtil.parseIntOrDefault(frees[0], -1);
                    }
                    if (frees[1] != null && !frees[1].equals("")) {
                        String freeSetting = frees[1];
                    }
                }
            }
            if (freeCls >= 0) {
                // English settings use a fixed "Free" text; any other language reads the
                // free_label resource.
                if (SettingHelper.checkLan(SettingHelper.ENG)) {
                    temp = "Free";
                } else {
                    temp = resources.getString(StringIds.free_label);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    public static void populateStruct(String code, PorDataStruct struct, Map<String, Object> data) {
        // Only fields whose keys are present are written. Missing keys leave earlier values in
        // place, so partial quote updates can be applied to the same struct over time.
        struct.setCode(code);
        if (data.containsKey("2") || data.containsKey("3") || data.containsKey("4")) {
            // The display name is picked by language from keys "2", "3" and "4".
            struct.setName(AppHelper.selectByLanguage(data.get("2"), data.get("3"), data.get("4")));
        }

        if (data.containsKey("9")) {
            // These fields are formatted to 2 decimals here; populateStructAlt formats several of
            // the same keys to 3.
            struct.setField9(StringUtil.formatDecimalSigned(data.get("9"), 2, 4, false));
        }
        if (data.containsKey("10")) {
            struct.setField10(StringUtil.formatDecimalSigned(data.get("10"), 2, 4, false));
        }
        if (data.containsKey("11")) {
            struct.setField11(StringUtil.formatDecimalSigned(data.get("11"), 2, 4, false));

        }
        if (data.containsKey("12")) {
            struct.setField12(StringUtil.formatDecimalSigned(data.get("12"), 2, 4, false));

        }
        // After the value under "34" is stored, cost, profit, percent and market value are
        // recomputed as in updateStructFromMap.
        if (data.containsKey("34")) {
            struct.setLastPrice(StringUtil.formatRounded(data.get("34"), 2));
            if (!struct.avgPrice.equals("") && !struct.shares.equals("") && !struct.shares.equals("0")) {
                struct.setTotalCost((calcCostValue(struct.getShares(), struct.getAvgPrice())));
                struct.setProfitLoss(calcNetProfitLoss(struct.getCurrentPrice(), struct.getTotalCost(), struct.getShares(), struct.getHandlingFee()));
                struct.setProfitLossPercent(calcPercent(struct.getPl(), struct.getTotalCost()));
                struct.setMarketValue(calcMarketValue(struct.getCurrentPrice(), struct.getShares()));
            } else {
                struct.setProfitLoss("");
                struct.setProfitLossPercent("");
                struct.setMarketValue("");
            }
        }
        if (data.containsKey("36")) {
            String val = StringUtil.formatDecimalSigned(data.get("36"), 2, 4, true);
            // A non-empty change percent is wrapped in parentheses with a percent sign; an empty
            // one stays empty.
            struct.setChangePercentText(TextUtils.isEmpty(val) ? val : "("+val+"%)");
        }
        if (data.containsKey("37")) {
            // The values under keys "37" and "38" must be Long, and the value under "18" must be
            // Double; any other type makes the cast throw.
            struct.setTurnover(StringUtil.formatAbbreviatedUnits((Long) data.get("37"), 2));
        }
        if (data.containsKey("38")) {
            struct.setVolume(StringUtil.formatAbbreviatedUnits((Long) data.get("38"), 2));
        }
        if (data.containsKey("40")) {
            struct.setChangeAmount(StringUtil.formatDecimalSigned(data.get("40"), 2, 4, true));
        }
        if (data.containsKey("41")) {
            struct.setField41(StringUtil.formatDecimalSigned(data.get("41"), 2, 4, false));
        }
        if (data.containsKey("42")) {
            struct.setField42(StringUtil.formatDecimalSigned(data.get("42"), 2, 4, false));
        }
        if (data.containsKey("43")) {
            struct.setNominalPrice(StringUtil.formatDecimalSigned(data.get("43"), 2, 4, false));
        }
        if (data.containsKey("286")) {
            String status = "";
            // A null value under "286" becomes "" rather than the text "null".
            if (data.get("286") != null) {
                status = data.get("286") + "";
            }
            struct.setStatus(status);
        }
        if (data.containsKey("18")) {
            struct.setPeRatio(StringUtil.formatAbbreviatedUnits((Double) data.get("18"), 2));
        }
        if (data.containsKey("315")) {
            struct.setTagBadges(StockDisplayUtil.stripTrailingTwo(data));
        }
        if (data.containsKey("327")) {
            struct.setBadgeText(StockDisplayUtil.getMapString(data, "327"));
        }
        if (data.containsKey("422")) {
            // The value under "422" must be a VcmData; a null value leaves the depth data
            // unchanged.
            VcmData depthData = (VcmData) data.get("422");
            if (depthData != null) {
                struct.setDepthData(depthData.getEntries());
            }
        }

        if (data.containsKey("49")) {
            String v = StringUtil.formatDecimalSigned(data.get("49"), 2, 4, false);
            struct.setVolumeRatio(v);
        }
    }

    public static void flashHighlight(final View view) {


        // Flashes only when isStatusThree holds and SettingHelper.updateType is 1; otherwise the
        // view is untouched.
        if (AppStateFlags.isStatusThree()) {
            if (SettingHelper.updateType == 1) {

                int[] attrs = new int[]{AttrIds.flash_start_color, AttrIds.flash_end_color};
                // Reads the two colours from the current activity's theme, so
                // AppHelper.currentActivity must be set. Either colour defaults to opaque white,
                // and the TypedArray is recycled before the animation starts.
                TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(attrs);
                final int highLightBackgroundColor = ta.getColor(0, 0xFFFFFFFF);
                final int unhighLightBackgroundColor = ta.getColor(1, 0xFFFFFFFF);
                ta.recycle();
                final ObjectAnimator flashAnim = ObjectAnimator.ofInt(view, "backgroundColor", highLightBackgroundColor, unhighLightBackgroundColor);
                // ArgbEvaluator blends each colour channel separately; a plain int evaluator would
                // step through unrelated colours.
                flashAnim.setEvaluator(new ArgbEvaluator());
                flashAnim.setDuration(500);
                // One reverse repeat makes the flash run 500 ms to the end colour and 500 ms back,
                // ending on the start colour.
                flashAnim.setRepeatCount(1);
                flashAnim.setRepeatMode(ValueAnimator.REVERSE);
                flashAnim.start();
            }
        }
    }

    public static List<NamePair> getFavouriteEntries() {
        // Reloads from prefs when the list is empty. If it is still empty, "0" is added in memory
        // only and not saved.
        if (favouriteCodes.size() == 0) {
            loadFavourites();
        }
        if (favouriteCodes.size() == 0) {
            favouriteCodes.add("0");
        }
        List<NamePair> list = new ArrayList<>();
        String marketName;
        for (String ids : favouriteCodes) {
            // Unknown codes pair with a null name.
            marketName = getMarketName(ids);
            list.add(new NamePair(ids, marketName));
        }
        return list;
    }

    public static void updateBlockVisibility(int itemIndex, TransTextView industry, TransTextView sectorName, TransTextView defaultSectorName, LinearLayout tags,
                                             TransTextView tagView1, TransTextView tagView2) {
        try {
            // Views are hidden by priority, keeping the first visible one. For block type 2, item
            // 2 hides both tag views, and item 1 keeps only the first visible of industry, sector
            // name and the first tag. Other block types change nothing.
            int blockType = SettingHelper.blockType;
            if (blockType == 2) {
                if (itemIndex == 2) {
                    tagView1.setVisibility(View.GONE);
                    tagView2.setVisibility(View.GONE);
                } else if (itemIndex == 1) {
                    if (industry.getVisibility() == View.VISIBLE) {
                        sectorName.setVisibility(View.GONE);
                        tagView1.setVisibility(View.GONE);
                        tagView2.setVisibility(View.GONE);
                    } else if (sectorName.getVisibility() == View.VISIBLE) {
                        tagView1.setVisibility(View.GONE);
                        tagView2.setVisibility(View.GONE);
                    } else if (tagView1.getVisibility() == View.VISIBLE) {
                        tagView2.setVisibility(View.GONE);
                    }
                }
            } else if (blockType == 3) {
                // For block type 3 the priority runs industry, sector name, default sector name,
                // then the tags group. Everything below the first visible view is hidden.
                if (industry.getVisibility() == View.VISIBLE) {
                    sectorName.setVisibility(View.GONE);
                    defaultSectorName.setVisibility(View.GONE);
                    tags.setVisibility(View.GONE);

                    tagView1.setVisibility(View.GONE);
                    tagView2.setVisibility(View.GONE);
                } else if (sectorName.getVisibility() == View.VISIBLE) {
                    defaultSectorName.setVisibility(View.GONE);
                    tags.setVisibility(View.GONE);

                    tagView1.setVisibility(View.GONE);
                    tagView2.setVisibility(View.GONE);
                } else if (defaultSectorName.getVisibility() == View.VISIBLE) {
                    if (tags.getVisibility() == View.VISIBLE) {
                        if (itemIndex == 2) {
                            // Removes the child at index 1 of tags for item 2. An out-of-range
                            // index throws, which the catch below prints and swallows.
                            tags.removeViewAt(itemIndex - 1);
                        }
                        tagView1.setVisibility(View.GONE);
                        tagView2.setVisibility(View.GONE);
                    } else if (tagView1.getVisibility() == View.VISIBLE) {
                        tagView2.setVisibility(View.GONE);
                    }
                } else if (tags.getVisibility() == View.VISIBLE) {
                    if (itemIndex == 2) {
                        if (tagView1.getVisibility() == View.VISIBLE) {
                            tags.removeViewAt(itemIndex - 1);
                            tagView2.setVisibility(View.GONE);
                        } else if (tagView2.getVisibility() == View.VISIBLE) {
                            tags.removeViewAt(itemIndex - 1);
                        }
                    } else {
                        if (tagView1.getVisibility() == View.VISIBLE) {
                            tagView2.setVisibility(View.GONE);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static ArrayList<NamePair> getWatchlistTypes() {
        // Type "0" is always offered; type "2" is added only when isModeSet holds.
        ArrayList<NamePair> list = new ArrayList<NamePair>();
        list.add(new NamePair("0", getMarketName("0")));
        if (AppStateFlags.isModeSet()) {
            list.add(new NamePair("2", getMarketName("2")));
        }
        return list;
    }

    public static ArrayList<String> getSearchHistory() {
        // These getters hand out the live lists, so changes by callers skip saveList and are not
        // persisted until something saves that list.
        return hkSearchHistory;
    }

    public static ArrayList<String> getAShareSearchHistory() {
        return aShareSearchHistory;
    }

    public static ArrayList<String> getSzSearchHistory() {
        return szSearchHistory;
    }

    public static ArrayList<String> getUsSearchHistory() {
        return usSearchHistory;
    }

    public static ArrayList<String> getWatchHistory() {
        return hkWatchHistory;
    }

    public static ArrayList<String> getAShareWatchHistory() {
        return aShareWatchHistory;
    }

    public static ArrayList<String> getSzWatchHistory() {
        return szWatchHistory;
    }

    public static ArrayList<String> getUsWatchHistory() {
        return usWatchHistory;
    }

    public static String getHistoryLabel(String code, int position) {
        // Position -1 returns the no-market text. Positions 0 to 3 pick the HK, SH, SZ and US
        // watch lists and append the market name in parentheses to the title.
        if (position == -1) {
            return AppHelper.getString2(StringIds.watchlist_no_market);
        }
        ArrayList<String> codes = new ArrayList<String>();
        String market = "";
        String label = AppHelper.getString2(StringIds.watchlist_title);
        if (position == 0) {
            codes = hkWatchHistory;
            market = AppHelper.getString2(StringIds.market_hk);
            label += "(" + market + ")";
        } else if (position == 1) {
            codes = aShareWatchHistory;
            market = AppHelper.getString2(StringIds.market_sh);
            label += "(" + market + ")";
        } else if (position == 2) {
            codes = szWatchHistory;
            market = AppHelper.getString2(StringIds.market_sz);
            label += "(" + market + ")";
        } else if (position == 3) {
            codes = usWatchHistory;
            market = AppHelper.getString2(StringIds.market_us);
            label += "(" + market + ")";
        }
        // Returns the label plus the exists text when the code is already listed. It returns the
        // label plus the full text at 50 codes for HK or 20 for the others. Otherwise it returns
        // null, meaning the code can be added. For example, a US list of 20 codes without the code
        // gives the full text.
        if (codes.contains(code)) {
            return label + AppHelper.getString2(StringIds.watchlist_exists);
        } else if (position == 0) {
            if (codes.size() >= 50) {
                return label + AppHelper.getString2(StringIds.watchlist_full);
            }
        } else {
            if (codes.size() >= 20) {
                return label + AppHelper.getString2(StringIds.watchlist_full);
            }
        }
        return null;
    }

    public static boolean isNumeric(String sourceStr) {
        if (sourceStr == null) {
            return false;
        }

        try {
            // The pattern allows zero digits, so "" counts as numeric. For example, "0700" matches
            // and "70a" does not; null returns false before matching.
            Pattern pattern = Pattern.compile("[0-9]*");

            Matcher isNum = pattern.matcher(sourceStr);
            return isNum.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean hasKey(Map<String, Object> data, String code) {
        if (data.containsKey(code)) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isPortfolioFull(Map<String, Object> data, String code) {
        // A tab counts as full at 50 held codes, the same limit as the HK watch list.
        if (data.size() >= 50) {
            return true;
        } else {
            return false;
        }
    }


    public static void showBadge(String content, TransTextView target, int... textSize) {
        // A null target does nothing. The content must be non-null, since it is trimmed before the
        // null checks run.
        if(target == null) return;
        String badge = getFreeLabel(content.trim());
        if (!StringUtil.isBlankOrNull(badge)) {
            target.setText(badge);
            // The first optional size wins, defaulting to 9. Padding is 6 by 3 pixels on each
            // side.
            if (null != textSize && textSize.length > 0) {
                target.setTextSize(textSize[0]);
            } else {
                target.setTextSize(9);
            }
            target.setPadding(6, 3, 6, 3);
            target.setVisibility(View.VISIBLE);
        }
        else{
            target.setVisibility(View.GONE);
        }

        // The rounded background and text colour are applied even when the badge is hidden. The
        // radius is fontScale * 3 * density, for example 1 * 3 * 2 = 6 pixels.
        int[] attrs = new int[]{AttrIds.badge_background, AttrIds.badge_text_color};
        TypedArray ta = AppHelper.currentActivity.obtainStyledAttributes(attrs);
        GradientDrawable rectBlueDrawable = new GradientDrawable();
        rectBlueDrawable.setCornerRadius(AppHelper.getFontScale() * 3.0F * AppHelper.density);
        rectBlueDrawable.setColor(ta.getColor(0, 0xFFFFFFFF));
        AppHelper.setBackgroundCompat(target, rectBlueDrawable);
        target.setTextColor(ta.getColor(1, 0xFFFFFFFF));
        ta.recycle();
    }

    public static void setSearchHistory(List<String> codes, int position) {
        // Each position maps to a fixed list and key, the same keys that loadSearchHistories
        // reads. Any other position is ignored.
        if (position == 0) {
            replaceHistory(hkSearchHistory,codes,"searchHistory");
        } else if (position == 1) {
            replaceHistory(aShareSearchHistory,codes,"aShareSearchHistory");
        } else if (position == 2) {
            replaceHistory(szSearchHistory,codes,"aShareSZSearchHistory");
        } else if (position == 3) {
            replaceHistory(usSearchHistory,codes,"usSearchHistory");
        }
    }

    public static void setWatchHistory(List<String> codes, int position) {
        // Uses the same keys that loadWatchHistories reads; positions outside 0 to 3 are ignored.
        if (position == 0) {
            replaceHistory(hkWatchHistory,codes,"watchListHistory");
        } else if (position == 1) {
            replaceHistory(aShareWatchHistory,codes,"aShareWatchListHistory");
        } else if (position == 2) {
            replaceHistory(szWatchHistory,codes,"aShareSZWatchlistHistory");
        } else if (position == 3) {
            replaceHistory(usWatchHistory,codes,"usWatchlistHistory");
        }
    }

    public static void addHkSearchHistory(String value) {
        // Accepts only digit strings of up to five characters. An empty string passes isNumeric
        // but makes parseInt throw.
        if (!isNumeric(value)) {
            return;
        }
        if (value.length() > 5) {
            return;
        }
        // The int round trip strips leading zeros, so "00700" is stored as "700".
        value = Integer.valueOf(Integer.parseInt(value)).toString();
        if (DataLoadScreen.getOptionType(value) == -1) {
            return;
        }
        if (hkSearchHistory == null) {
            hkSearchHistory = new ArrayList<String>();
        }
        // A code already at the front saves nothing. One found elsewhere moves to the front, so
        // ["5","388"] plus "388" gives ["388","5"]. A new code at the 50 cap first drops the last
        // entry.
        if (hkSearchHistory.contains(value)) {
            if (hkSearchHistory.indexOf(value) == 0) {
                return;
            }
            else {
                hkSearchHistory.remove(value);
            }
        }
        else {
            if (hkSearchHistory.size() >= 50) {
                hkSearchHistory.remove(hkSearchHistory.size() - 1);
            }
        }
        hkSearchHistory.add(0, value);
        saveList(hkSearchHistory, "searchHistory");
    }

    public static void addAShareSearchHistory(String code) {
        // The first three characters, such as "SH.", are skipped before the digit check. A code
        // shorter than three characters makes substring throw.
        if (!isNumeric(code.substring(3))) {
            return;
        }
        // The code must also be known to DataLoadScreen before it is recorded. The list is capped
        // at 20 and moves repeats to the front like the HK list.
        if (!DataLoadScreen.isKnownCode(code)) {
            return;
        }
        if (aShareSearchHistory == null) {
            aShareSearchHistory = new ArrayList<String>();
        }
        if (aShareSearchHistory.contains(code)) {
            if (aShareSearchHistory.indexOf(code) == 0) {
                return;
            }
            else {
                aShareSearchHistory.remove(code);
            }
        }
        else {
            if (aShareSearchHistory.size() >= 20) {
                aShareSearchHistory.remove(aShareSearchHistory.size() - 1);
            }
        }
        aShareSearchHistory.add(0, code);
        saveList(aShareSearchHistory, "aShareSearchHistory");
    }

    public static void addSzSearchHistory(String code) {
        // Only the digit check after the three-character prefix applies here, with the same cap of
        // 20 and move-to-front rule.
        if (!isNumeric(code.substring(3))) {
            return;
        }
        if (szSearchHistory == null) {
            szSearchHistory = new ArrayList<String>();
        }
        if (szSearchHistory.contains(code)) {
            if (szSearchHistory.indexOf(code) == 0) {
                return;
            }
            else {
                szSearchHistory.remove(code);
            }
        }
        else {
            if (szSearchHistory.size() >= 20) {
                szSearchHistory.remove(szSearchHistory.size() - 1);
            }
        }
        szSearchHistory.add(0, code);
        saveList(szSearchHistory, "aShareSZSearchHistory");
    }

    public static void addUsSearchHistory(String code) {
        // Any code is accepted, capped at 20, with a repeat moved to the front.
        if (usSearchHistory == null) {
            usSearchHistory = new ArrayList<String>();
        }
        if (usSearchHistory.contains(code)) {
            if (usSearchHistory.indexOf(code) == 0) {
                return;
            }
            else {
                usSearchHistory.remove(code);
            }
        }
        else {
            if (usSearchHistory.size() >= 20) {
                usSearchHistory.remove(usSearchHistory.size() - 1);
            }
        }
        usSearchHistory.add(0, code);
        saveList(usSearchHistory, "usSearchHistory");
    }

    private static void addToSearchHistoryAll(String code) {
        if (searchHistoryAll == null) {
            searchHistoryAll = new ArrayList<String>();
        }
        if (searchHistoryAll.contains(code)) {
            if (searchHistoryAll.indexOf(code) == 0) {
                return;
            }
            else {
                searchHistoryAll.remove(code);
            }
        }
        else {
            // At the cap of 50 the oldest code is dropped before inserting. A dropped "US." code
            // also loses its saved name in msPrefs.
            if (searchHistoryAll.size() >= 50) {
                String removed = searchHistoryAll.remove(searchHistoryAll.size() - 1);
                // 移除的美股同时删除其缓存名称
                if (removed.startsWith("US.")) {
                    if (msPrefs == null) {
                        getMsPrefs();
                    }
                    msPrefs.edit().remove(removed).apply();
                }
            }
        }
        searchHistoryAll.add(0, code);
        saveList(searchHistoryAll, "searchHistoryAll");
    }

    public static void addAShareWatchHistory(String paramString) {
        // Once full, the list refuses every code, including one already present, so it is not even
        // moved to the front. Otherwise a repeat is removed and reinserted at the front.
        if (aShareWatchHistory.size() >= 20) {
            return;
        }

        if (aShareWatchHistory.contains(paramString)) {
            aShareWatchHistory.remove(paramString);
        }
        aShareWatchHistory.add(0, paramString);
        saveList(aShareWatchHistory, "aShareWatchListHistory");
    }

    public static void addSzWatchHistory(String paramString) {
        if (szWatchHistory.size() >= 20) {
            return;
        }

        if (szWatchHistory.contains(paramString)) {
            szWatchHistory.remove(paramString);
        }
        szWatchHistory.add(0, paramString);
        saveList(szWatchHistory, "aShareSZWatchlistHistory");
    }

    public static void addUsWatchHistory(String paramString) {
        // Capped at 20, and each new code goes to the front.
        if (usWatchHistory.size() >= 20) {
            return;
        }

        usWatchHistory.add(0, paramString);
        saveList(usWatchHistory, "usWatchlistHistory");
    }


    public static void addHkWatchHistory(String paramString) {
        // Capped at 50, with a repeat removed before being reinserted at the front.
        if (hkWatchHistory.size() >= 50) {
            return;
        }

        if (hkWatchHistory.contains(paramString)) {
            hkWatchHistory.remove(paramString);
        }
        hkWatchHistory.add(0, paramString);
        saveList(hkWatchHistory, "watchListHistory");
    }

    public static void addAllHkWatchHistory(List<String> paramString) {
        // Only the size before the batch is checked. Listed codes are removed first, then the
        // whole batch goes in at the front in its given order. For example, ["5"] plus ["700","5"]
        // gives ["700","5"].
        if (hkWatchHistory.size() >= 50) {
            return;
        }
        for (String code : paramString) {
            if (hkWatchHistory.contains(code)) {
                hkWatchHistory.remove(code);
            }
        }
        hkWatchHistory.addAll(0, paramString);
        saveList(hkWatchHistory, "watchListHistory");
    }

    private static void saveList(ArrayList<String> data, String name) {
        // While prefs are closed the list changes only in memory, and the next load from prefs
        // overwrites it.
        if (prefAll == null) {
            return;
        }
        try {
            // Locks the list while it is joined. ["700","5"] is stored as "700|5" and an empty
            // list as "". A code containing "|" would split into pieces when loadHistoryList reads
            // it back.
            synchronized (data) {
                StringBuffer ss = new StringBuffer();
                String dataList = "";
                for (String s : data) {
                    ss.append(s);
                    ss.append("|");
                }
                if (ss.length() >= 1) {
                    dataList = ss.substring(0, ss.length() - 1);
                }
                SharedPreferences.Editor editor = prefAll.edit();
                editor.putString(name, dataList).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void disableImportTip() {
        // When prefs are closed, the in-memory flag is left unchanged as well; the other three
        // setters below follow the same rule.
        if (prefAll != null) {
            showImportTip = false;
            prefAll.edit().putBoolean("importTip", showImportTip).apply();
        }
    }

    static void disableImportTipUs() {
        if (prefAll != null) {
            showImportTipUs = false;
            prefAll.edit().putBoolean("importTipUS", showImportTipUs).apply();
        }
    }

    static void setImportPortfolio() {
        if (prefAll != null) {
            importPortfolio = true;
            prefAll.edit().putBoolean("importPortfolio", importPortfolio).apply();
        }
    }

    static void setImportPortfolioUs() {
        if (prefAll != null) {
            importPortfolioUs = true;
            prefAll.edit().putBoolean("importPortfolioUS", importPortfolioUs).apply();
        }
    }

    public static void loadPreferences() {
        // prefAll must already be open, because it is read here without a null check.
        showImportTip = prefAll.getBoolean("importTip", true);
        importPortfolio = prefAll.getBoolean("importPortfolio", false);
        showImportTipUs = prefAll.getBoolean("importTipUS", true);
        importPortfolioUs = prefAll.getBoolean("importPortfolioUS", false);

        // Order matters: the watch lists are loaded before initWatchlists seeds defaults into
        // them. Seeding adds 700, 388 and 5 one at a time to the front, giving ["5","388","700"].
        loadSearchHistories();
        loadWatchHistories();
        initWatchlists();
        loadFavourites();
        loadStockNames();
    }


    private static void loadWatchHistories() {
        if (prefAll != null) {
            // Besides the four watch lists, this reloads watchlistMode and, through
            // resetFavourites, the sortOrder.
            loadWatchlistMode();
            resetFavourites();
            loadHistoryList(hkWatchHistory, "watchListHistory");
            loadHistoryList(aShareWatchHistory, "aShareWatchListHistory");
            loadHistoryList(szWatchHistory, "aShareSZWatchlistHistory");
            loadHistoryList(usWatchHistory, "usWatchlistHistory");
        }
    }

    private static void loadWatchlistMode() {
        if (prefAll != null) {
            watchlistMode = prefAll.getInt("watchlistMode", 1);
        }
    }

    public static void resetFavourites() {
        if (prefAll != null) {
            // Only restores sortOrder from the "sortorder" key, defaulting to "D"; the favourite
            // codes are not touched.
            sortOrder = prefAll.getString("sortorder", "D");
        }
    }

    public static void setSortOrder(String order) {
        sortOrder = order;
        // Opens prefs when needed, so unlike most setters here this one always persists.
        if (prefAll == null) {
            prefAll = getPrefAllPrefs();
        }
        SharedPreferences.Editor editor = prefAll.edit();
        editor.putString("sortorder", sortOrder);
        editor.apply();
    }


    private static String getFavouriteKey() {
        String key = "favouriteOrder";
        // The new layout keeps favourites per user. With altUserId "42" the key is
        // "favouriteOrderLoginOn_42", and with no user id it is "favouriteOrderLoginOn_".
        if (AppHelper.useNewLayout) {
            key = TextUtils.isEmpty(AppHelper.altUserId) ? "favouriteOrderLoginOn_" : "favouriteOrderLoginOn_" + AppHelper.altUserId;
        }
        return key;
    }

    public static void loadFavourites() {
        if (prefAll != null) {
            // Does nothing while prefs are closed, leaving the current codes in place.
            favouriteCodes.clear();
            String str = prefAll.getString(getFavouriteKey(), null);
            if (TextUtils.isEmpty(str)) {
                // 初始化默认值
                resetFavouritesAll();
                return;
            } else {
                // Loaded codes are filtered without the others flag, so one category the user may
                // no longer see resets the whole list to the defaults.
                loadHistoryList(favouriteCodes, getFavouriteKey());
                filterByPermission(favouriteCodes);
            }
        }
    }

    private static void resetFavouritesAll() {
        // Both default arrays currently hold the same four codes. Filtering with others set to
        // true drops disallowed categories instead of resetting again, and the result is saved and
        // becomes favouriteCodes.
        String[] defaults = AppHelper.useNewLayout && (AppStateFlags.isStatusThree()) ? defaultCategoriesLogin : defaultCategories;
        ArrayList<String> codes = new ArrayList<String>();
        codes.addAll(Arrays.asList(defaults));
        filterByPermission(codes, true);
        setFavouriteCodes(codes);
    }

    public static void loadHistoryList(List<String> cacheList, String name) {
        // prefAll must be open. The target is cleared even when nothing is stored. Empty parts and
        // repeats are skipped, keeping first positions: "700||5|700" loads as ["700","5"]. A null
        // list receives nothing.
        String val = prefAll.getString(name, null);

        if (cacheList != null) {
            cacheList.clear();
        }

        if (val != null) {
            if (val.contains("|")) {
                String[] vals = val.split("\\|");
                for (String xx : vals) {
                    if (cacheList != null) {
                        if (xx.length() > 0 && !cacheList.contains(xx)) {
                            cacheList.add(xx);
                        }
                    }
                }
            } else {
                if (val.length() > 0 && (cacheList != null && !cacheList.contains(val))) {
                    cacheList.add(val);
                }
            }
        }
    }

    public static void loadSearchHistories() {

        if (prefAll != null) {
            loadHistoryList(hkSearchHistory, "searchHistory");
            loadHistoryList(aShareSearchHistory, "aShareSearchHistory");
            loadHistoryList(szSearchHistory, "aShareSZSearchHistory");
            loadHistoryList(usSearchHistory, "usSearchHistory");

            // On first run the combined list is built from the first 12 codes across HK, SH, SZ
            // and US, in that order. Each goes to the front, so HK ["700","5"] and US ["US.TSLA"]
            // give ["US.TSLA","5","700"].
            String searchHistory = prefAll.getString("searchHistoryAll", null);
            if (searchHistory == null) {
                // 由各市场的搜索记录生成合并记录
                ArrayList<String> merged = new ArrayList<String>();
                merged.addAll(hkSearchHistory);
                merged.addAll(aShareSearchHistory);
                merged.addAll(szSearchHistory);
                merged.addAll(usSearchHistory);

                int index = 0;
                while (index < 12 && index < merged.size()) {
                    addToSearchHistoryAll(merged.get(index));
                    index++;
                }
            }
            // Reads back what the merge just saved, or the stored list when one already existed.
            loadHistoryList(searchHistoryAll, "searchHistoryAll");
        }
    }

    public static void addSearchHistory(String code) {

        // The combined list is updated first. A code without an "SH.", "SZ." or "US." prefix is
        // treated as HK, so an invalid HK code still stays in the combined list.
        addToSearchHistoryAll(code);
        //add other search history
        if (code.startsWith("SH.")) {
            addAShareSearchHistory(code);
        } else if (code.startsWith("SZ.")) {
            addSzSearchHistory(code);
        } else if (code.startsWith("US.")) {
            addUsSearchHistory(code);
        } else {
            addHkSearchHistory(code);
        }
    }

    public static void addItemByOrder(ArrayList<String> codes, String code) {
        // The caller's list is changed in place and is not saved here.
        if ("A".equals(sortOrder)) {
            codes.add(code);
        } else {
            codes.add(0, code);
        }
    }

    public static void initWatchlists() {
        if (prefAll == null) {
            prefAll = getPrefAllPrefs();
        }
        // Seeds defaults only when the key has never been stored. A list later emptied is saved as
        // "" and still counts as present, so the defaults do not return.
        if (!prefAll.contains("watchListHistory")) {
            for (String code : defaultHkCodes) {
                addHkWatchHistory(code);
            }
        }
        if (!prefAll.contains("usWatchlistHistory")) {
            for (String code : defaultUsCodes) {
                addUsWatchHistory(code);
            }
        }
    }

    public static void addWatchItem(String code) {
        // Each code is routed by its prefix, with unprefixed codes going to HK. Adding any item
        // also turns off both import tips.
        if (code.startsWith("SH.")) {
            com.talrotia.library.mq.watchlist.WatchlistManager.addAShareWatchHistory(code);
        } else if (code.startsWith("SZ.")) {
            com.talrotia.library.mq.watchlist.WatchlistManager.addSzWatchHistory(code);
        } else if (code.startsWith("US.")) {
            com.talrotia.library.mq.watchlist.WatchlistManager.addUsWatchHistory(code);
        } else {
            com.talrotia.library.mq.watchlist.WatchlistManager.addHkWatchHistory(code);
        }
        disableImportTip();
        disableImportTipUs();
    }

    public interface OnDeleteListener {
        void delete(String out);
    }

    public static void populateStructAlt(String code, PorDataStruct struct, Map<String, Object> data) {
        // Follows populateStruct but formats several fields to 3 decimals. It skips keys "18",
        // "315" and "327" and adds lot size text under "223" and dividend yield under "55".
        struct.setCode(code);
        if (data.containsKey("2") || data.containsKey("3") || data.containsKey("4")) {
            String price = AppHelper.selectByLanguage(data.get("2"), data.get("3"), data.get("4"));
            struct.setName(price);
        }

        if (data.containsKey("9")) {
            String val = StringUtil.formatRounded(data.get("9"), 3);
            struct.setField9(val);
        }
        if (data.containsKey("10")) {
            String val = StringUtil.formatRounded(data.get("10"), 3);
            struct.setField10(val);
        }
        if (data.containsKey("11")) {
            String val = StringUtil.formatDecimalSigned(data.get("11"), 3, 4, false);
            struct.setField11(val);
        }
        if (data.containsKey("12")) {
            String val = StringUtil.formatDecimalSigned(data.get("12"), 3, 4, false);
            struct.setField12(val);
        }

        // The value under "34" is rounded to 3 decimals before the same cost and profit
        // recomputation as populateStruct.
        if (data.containsKey("34")) {
            String val = StringUtil.formatRounded(data.get("34"), 3);
            struct.setLastPrice(val);
            if (!struct.avgPrice.equals("") && !struct.shares.equals("") && !struct.shares.equals("0")) {
                struct.setTotalCost((calcCostValue(struct.getShares(), struct.getAvgPrice())));
                struct.setProfitLoss(calcNetProfitLoss(struct.getCurrentPrice(), struct.getTotalCost(), struct.getShares(), struct.getHandlingFee()));
                struct.setProfitLossPercent(calcPercent(struct.getPl(), struct.getTotalCost()));
                struct.setMarketValue(calcMarketValue(struct.getCurrentPrice(), struct.getShares()));
            } else {
                struct.setProfitLoss("");
                struct.setProfitLossPercent("");
                struct.setMarketValue("");
            }
        }
        if (data.containsKey("36")) {
            String val = StringUtil.formatDecimalSigned(data.get("36"), 2, 4, true);
            struct.setChangePercentText(TextUtils.isEmpty(val) ? val : "("+val+"%)");
        }

        if (data.containsKey("37")) {
            Long l = (Long) data.get("37");
            String str2 = StringUtil.formatAbbreviatedUnits(l, 2);
            struct.setTurnover(str2);
        }
        if (data.containsKey("38")) {
            String str2 = StringUtil.formatAbbreviatedUnits((Long) data.get("38"), 2);
            struct.setVolume(str2);
        }
        if (data.containsKey("40")) {
            String val = StringUtil.formatDecimalSigned(data.get("40"), 3, 4, true);
            struct.setChangeAmount(val);
        }
        if (data.containsKey("41")) {
            String val = StringUtil.formatDecimalSigned(data.get("41"), 3, 4, false);
            struct.setField41(val);
        }
        if (data.containsKey("42")) {
            String val = StringUtil.formatDecimalSigned(data.get("42"), 3, 4, false);
            struct.setField42(val);
        }
        if (data.containsKey("43")) {
            String val = StringUtil.formatDecimalSigned(data.get("43"), 2, 4, false);
            struct.setNominalPrice(val);
        }
        if (data.containsKey("286")) {
            String status = (data.get("286") == null) ? "" : (data.get("286") + "");
            struct.setStatus(status);
        }
        if (data.containsKey("422")) {
            VcmData depthData = (VcmData) data.get("422");
            if (depthData != null) {
                struct.setDepthData(depthData.getEntries());
            }
        }
        if (data.containsKey("49")) {
            String val = StringUtil.formatDecimalSigned(data.get("49"), 3, 4, false);
            struct.setVolumeRatio(val);
        }
        if (data.containsKey("223")) {
            String val = "";
            // A null value under "223" becomes "" rather than the text "null".
            if (data.get("223") != null) {
                val = "" + data.get("223");
            }
            struct.setLotSizeText(val);
        }
        if (data.containsKey("55")) {
            String val = (StringUtil.formatDecimalSigned(data.get("55"), 2, 4, false));
            // A non-empty formatted yield gets a trailing percent sign.
            val = TextUtils.isEmpty(val) ? "" : val + "%";
            struct.setDividendYield(val);
        }

    }

    /**
     * 新增或修改持仓：先更新本地缓存，请求失败时还原
     */
    public static class PortfolioEditTask implements Runnable {
        /**
         * Carries one add or modify request for one tab. Its cache changes assume the tab's map
         * and code list already exist, as fetchPortfolio builds them; a missing one makes run
         * throw.
         */
        private OnPortfolioEditListener listener;
        private String authParams;
        private String code;
        private String price;
        private String shares;
        private String avgPrice;
        private String handlingFee;
        private String date;
        private int action;
        private int tabType;
        private RefreshContentFragment fragment;

        public PortfolioEditTask(OnPortfolioEditListener listener, int tabType, String code, String price, String shares,
                                 String avgPrice, String handlingFee, String date, int action,
                                 RefreshContentFragment fragment) {
            this.listener = listener;
            // The user id and token are captured when the task is built, not when it runs.
            authParams = "&uid=" + AppHelper.altUserId + "&token=" + AppHelper.getAltToken();
            this.code = code;
            this.price = price;
            this.shares = shares;
            this.avgPrice = avgPrice;
            this.handlingFee = handlingFee;
            this.date = date;
            this.action = action;
            this.tabType = tabType;
            this.fragment = fragment;
        }

        @Override
        public void run() {
            int action = this.action;
            if (action == ACTION_ADD) {
                // The price argument is stored as the struct's name. The new code goes into the
                // map and to the front of the code list before the request is sent.
                PorDataStruct struct = new PorDataStruct();
                struct.setCode(code);
                struct.setName(price);
                struct.setShares(shares);
                struct.setAvgPrice(avgPrice);
                struct.setHandlingFee(handlingFee);
                struct.setDate(date);
                struct.setTotalCost(calcCostValue(struct.getShares(), struct.getAvgPrice()));
                struct.setProfitLoss(calcNetProfitLoss(struct.getCurrentPrice(), struct.getTotalCost(), struct.getShares(), struct.getHandlingFee()));
                struct.setProfitLossPercent(calcPercent(struct.getPl(), struct.getTotalCost()));
                struct.setMarketValue(multiplyStr(struct.getCurrentPrice(), struct.getShares()));
                getPortfolioData(tabType).put(code, struct);
                getPortfolioCodes(tabType).add(0, code);
                if (listener != null) {
                    listener.onAddStarted(code, tabType);
                }
                addHolding(tabType, addUrl, authParams, code, shares, avgPrice, handlingFee, date, new OnRequestResultListener() {
                    @Override
                    public void onResult(int result) {
                        // The fragment's loading view is hidden on every result, so the fragment
                        // must be non-null.
                        PortfolioEditTask.this.fragment.setLoadingVisibility(false);
                        if (result == 0) {
                            if (PortfolioEditTask.this.listener != null) {
                                PortfolioEditTask.this.listener.onAddSucceeded(PortfolioEditTask.this.code, PortfolioEditTask.this.tabType);
                            }
                        } else {
                            // On failure the code is removed from both the map and the code list,
                            // undoing the optimistic add; list.remove drops only the first
                            // matching code.
                            getPortfolioData(PortfolioEditTask.this.tabType).remove(PortfolioEditTask.this.code);
                            getPortfolioCodes(PortfolioEditTask.this.tabType).remove(PortfolioEditTask.this.code);
                            if (PortfolioEditTask.this.listener != null) {
                                PortfolioEditTask.this.listener.onFailed(PortfolioEditTask.this.code);
                            }
                        }
                    }
                });
            } else if (action == ACTION_MODIFY) {
                // Keeps the old struct so a failed request can put it back. If the code was not
                // cached, previous is null, and a null is stored on failure.
                final PorDataStruct previous = (PorDataStruct) getPortfolioData(tabType).get(code);
                // The replacement is built fresh from the code, so quote fields on the old struct
                // are not copied over.
                PorDataStruct updated = new PorDataStruct(code);
                updated.setShares(shares);
                updated.setAvgPrice(avgPrice);
                updated.setHandlingFee(handlingFee);
                updated.setDate(date);
                updated.setTotalCost(calcCostValue(updated.getShares(), updated.getAvgPrice()));
                updated.setProfitLoss(calcNetProfitLoss(updated.getCurrentPrice(), updated.getTotalCost(), updated.getShares(), updated.getHandlingFee()));
                updated.setProfitLossPercent(calcPercent(updated.getPl(), updated.getTotalCost()));
                updated.setMarketValue(multiplyStr(updated.getCurrentPrice(), updated.getShares()));
                getPortfolioData(tabType).put(code, updated);
                if (listener != null) {
                    listener.onModifyStarted(code, tabType);
                }
                modifyHolding(tabType, modifyUrl, authParams, code, shares, avgPrice, handlingFee, date, new OnRequestResultListener() {
                    @Override
                    public void onResult(int result) {
                        PortfolioEditTask.this.fragment.setLoadingVisibility(false);
                        if (result == 0) {
                            if (PortfolioEditTask.this.listener != null) {
                                PortfolioEditTask.this.listener.onModifySucceeded(PortfolioEditTask.this.code, PortfolioEditTask.this.tabType);
                            }
                        } else {
                            getPortfolioData(PortfolioEditTask.this.tabType).put(PortfolioEditTask.this.code, previous);
                            if (PortfolioEditTask.this.listener != null) {
                                PortfolioEditTask.this.listener.onFailed(PortfolioEditTask.this.code);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Within run, onAddStarted or onModifyStarted is called before the request is sent. When the
     * request finishes, exactly one of the matching succeeded calls or onFailed follows.
     */
    public interface OnPortfolioEditListener {
        void onAddStarted(String code, int tabType);

        void onAddSucceeded(String code, int tabType);

        void onModifyStarted(String code, int tabType);

        void onFailed(String code);

        void onModifySucceeded(String code, int tabType);
    }
}
