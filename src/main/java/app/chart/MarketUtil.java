/*
 * Static helpers for futures quote screens: formatting quantities, month names and decimal
 * patterns, mapping product codes to index codes and display names, and loading symbol groups and
 * the futures watchlist. Symbol groups live in a static map that getSymbolGroups fills lazily from
 * DataLoadScreen and clearSymbolGroups empties, so the next read after a clear reloads it;
 * getGroupSymbols reads the map without loading it. The futures watchlist is the static
 * futureWatchlist list, which is loaded and saved only when WatchlistManager has preferences. The
 * static toastShown and animationDone flags stop playHintAnimation from replaying once its toast
 * has been shown.
 */
package app.chart;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chart4.ChartUtils;
import index.FutureItem;
import app.resources.AnimRes;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.IToast;
import com.talrotia.library.mq.watchlist.WatchlistManager;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MarketUtil {
    /**
     * Maps a group name to its member symbols. It is a cache filled by getSymbolGroups.
     */
    private static Map<String, List<String>> symbolGroups = new HashMap();
    /**
     * playHintAnimation only checks whether displayModeLast equals displayModeFirst. With the
     * starting values 3 and 0 it picks the "other mode" hint.
     */
    public static int displayModeLast = 3;
    public static int displayModeFirst = 0;
    public static int displayModeDefault = 1;
    /**
     * Holds watchlist entries with no duplicates, because loadWatchlist skips entries the list
     * already contains.
     */
    public static ArrayList<String> futureWatchlist = new ArrayList();
    public static boolean toastShown = false;
    public static boolean animationDone = false;

    /**
     * Accepts 1 to 12 and returns a three-letter upper-case name, so 3 gives "MAR". Any other
     * value, including 0 and 13, returns an empty string.
     */
    public static String monthName(int month) {
        String monthName = "";
        switch (month) {
            case 1:
                monthName = "JAN";
                break;
            case 2:
                monthName = "FEB";
                break;
            case 3:
                monthName = "MAR";
                break;
            case 4:
                monthName = "APR";
                break;
            case 5:
                monthName = "MAY";
                break;
            case 6:
                monthName = "JUN";
                break;
            case 7:
                monthName = "JUL";
                break;
            case 8:
                monthName = "AUG";
                break;
            case 9:
                monthName = "SEP";
                break;
            case 10:
                monthName = "OCT";
                break;
            case 11:
                monthName = "NOV";
                break;
            case 12:
                monthName = "DEC";
                break;
        }
        return monthName;
    }

    public static void clearSymbolGroups() {
        if (symbolGroups != null) {
            symbolGroups.clear();
        }
    }

    /**
     * Nothing is written when WatchlistManager has no preferences. The key matches the one read by
     * loadFutureWatchlist.
     */
    public static void saveFutureWatchlist(List<String> newList) {
        if (WatchlistManager.getPrefAllPrefs() != null) {
            WatchlistManager.replaceHistory(futureWatchlist, newList, "futureWatchlist");
        }
    }

    /**
     * Worked example: quantity "0" with open interest "15" returns "A.O.". Quantity "0" with open
     * interest "0" or non-numeric open interest returns an empty string. Quantity "1234" is passed
     * to trimCodeForType. A null or empty quantity also goes there and yields an empty string. A
     * non-numeric quantity makes Double.parseDouble throw NumberFormatException, which reaches the
     * caller.
     */
    public static String formatQuantity(String quantity, String openInterest, String code) {
        Double doubleQuantity = null;
        if (!TextUtils.isEmpty(quantity)) {
            doubleQuantity = Double.parseDouble(quantity);
        }
        boolean statusZero = (doubleQuantity != null && (doubleQuantity.doubleValue() == 0.0 || doubleQuantity.doubleValue() == 0.0
                || doubleQuantity.doubleValue() == 0.0));
        if ((statusZero) && (openInterest != null) && (openInterest.length() > 0) && (StringUtil.isNumeric(openInterest))) {
            long openInterest_txt = Long.parseLong(openInterest);
            if (openInterest_txt > 0) {
                return "A.O.";
            }
        }
        if ((doubleQuantity != null) && (doubleQuantity.doubleValue() == 0.0)) {
            return "";
        }
        return trimCodeForType(quantity, code);
    }

    /**
     * getSymbolGroups runs first so the cache is loaded. For example, group "G" with members "A"
     * and "B" appends "G.A" and "G.B". An unknown group leaves the list unchanged.
     */
    public static void addGroupSymbols(List<String> symbolList, String groupName) {
        if (getSymbolGroups() != null && symbolGroups.containsKey(groupName)) {
            List<String> groupSymbols = symbolGroups.get(groupName);
            for (String s : groupSymbols) {
                symbolList.add(groupName + "." + s);
            }
        }
    }

    /**
     * Only the part before the first dot is looked up, so "ABC.DEF" asks
     * DataLoadScreen.getCategory for "ABC". An empty code gives 0.
     */
    public static int getDecimalPlaces(String productCode) {
        if (TextUtils.isEmpty(productCode)) {
            return 0;
        }
        if (productCode.contains(".")) {
            productCode = productCode.substring(0, productCode.indexOf("."));
        }
        return DataLoadScreen.getCategory(productCode);
    }

    /**
     * Builds one zero per decimal place. Two places give "0.00", and zero or a negative count
     * gives "0".
     */
    public static String buildZeroPattern(String productCode) {
        int decimalPlaces = getDecimalPlaces(productCode);
        String pattern = "0";
        if (decimalPlaces > 0) {
            pattern = pattern + ".";
            for (int i = 0; i < decimalPlaces; i++) {
                pattern = pattern + "0";
            }
        }
        return pattern;
    }

    /**
     * Reloads whenever the map is null or empty, so an empty result from DataLoadScreen is fetched
     * again on every call.
     */
    public static Map<String, List<String>> getSymbolGroups() {
        if (symbolGroups == null || symbolGroups.size() == 0) {
            symbolGroups = DataLoadScreen.getGroupMembers();
        }
        return symbolGroups;
    }

    /**
     * Returns null both for an unknown group and when the cache has not been loaded yet, because
     * this method does not load it.
     */
    public static List<String> getGroupSymbols(String groupName) {
        if ((symbolGroups != null) && (symbolGroups.containsKey(groupName))) {
            return symbolGroups.get(groupName);
        }
        return null;
    }

    /**
     * The code must contain a dot; with no dot, substring(0, -1) throws
     * StringIndexOutOfBoundsException. Worked example: "MC1.X" becomes "MCH". "HH1.X" becomes
     * "HHI", because replace changes every "1", not only the trailing one. A group found by
     * getHsisCode wins. After that come the fixed fallbacks, and any other prefix maps to
     * "HSIS.CEI".
     */
    public static String getExchangeCode(String productCode) {
        if (TextUtils.isEmpty(productCode)) {
            return null;
        }
        String exchange = productCode.substring(0, productCode.indexOf("."));
        if (exchange.endsWith("1")) {
            if (exchange.equals("MC1")) {
                exchange = "MCH";
            } else {
                exchange = exchange.replace("1", "I");
            }
        }
        String hsisCode = getHsisCode(exchange);
        if (!TextUtils.isEmpty(hsisCode)) {
            return hsisCode;
        }
        if (exchange.equals("VHS")) {
            return "HSIS.VHS";
        }
        if (exchange.equals("CHH")) {
            return "HSIS.CEC";
        }
        if ((exchange.equals("HSI")) || (exchange.equals("MHI"))) {
            return "HSIS.HSI";
        }
        return "HSIS.CEI";
    }

    public static String getHsisCode(String productCode) {
        if (TextUtils.isEmpty(productCode)) {
            return null;
        }
        // When a group is found it is prefixed with "HSIS.". Otherwise the empty or null lookup
        // result is returned unchanged.
        String hsisCode = DataLoadScreen.getGroupOf(productCode);
        if (!TextUtils.isEmpty(hsisCode)) {
            return "HSIS." + hsisCode;
        }
        return hsisCode;
    }

    /**
     * Each item is cast to FutureItem. Both its code and any non-empty alternate code map to its
     * name, and a later item with the same key overwrites an earlier one.
     */
    public static Map<String, String> buildNameMap() {
        Map<String, String> nameMap = new HashMap();
        List quoteList = DataLoadScreen.getProsticksChartList();
        if (quoteList != null) {
            for (Iterator iterator = quoteList.iterator(); iterator.hasNext(); ) {
                Object item = iterator.next();
                nameMap.put(((FutureItem) item).getCode(), ((FutureItem) item).getName());
                String appCode = ((FutureItem) item).getAlternateCode();
                if (!TextUtils.isEmpty(appCode)) {
                    nameMap.put(appCode, ((FutureItem) item).getName());
                }
            }
        }
        return nameMap;
    }

    /**
     * The font size is 11.5 times font scale times density; at scale 1 and density 2 that is 23
     * pixels. The result is the width of the fixed six-digit sample text in that bold paint.
     */
    public static float getSampleWidth() {
        float font = AppHelper.getFontScale() * 11.5F * AppHelper.density;
        Paint paint = ChartUtils.newTextPaint(Color.WHITE, true, font);
        paint.setStrokeWidth(AppHelper.getFontScale() * 1.7F * AppHelper.density);
        return paint.measureText("239600");
    }

    /**
     * The five listed codes get localized names. Any other code has every "HSIS." removed, so
     * "HSIS.ABC" shows as "ABC".
     */
    public static String getDisplayName(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        String displayName;
        switch (code) {
            case "HSIS.HSI":
                displayName = AppHelper.getString2(StringIds.indexNameHsi);
                break;
            case "HSIS.CEC":
                displayName = AppHelper.getString2(StringIds.indexNameCec);
                break;
            case "HSIS.CEI":
                displayName = AppHelper.getString2(StringIds.indexNameCei);
                break;
            case "HSIS.VHS":
                displayName = AppHelper.getString2(StringIds.indexNameVhs);
                break;
            case "HSIS.TEH":
                displayName = AppHelper.getString2(StringIds.indexNameTeh);
                break;
            default:
                displayName = code.replace("HSIS.", "");
        }
        return displayName;
    }

    /**
     * Does nothing after a toast has been shown except mark animationDone. The hint image's parent
     * must use LinearLayout params, because of the cast below. The bottom margin is 100 scaled by
     * font scale and density.
     */
    public static void playHintAnimation(final View view) {
        if (view == null) {
            return;
        }

        if (toastShown) {
            if (!animationDone) {
                animationDone = true;
            }
            return;
        }

        final ImageView hintImage = view.findViewById(ViewIds.hintImage);

        if (hintImage == null) {
            return;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hintImage.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, (int) (AppHelper.getFontScale() * 100.0F * AppHelper.density));
        AppHelper.resizeView(hintImage, 50, 50);

        Animation animation;
        int stringId;
        if (displayModeLast == displayModeFirst) {
            animation = AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.firstModeHint);
            stringId = StringIds.firstModeHint;
        } else {
            animation = AnimationUtils.loadAnimation(AppHelper.appContext, AnimRes.otherModeHint);
            stringId = StringIds.otherModeHint;
        }

        final String hint = AppHelper.getString2(stringId);
        // The image and toast appear when the animation starts, and the image is hidden at the
        // end. toastShown is set only at start, so a second call before the animation begins can
        // still play it again.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                hintImage.setVisibility(View.GONE);
                animationDone = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                hintImage.setVisibility(View.VISIBLE);
                IToast toast = CustomToast.makeText(AppHelper.appContext, hint, 0L);
                // Resizing the text relies on the toast view being a ViewGroup whose first child
                // is a TextView. If that fails, only the stack trace is printed and the toast is
                // still shown.
                try {
                    TextView toastText = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
                    AppHelper.applyTextSize(toastText, 16F);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                toastShown = true;
            }
        });
        hintImage.startAnimation(animation);
    }

    /**
     * Only the last element counts, and only its text after the first comma is parsed. Worked
     * example: ["a", "x,12"] gives 12, "12" with no comma gives 0, and a null, empty or blank list
     * also gives 0.
     */
    public static int parseLastCount(List<String> split) {
        int lastCount = 0;
        String lastCountText = null;
        if ((split != null) && (split.size() > 0)) {
            lastCountText = split.get(split.size() - 1);
        }
        if ((!TextUtils.isEmpty(lastCountText)) && (!lastCountText.replaceAll(" ", "").equals(""))) {
            try {
                if (lastCountText.contains(",")) {
                    lastCountText = lastCountText.substring(lastCountText.indexOf(",") + 1);
                    lastCount = StringUtil.parseIntOrDefault(lastCountText, 0);
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        return lastCount;
    }

    /**
     * Clears the caller's list and fills it with codes in the same order as the returned names, so
     * index i in both refers to one item. Returns null when DataLoadScreen has no list, leaving
     * symbols empty.
     */
    public static String[] loadCodesAndNames(List<String> symbols) {
        symbols.clear();
        List<FutureItem> quoteItems = DataLoadScreen.getProsticksChartList();
        String[] names = null;
        if (quoteItems != null) {
            int size = quoteItems.size();
            symbols.clear();
            names = new String[size];
            symbols.clear();
            for (int i = 0; i < size; i++) {
                FutureItem localItem = quoteItems.get(i);
                names[i] = localItem.getName();
                symbols.add(localItem.getCode());
            }
        }
        return names;
    }

    public static void loadFutureWatchlist() {
        if (WatchlistManager.getPrefAllPrefs() != null) {
            loadWatchlist(futureWatchlist, "futureWatchlist");
        }
    }

    /**
     * The caller must make sure getPrefAllPrefs is not null. A saved value "A|B||A" adds A and B:
     * empty items and entries already present are skipped, and existing entries are kept. When
     * nothing is saved, defaults are written through saveFutureWatchlist whatever watchlistName
     * is, and the passed list is not filled in this call.
     */
    public static void loadWatchlist(ArrayList<String> genericWatchlist, String watchlistName) {
        String savedWatchlist = WatchlistManager.getPrefAllPrefs().getString(watchlistName, null);
        if (savedWatchlist != null) {
            if (savedWatchlist.indexOf("|") >= 0) {
                String[] items = savedWatchlist.split("\\|");
                for (int i = 0; i < items.length; i++) {
                    if ((items[i].length() > 0) && (!genericWatchlist.contains(items[i]))) {
                        genericWatchlist.add(items[i]);
                    }
                }
            } else if ((savedWatchlist.length() > 0) && (!genericWatchlist.contains(savedWatchlist))) {
                genericWatchlist.add(savedWatchlist);
            }
        } else {
            // Nothing saved yet: store the default contracts
            List list = new ArrayList();
            list.add("HSI" + "1");
            list.add("HSI" + "2");
            list.add("HHI" + "1");
            list.add("HHI" + "2");
            saveFutureWatchlist(list);
        }
    }

    /**
     * Only the part before the first dot is checked. Once the group map is loaded,
     * DataLoadScreen.isAlias decides. Before that, a code ending in "1", or equal to "HT2", counts
     * as an index, so "HSI1.X" returns true.
     */
    public static boolean isIndexCode(String symbol) {
        if (TextUtils.isEmpty(symbol)) {
            return false;
        }
        if (symbol.contains(".")) {
            symbol = symbol.substring(0, symbol.indexOf("."));
        }
        if ((DataLoadScreen.memberToGroup != null) && (!DataLoadScreen.memberToGroup.isEmpty())) {
            return DataLoadScreen.isAlias(symbol);
        }
        return (symbol.endsWith("1")) || (symbol.equals("HT2"));
    }

    /**
     * Empty or null gives -1. Non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    public static int parseIntOrDefault(String price) {
        int priceValue = -1;
        if (!TextUtils.isEmpty(price)) {
            priceValue = Integer.parseInt(price);
        }
        return priceValue;
    }

    /**
     * A code starting with "VHS" formats with 2 decimals, and any other non-empty code with 0. An
     * empty code returns str unchanged.
     */
    public static String trimCodeForType(String str, String s) {
        if ((str == null) || (str.equals(""))) {
            return "";
        }
        if (!TextUtils.isEmpty(s)) {
            if (s.startsWith("VHS")) {
                return StringUtil.formatFixed4(str, 2);
            }
            return StringUtil.formatFixed4(str, 0);
        }
        return str;
    }
}
