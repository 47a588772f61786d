/*
 * Holds the app's user settings as public static fields, loads them in init from the "prefSetting"
 * SharedPreferences, and writes each change back through a setter that updates the field and then
 * applies one key. init must run before the fields are read. It first runs a one-time migration
 * from older preference files, then reads every setting with a default, rebuilds the menu shortcut
 * list and pushes values into other components. A language change also moves push topic
 * subscriptions to the new language code and recreates the current activity. A static fragment map
 * and menu-structure map are shared with menu code through getters.
 */
package com.talrotia.library.external.utils;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.log.AppFacade;
import app.log.Logger;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.mq.watchlist.WatchlistManager;
import com.talrotia.library.utilities.MenuStruct;

import app.raldelia.QuoteMapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import app.market2.StructUpdater;

import app.push.PushSettingsApi;

import app.news.NewsContentManager;

public class SettingHelper {
    /**
     * Constants from separate setting groups share values (DARK and ENG are both 2), so each one
     * only has meaning against its own field. TC, SC and ENG are matched against globalLan, WHITE,
     * RED and DARK against bgColor, and RED_UP and GREEN_UP against upDownColor.
     */
    @Keep
    public static final int DARK = 2;
    @Keep
    public static final int ENG = 2;
    @Keep
    public static final int FIVE_SEC = 3;
    @Keep
    public static final int GREEN_UP = 1;
    @Keep
    public static final int HAND = 0;
    @Keep
    public static final int HORIZONTAL = 0;
    @Keep
    public static final int LEFT_PLUS = 1;
    @Keep
    public static final int RED = 1;
    @Keep
    public static final int RED_UP = 0;
    @Keep
    public static final int RIGHT_PLUS = 0;
    @Keep
    public static final int SC = 1;
    @Keep
    public static final int SS = 1;
    @Keep
    public static final int TC = 0;
    @Keep
    public static final int THREE_BLOCK = 3;
    @Keep
    public static final int THREE_SEC = 2;
    @Keep
    public static final int TWO_BLOCK = 2;
    @Keep
    public static final int VERTICAL = 1;
    @Keep
    public static final int WHITE = 0;
    // Timeout 選項列表
    @Keep
    public static final int[] TIMEOUT_ARRAY = {0, 5, 10, 30, 30, 1440};
    @Keep
    public static final String RESET_TIME = "resetTime";
    @Keep
    public static final String MOBILE_SEND_DATA = "mobileSendData";
    @Keep
    public static final String WIFI_SEND_DATA = "wifiSendData";
    @Keep
    public static final String MOBILE_RECEIVED_DATA = "mobileReceivedData";
    @Keep
    public static final String WIFI_RECEIVED_DATA = "wifiReceivedData";
    @Keep
    public static final String HISTORY_TOTAL_SEND_DATA = "historyTotalSendData";
    @Keep
    public static final String HISTORY_TOTAL_RECEIVED_DATA = "historyTotalReceivedData";
    /**
     * Number of shortcut slots in use. changeMenuIcon keeps it equal to menuShortcuts.size(), and
     * init reads it back, defaulting to the length of whichever default array is active.
     */
    public static int menuIconCount;
    private static boolean showMenuLogin;
    /**
     * Not final: init swaps in a four-entry array when settledTrade is false. Its length, used as
     * the default menuIconCount, therefore depends on whether registerHomeMenu ran before init.
     */
    private static int[] defaultShortcuts = {0, 30, 40, 70, 80}; //已交易用戶
    /**
     * Used instead of defaultShortcuts whenever AppHelper.isFeatureDisabled() is true, and read
     * without the fragment check that init applies to the other list.
     */
    private static final int[] defaultShortcutsAlt = {30, 40, 60, 70};
    /**
     * Set to true by registerHomeMenu and to false by applyTradeDefaults. init reads it to choose
     * the default shortcut list.
     */
    @Keep
    public static boolean settledTrade;
    @Keep
    public static boolean hasLoginShortCut;
    @Keep
    public static boolean needRecreate = false;
    @Keep
    public static int globalLan = 0;
    /**
     * Evaluated at class load, after globalLan has been set to 0 on the line above. defaultUSLan
     * therefore sees TC and this starts as "2" until init reads "languageUS".
     */
    @Keep
    public static String globalUSLan = defaultUSLan();//港股美股語系紀錄
    @Keep
    public static int bgColor;
    @Keep
    public static int upDownColor;
    /**
     * Mirror of upDownColor. Every write to upDownColor in this class copies the value here too.
     */
    @Keep
    public static int upDownColor4Widget;
    @Keep
    public static int updateType;
    @Keep
    public static int timeout;
    @Keep
    public static int voiceInputLan;
    @Keep
    public static int buttonType;
    @Keep
    public static boolean mkt_notice;
    @Keep
    public static boolean ipo_notice;
    @Keep
    public static boolean news_notice;
    @Keep
    public static boolean dividend_notice;
    @Keep
    public static boolean exdate_notice;
    @Keep
    public static boolean paydate_notice;
    @Keep
    public static boolean enable_vibration;
    @Keep
    public static boolean enable_notice;
    @Keep
    public static boolean server_option;

    @Keep
    public static int blockType;

    @Keep
    public static boolean floatingIcon;
    private static ArrayList<Integer> menuShortcuts = new ArrayList<>();
    private static int defaultLanguage = 0;
    /**
     * Created at class load from AppHelper.appContext so that migrateLegacyPrefs can use it before
     * init replaces it with the passed context's preferences. getPrefs recreates it if it is null.
     */
    public static SharedPreferences prefs = AppHelper.appContext.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
    @Keep
    public static int chartMode;
    /**
     * Holds at most one pending UnsubscribeTask. A cancelled Timer cannot schedule again, so
     * changeLanFromSetting replaces it after each cancel.
     */
    private static Timer timer = new Timer();
    private static boolean initialized = false;
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, BaseFragment> fragments = new HashMap<>();
    /**
     * TreeMap, so iteration runs in ascending menu-id order. Callers reach the live map through
     * getMenuStructs.
     */
    private static TreeMap<Integer, ArrayList<MenuStruct>> menuStructs = new TreeMap<>();

    public static void init(Context context) {
        Logger.log("SettingHelper", "start init");
        // Runs first so that the language, colour, update type and timeout it may write are
        // present when the reads below run.
        migrateLegacyPrefs();

        if (AppHelper.isFeatureDisabled()) {
            applyTradeDefaults();
        }

        // If registerHomeMenu has not run, or applyTradeDefaults just cleared the flag, the
        // defaults drop to four entries and this changes the default menuIconCount further down.
        if (!settledTrade) {
            defaultShortcuts = new int[]{30, 40, 70, 80};
        }

        prefs = context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        NotificationUtils.alertNum = prefs.getInt("GCM_NUM", 0);

        globalLan = prefs.getInt("language", defaultLanguage);
        globalUSLan = prefs.getString("languageUS", SettingHelper.defaultUSLan());
        bgColor = prefs.getInt("bgColor", 0);
        upDownColor = prefs.getInt("upDownColor", 1);
        upDownColor4Widget = upDownColor;
        updateType = prefs.getInt("updateType", 1);
        voiceInputLan = prefs.getInt("voiceInput", 0);
        blockType = prefs.getInt("investmentPortfolio", 2);
        // The default is TIMEOUT_ARRAY[1] (5) when the feature is disabled and TIMEOUT_ARRAY[3]
        // (30) otherwise. Only here is the value also pushed to AppFacade.
        timeout = prefs.getInt("sessionTimeout", AppHelper.isFeatureDisabled() ? TIMEOUT_ARRAY[1] : TIMEOUT_ARRAY[3]);
        AppFacade.setSessionTimeout(timeout);
        // This must run before the notice reads, because enable_notice is their default. When the
        // permission check returns false, a fresh install starts with all six notice flags off.
        checkNoticeRight();
        mkt_notice = prefs.getBoolean("mktNotice", enable_notice);
        ipo_notice = prefs.getBoolean("ipoNotice", enable_notice);
        news_notice = prefs.getBoolean("newsNotice", enable_notice);

        dividend_notice = prefs.getBoolean("dividendNotice", enable_notice);

        exdate_notice = prefs.getBoolean("exdateNotice", enable_notice);

        paydate_notice = prefs.getBoolean("paydateNotice", enable_notice);

        buttonType = prefs.getInt("stepUpButton", 0);

        floatingIcon = prefs.getBoolean("floatingIcon", true);
        enable_vibration = prefs.getBoolean("vibration", true);
        server_option = prefs.getBoolean("serverOption", false);
        chartMode = prefs.getInt("chartMode", 0);
        menuIconCount = prefs.getInt("menuIconCount", AppHelper.isFeatureDisabled() ? defaultShortcutsAlt.length : defaultShortcuts.length);
        showMenuLogin = prefs.getBoolean("showMenuLogi", hasLoginShortCut);
        menuShortcuts = new ArrayList<>();
        // Slots are read as "shortcut1" to "shortcutN". Each default is taken from
        // defaultShortcuts[i], so that array needs at least menuIconCount entries.
        if (!AppHelper.isFeatureDisabled()) {
            // 捷徑無效且未註冊對應 fragment 時，還原為預設捷徑
            for (int i = 0; i < menuIconCount; i++) {
                int key = prefs.getInt("shortcut" + (i + 1), defaultShortcuts[i]);
                // Keys 10, 0 or above 100 are kept only when a fragment is registered for them.
                // For example, a stored 0 with no registerHomeMenu call throws away the whole
                // list. The list is then rebuilt from the defaults and persisted through
                // changeMenuIcon, which also resets menuIconCount.
                if ((key == 10 || key == 0 || key > 100) && fragments.get(key) == null) {
                    menuShortcuts.clear();
                    for (int defaultVal : defaultShortcuts)
                        menuShortcuts.add(defaultVal);
                    changeMenuIcon(menuShortcuts);
                    break;
                } else menuShortcuts.add(key);
            }
        } else {
            for (int i = 0; i < menuIconCount; i++) {
                menuShortcuts.add(prefs.getInt("shortcut" + (i + 1), defaultShortcutsAlt[i]));
            }
        }
        // Applies the locale only after globalLan has been read from prefs. It does not write the
        // language back.
        changeLanOnly(context, globalLan);
        QuoteMapper.styleIndex = prefs.getInt("ashareViewMode", 0);
        StructUpdater.counter = prefs.getInt("marketViewMode", 0);
        NewsContentManager.textSizeIndex = prefs.getInt("newsFontSize", 2);
        NewsContentManager.updateTextSizes();
        LoginManager.loginServer = prefs.getString("loginServer", "login.broker.example");
        // A stored value of "HK" is replaced with the same server used when nothing is stored. The
        // replacement is not persisted here.
        if ("HK".equals(LoginManager.loginServer)) {
            LoginManager.loginServer = "login.broker.example";
        }
        AppHelper.altUserId = prefs.getString("userUid", "");
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Reads the hidden AppOpsManager field OP_POST_NOTIFICATION and calls checkOpNoThrow(op, uid,
     * package) through reflection. It returns true only for MODE_ALLOWED, but any exception, such
     * as a missing field or method, also yields true.
     */
    private static boolean hasNotificationPermission(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            // The field is static, so Field.get ignores its argument.
            int value = (Integer) appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class);
            Method method = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Object result = method.invoke(appOps, value, uid, pkg);

            return ((Integer) result).intValue() == AppOpsManager.MODE_ALLOWED;

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Maps SC to "3", TC to "2" and everything else to "4", then persists the result through
     * saveUSLan. defaultUSLan does the same without saving, except that it tests ENG first and
     * falls back to "2".
     */
    public static void initUSLan() {
        String lan;
        if (checkLan(SC)) {
            lan = "3";
        } else if (checkLan(TC)) {
            lan = "2";
        } else {
            lan = "4";
        }
        globalUSLan = lan;
        saveUSLan(lan);
    }

    /**
     * 註冊首頁選單，menuId 固定為 0，並標記為已交易用戶。
     *
     * @param homeFragment 首頁 fragment
     * @param menu         對應的 {@link MenuStruct}
     * @return 生效的 menuId
     */
    public static int registerHomeMenu(BaseFragment homeFragment, MenuStruct menu) {
        // Set before init reads it, this keeps the five-entry default shortcut list. It only holds
        // if init does not then call applyTradeDefaults.
        settledTrade = true;

        fragments.put(0, homeFragment);
        menu.setMenuId(0);

        MenuIconManager.setSettledTradeMenu(menu);
        return 0;
    }

    /**
     * Persists the view mode currently held by QuoteMapper.styleIndex, which init restores from
     * the same key.
     */
    public static void saveAshareViewMode() {
        getPrefs().edit().putInt("ashareViewMode", QuoteMapper.styleIndex).apply();
    }

    private static void saveBgColor(int bgColor) {
        SettingHelper.bgColor = bgColor;
        getPrefs().edit().putInt("bgColor", SettingHelper.bgColor).apply();
    }

    /**
     * Writes to the separate "userInfo" file and stores the value read back from LoginManager
     * rather than the argument itself.
     */
    @Keep
    public static void changeAutoLogin(boolean autoLogin) {
        LoginManager.setAutoLogin(autoLogin);
        SharedPreferences pref = AppHelper.appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("autoLogin", LoginManager.isAutoLogin());
            editor.apply();
        }
    }

    @Keep
    public static void changeBlockType(int type) {
        SettingHelper.blockType = type;
        getPrefs().edit().putInt("investmentPortfolio", SettingHelper.blockType).apply();
    }

    @Keep
    public static void changeDividendNotice(boolean dividend_notice) {
        SettingHelper.dividend_notice = dividend_notice;
        getPrefs().edit().putBoolean("dividendNotice", SettingHelper.dividend_notice).apply();
    }

    @Keep
    public static void changeExdateNotice(boolean exdate_notice) {
        SettingHelper.exdate_notice = exdate_notice;
        getPrefs().edit().putBoolean("exdateNotice", SettingHelper.exdate_notice).apply();
    }

    @Keep
    public static void changeFloatingIcon(boolean bo) {
        SettingHelper.floatingIcon = bo;
        getPrefs().edit().putBoolean("floatingIcon", SettingHelper.floatingIcon).apply();
    }

    /**
     * The topic is changed under the current notification language code, so globalLan must already
     * be correct when this is called.
     */
    @Keep
    public static void changeIpoNoticeFromSetting(boolean bo) {
        AppHelper.sendAnalyticsEvent("Settings", "Settings_Push_IPO_" + (bo ? "ON" : "OFF"));
        saveIpoNotice(bo);
        String lang = getNotificationLanCode();
        if (bo) {
            NotificationUtils.subscribeToTopic("002", lang);
        } else {
            NotificationUtils.unsubscribeFromTopic("002", lang);
        }
    }

    /**
     * The order of steps matters here. The unsubscribe calls and preString run while globalLan
     * still holds the old language, which is changed only by changeLanOnly and saveLanguage. After
     * the change, subscriptions and the token are registered again under the new code, the menus
     * are rebuilt and the activity is recreated.
     */
    @Keep
    public static void changeLanFromSetting(int lang) {
        PushSettingsApi.disableMessageTypes(null, MainHelper.getRegId(), "101");
        NotificationUtils.unSubscribeAll(getNotificationLanCode());
        // Cancelling drops an UnsubscribeTask left over from a language change made less than 30
        // seconds earlier.
        timer.cancel();
        timer = new Timer();

        // The old language code is captured now, so the delayed task repeats the unsubscribe for
        // that code 30 seconds later, even though the language has changed by then.
        timer.schedule(new UnsubscribeTask(SettingHelper.getNotificationLanCode()), 30_000);
        String preString = (checkLan(TC) ? "TC" : (checkLan(SC) ? "SC" : "EN"));

        changeLanOnly(AppHelper.appContext, lang);
        saveLanguage(lang);

        NewsContentManager.clearCaches();

        String bo = "", code = "";
        if (checkLan(TC)) {
            bo = "_TC";
            code = "2";
        } else if (checkLan(SC)) {
            bo = "_SC";
            code = "3";
        } else {
            bo = "_EN";
            code = "4";
        }

        AppHelper.sendAnalyticsEvent("Settings", "Settings_Language_" + preString + bo);
        // Only watchlist order keys holding a language-style code are moved to the new one. For
        // example, switching to SC sets code to "3", so an orderKeyD of "2" becomes "3" while
        // other values stay as they are.
        if (WatchlistManager.orderKeyD.equals("2") || WatchlistManager.orderKeyD.equals("3") || WatchlistManager.orderKeyD.equals("4"))
            WatchlistManager.orderKeyD = code;
        if (WatchlistManager.orderKeyC.equals("2") || WatchlistManager.orderKeyC.equals("3") || WatchlistManager.orderKeyC.equals("4"))
            WatchlistManager.orderKeyC = code;
        if (WatchlistManager.orderKeyB.equals("2") || WatchlistManager.orderKeyB.equals("3") || WatchlistManager.orderKeyB.equals("4"))
            WatchlistManager.orderKeyB = code;
        if (WatchlistManager.orderKeyA.equals("2") || WatchlistManager.orderKeyA.equals("3") || WatchlistManager.orderKeyA.equals("4"))
            WatchlistManager.orderKeyA = code;
        NotificationUtils.initSubscribeAll();
        PushSettingsApi.registerToken(AppHelper.appContext, MainHelper.getRegId());

        MenuFragment.changeMenuWhenChanged();
        MenuNavigation.popupMenu = null;
        // Set just before recreate() so that code running during recreation can tell it comes from
        // a language change.
        needRecreate = true;
        AppHelper.currentActivity.recreate();
    }

    /**
     * Sets globalLan without persisting it. Any value other than SC or ENG, including an unknown
     * one, gets the traditional Chinese locale and the "_C" stock type.
     */
    @Keep
    public static void changeLanOnly(Context context, int lan) {
        globalLan = lan;
        Configuration config = context.getResources().getConfiguration();
        if (globalLan == TC) {
            config.setLocale(Locale.TRADITIONAL_CHINESE);
            if (AppHelper.useNewLayout) {
                AppHelper.updateRelatedStockType("_C");
            }
        } else if (globalLan == SC) {
            config.setLocale(Locale.SIMPLIFIED_CHINESE);
            if (AppHelper.useNewLayout) {
                AppHelper.updateRelatedStockType("_C");
            }
        } else if (globalLan == ENG) {
            config.setLocale(Locale.ENGLISH);
            if (AppHelper.useNewLayout) {
                AppHelper.updateRelatedStockType("_E");
            }
        } else {
            config.setLocale(Locale.TRADITIONAL_CHINESE);
            if (AppHelper.useNewLayout) {
                AppHelper.updateRelatedStockType("_C");
            }
        }
        // updateConfiguration is applied to the passed context's resources only.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    @Keep
    public static void changeLoginIsShow(boolean show) {
        showMenuLogin = show;
        getPrefs().edit().putBoolean("showMenuLogi", show).apply();
    }

    /**
     * The list is copied, so later changes to the caller's list have no effect here. Slots beyond
     * a smaller new count stay in prefs but are ignored, because init reads only menuIconCount
     * slots.
     */
    @Keep
    public static void changeMenuIcon(ArrayList<Integer> fa) {
        SettingHelper.menuShortcuts = new ArrayList<>(fa);
        SettingHelper.menuIconCount = SettingHelper.menuShortcuts.size();
        for (int i = 0; i < SettingHelper.menuIconCount; i++) {
            getPrefs().edit().putInt("shortcut" + (i + 1), fa.get(i)).apply();
        }
        getPrefs().edit().putInt("menuIconCount", SettingHelper.menuIconCount).apply();
    }

    @Keep
    public static void changeMktNoticeFromSetting(boolean bo) {
        AppHelper.sendAnalyticsEvent("Settings", "Settings_Push_News_" + (bo ? "ON" : "OFF"));
        saveMktNotice(bo);
        String lang = getNotificationLanCode();
        if (bo) {
            NotificationUtils.subscribeToTopic("001", lang);
        } else {
            NotificationUtils.unsubscribeFromTopic("001", lang);
        }
    }

    /**
     * Topic "105" is always unsubscribed first, whatever the new state, and only topic "205"
     * follows the flag.
     */
    @Keep
    public static void changeNewsNoticeFromSetting(boolean bo) {
        AppHelper.sendAnalyticsEvent("Settings", "Settings_Push_Market_" + (bo ? "ON" : "OFF"));
        saveNewsNotice(bo);
        String lang = getNotificationLanCode();
        NotificationUtils.unsubscribeFromTopic("105", lang);
        if (bo) {
            NotificationUtils.subscribeToTopic("205", lang);
        } else {
            NotificationUtils.unsubscribeFromTopic("205", lang);
        }
    }

    @Keep
    public static void changePaydateNotice(boolean paydate_notice) {
        SettingHelper.paydate_notice = paydate_notice;
        getPrefs().edit().putBoolean("paydateNotice", SettingHelper.paydate_notice).apply();
    }

    /**
     * Persists whatever LoginManager.loginServer holds now, so the caller must set it first.
     */
    @Keep
    public static void changeServerRegion() {
        getPrefs().edit().putString("loginServer", LoginManager.loginServer).apply();
    }

    @Keep
    public static void changeStepUpBtn(int index) {
        SettingHelper.buttonType = index;
        getPrefs().edit().putInt("stepUpButton", SettingHelper.buttonType).apply();
    }

    /**
     * Clearing the popup menu makes the menu button's grid get built again. The analytics label
     * maps 0 to White, 1 to Red and any other index to Dark.
     */
    @Keep
    public static void changeThemeFromSetting(int index) {
        saveBgColor(index);
        MenuNavigation.popupMenu = null; // the menu button's grid is built again with the new theme
        AppHelper.sendAnalyticsEvent("Settings", "Settings_Background_" + (index == 0 ? "White" : index == 1 ? "Red" : "Dark"));
    }

    /**
     * Unlike init, this does not call AppFacade.setSessionTimeout.
     */
    @Keep
    public static void changeTimeout(int time) {
        SettingHelper.timeout = time;
        getPrefs().edit().putInt("sessionTimeout", SettingHelper.timeout).apply();
    }

    /**
     * Only index 1 is logged as "greenup". Every other index is logged as "redup".
     */
    @Keep
    public static void changeUpDownColorFronSetting(int index) {
        saveUpDownColor(index);
        AppHelper.sendAnalyticsEvent("Settings", "Settings_UpDownColor_" + (index == 1 ? "greenup" : "redup"));
    }

    @Keep
    public static void changeUpdateType(int type) {
        SettingHelper.updateType = type;
        getPrefs().edit().putInt("updateType", SettingHelper.updateType).apply();
    }

    @Keep
    public static void changeVibrarion(boolean bo) {
        SettingHelper.enable_vibration = bo;
        getPrefs().edit().putBoolean("vibration", SettingHelper.enable_vibration).apply();
    }

    @Keep
    public static void changeVoiceInputLan(int lan) {
        SettingHelper.voiceInputLan = lan;
        getPrefs().edit().putInt("voiceInput", SettingHelper.voiceInputLan).apply();
    }

    @Keep
    public static boolean checkLan(int lan) {
        return globalLan == lan;
    }

    /**
     * Refreshes enable_notice, which init then uses as the default for every notice flag.
     */
    @Keep
    public static void checkNoticeRight() {
        enable_notice = hasNotificationPermission(AppHelper.appContext);
    }

    /**
     * An empty or null argument returns false before the compare.
     */
    @Keep
    public static boolean checkUSLan(String lan) {
        if (TextUtils.isEmpty(lan)) return false;
        return globalUSLan.equals(lan);
    }

    public static void saveChartMode(int index) {
        SettingHelper.chartMode = index;
        getPrefs().edit().putInt("chartMode", SettingHelper.chartMode).apply();
    }

    private static void saveIpoNotice(boolean bo) {
        SettingHelper.ipo_notice = bo;
        getPrefs().edit().putBoolean("ipoNotice", SettingHelper.ipo_notice).apply();
    }

    private static void saveLanguage(int lan) {
        SettingHelper.globalLan = lan;
        getPrefs().edit().putInt("language", SettingHelper.globalLan).apply();
    }

    public static void saveMarketViewMode() {
        getPrefs().edit().putInt("marketViewMode", StructUpdater.counter).apply();
    }

    private static void saveMktNotice(boolean bo) {
        SettingHelper.mkt_notice = bo;
        getPrefs().edit().putBoolean("mktNotice", SettingHelper.mkt_notice).apply();
    }

    public static void saveNewsFontSize(int index) {
        getPrefs().edit().putInt("newsFontSize", index).apply();
    }

    /**
     * Reads "language" with -1 as the marker for "not set". It then falls back to the legacy
     * "PrefLan" value, which needs at least three '|' parts: "1|0|2" gives SC and RED_UP. After
     * that it falls back to the system locale. Unlike migrateLegacyPrefs, it writes no "first"
     * flag, and a value taken from the locale is not saved.
     */
    @Keep
    public static void initLan(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        }
        globalLan = prefs.getInt("language", -1);
        if (globalLan == -1) {
            SharedPreferences pref = AppHelper.appContext.getSharedPreferences("PrefLan", Context.MODE_PRIVATE);
            if (pref != null) {
                String result = pref.getString("Settings", "NOsetting");
                if (!result.equals("NOsetting")) {
                    if (result.indexOf("|") > 0) {
                        String[] vals = result.split("\\|");
                        if (vals.length >= 3) {
                            globalLan = Integer.valueOf(vals[0]);
                            upDownColor = Integer.valueOf(vals[1]);
                            upDownColor4Widget = upDownColor;
                        }
                    }
                    saveLanguage(globalLan);
                    saveUpDownColor(upDownColor);
                }
            }
            if (globalLan == -1) {
                final Locale locale = getSystemLocale(AppHelper.appContext);
                // The locale string must contain both "zh" and "CN" to count as SC. For example,
                // "zh_CN" gives SC, "en_US" gives ENG through its language, and "ja_JP" gives TC.
                if (locale.toString().contains("zh") && locale.toString().contains("CN")) {
                    defaultLanguage = SC;
                } else if (locale.getLanguage().equals("en")) {
                    defaultLanguage = ENG;
                } else {
                    defaultLanguage = TC;
                }
                globalLan = defaultLanguage;
            }
        }
        changeLanOnly(context, globalLan);
    }

    @Keep
    public static boolean isShowMenuLogin() {
        return showMenuLogin;
    }

    private static void saveNewsNotice(boolean bo) {
        SettingHelper.news_notice = bo;
        getPrefs().edit().putBoolean("newsNotice", SettingHelper.news_notice).apply();
    }

    public static void saveServerOption(boolean bo) {
        SettingHelper.server_option = bo;
        getPrefs().edit().putBoolean("serverOption", SettingHelper.server_option).apply();
    }

    /**
     * A blank or null code is ignored, so both the field and the stored value keep their previous
     * value.
     */
    public static void saveUSLan(String usLan) {
        if (StringUtil.isBlankOrNull(usLan)) return;
        globalUSLan = usLan;
        getPrefs().edit().putString("languageUS", globalUSLan).apply();
    }

    /**
     * Package-private. It is the only writer of "upDownColor" and keeps the widget copy in step.
     */
    static void saveUpDownColor(int color) {
        upDownColor = color;
        upDownColor4Widget = upDownColor;
        getPrefs().edit().putInt("upDownColor", upDownColor).apply();
    }

    public static void saveUserUid() {
        getPrefs().edit().putString("userUid", AppHelper.altUserId).apply();
    }

    public static String defaultUSLan() {
        if (checkLan(ENG)) return "4"; //ENG
        else if (checkLan(SC)) return "3";
        else return "2"; //TC
    }

    /**
     * The case labels 0, 1 and 2 equal TC, SC and ENG. An unknown value falls to traditional
     * Chinese, the same as changeLanOnly.
     */
    public static Locale getLocale() {
        Locale locale;
        switch (globalLan) {
            case 0:
            default:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 1:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                locale = Locale.ENGLISH;
                break;
        }
        return locale;
    }

    /**
     * Returns the first entry of the configuration's LocaleList, which is the user's top
     * preference.
     */
    public static Locale getSystemLocale(Context mContext) {
        Configuration config = mContext.getResources().getConfiguration();
        return config.getLocales().get(0);
    }

    /**
     * Returns the live map. Entries added by callers are what init later checks shortcut keys
     * against.
     */
    public static HashMap<Integer, BaseFragment> getFragments() {
        return fragments;
    }

    public static TreeMap<Integer, ArrayList<MenuStruct>> getMenuStructs() {
        return menuStructs;
    }

    /**
     * SC gives "sc", ENG gives "eng", and any other value, including an unknown one, gives "tc".
     * The push topic calls use this code.
     */
    public static String getNotificationLanCode() {
        return checkLan(SC) ? "sc" : (checkLan(ENG) ? "eng" : "tc");
    }

    /**
     * An unknown value gets "B", the same as TC.
     */
    public static String getLanCode() {
        String normalCode = "";
        switch (SettingHelper.globalLan) {
            case TC:
                normalCode = "B";
                break;
            case SC:
                normalCode = "G";
                break;
            case ENG:
                normalCode = "E";
                break;
            default:
                normalCode = "B";
                break;
        }
        return normalCode;
    }

    /**
     * Rebuilds prefs from AppHelper.appContext if it is null, so setters work before init.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = AppHelper.appContext.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Returns the live list. changeMenuIcon replaces the list instead of changing it, so a
     * reference taken earlier keeps the old contents.
     */
    public static ArrayList<Integer> getMenuShortcuts() {
        return menuShortcuts;
    }

    /**
     * "3" gives "sc" and "2" gives "tc". Anything else, including "4", gives "eng".
     */
    public static String getUSLanCode() {
        return checkUSLan("3") ? "sc" : (checkUSLan("2") ? "tc" : "eng");
    }

    /**
     * Runs only while "first" is true, which is also the default when the key is absent, so its
     * body runs once per install. It uses the prefs field directly, which relies on the class-load
     * initializer. "first" is cleared straight after the locale-based language is saved, before
     * any legacy data is parsed.
     */
    private static void migrateLegacyPrefs() {
        boolean pref = prefs.getBoolean("first", true);
        if (pref) { //第一次初始化
            final Locale locale = getSystemLocale(AppHelper.appContext);
            if (locale.toString().contains("zh") && locale.toString().contains("CN")) { //如果手機語系為簡中則app也跟著為簡中
                defaultLanguage = SC;
            } else if (locale.getLanguage().equals("en")) {
                defaultLanguage = ENG;
            } else {
                defaultLanguage = TC;
            }
            saveLanguage(defaultLanguage);
            prefs.edit().putBoolean("first", false).apply();
            SharedPreferences preferences = AppHelper.appContext.getSharedPreferences("PrefLan", Context.MODE_PRIVATE);
            SharedPreferences prefAll = AppHelper.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
            if (preferences != null) {
                String result = preferences.getString("Settings", "NOsetting");
                if (!result.equals("NOsetting")) {
                    // The '|' must come after the first character. A string that starts with '|'
                    // skips parsing but still reaches the saves below.
                    if (result.indexOf("|") > 0) {
                        String[] vals = result.split("\\|");
                        // Parts are language, up/down colour, update type and an optional index
                        // into TIMEOUT_ARRAY. For example, "0|1|1|3" gives TC, GREEN_UP, update
                        // type 1 and TIMEOUT_ARRAY[3] = 30. Without a fourth part, changeTimeout
                        // stores whatever timeout already holds.
                        if (vals.length >= 3) {
                            SettingHelper.globalLan = Integer.valueOf(vals[0]);
                            upDownColor = Integer.valueOf(vals[1]);
                            upDownColor4Widget = upDownColor;
                            updateType = Integer.valueOf(vals[2]);
                            if (vals.length > 3) {
                                timeout = TIMEOUT_ARRAY[Integer.valueOf(vals[3])];
                            }
                        }
                    }
                    saveLanguage(SettingHelper.globalLan);
                    saveUpDownColor(upDownColor);
                    changeUpdateType(updateType);
                    changeTimeout(timeout);
                }
                if (prefAll != null) {
                    String loginid = prefAll.getString("loginId", null);
                    String password = prefAll.getString("loginPassword", null);
                    String checked = prefAll.getString("isChecked", null);
                    String notice = prefAll.getString("SettingNotification", null);
                    // Needs more than two parts. A "1" in parts 1 or 2 means off. For example,
                    // "x|1|0" turns the IPO notice off and the market notice on.
                    if (!TextUtils.isEmpty(notice)) {
                        String[] noticeVals = notice.split("\\|");
                        if (noticeVals.length > 2) {
                            saveIpoNotice(!noticeVals[1].equals("1"));
                            saveMktNotice(!noticeVals[2].equals("1"));
                        }
                    }
                    // The login id and the remember-me state are copied into "userInfo". A
                    // password is copied only when isChecked is "true", and it is removed
                    // otherwise. The editor is applied only when isChecked is non-empty, so a
                    // login id on its own is never written.
                    SharedPreferences pref2 = AppHelper.appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    if (pref2 != null) {
                        SharedPreferences.Editor editor = pref2.edit();
                        if (loginid != null) {
                            editor.putString("loginId", loginid);
                        }
                        if (!TextUtils.isEmpty(checked)) {
                            if (checked.equals("true")) {
                                if (password != null) {
                                    editor.putString("loginPassword", password);
                                }
                                editor.putBoolean("rememberMe", true);
                            } else {
                                editor.remove("loginPassword");
                                editor.putBoolean("rememberMe", false);
                            }
                            editor.apply();
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears settledTrade and enables the login shortcut by default. init calls this only when the
     * feature is disabled.
     */
    private static void applyTradeDefaults() {
        settledTrade = false;
        hasLoginShortCut = true;
    }

    /**
     * Runs on the Timer's thread 30 seconds after a language change. It repeats the disable and
     * unsubscribe for the language code captured when it was scheduled, using
     * NotificationUtils.regId.
     */
    private static class UnsubscribeTask extends TimerTask {
        String topic;

        UnsubscribeTask(String topic) {
            this.topic = topic;
        }

        @Override
        public void run() {
            PushSettingsApi.disableMessageTypes(null, NotificationUtils.regId, topic, "101");
            NotificationUtils.unSubscribeAll(topic);
        }
    }
}
