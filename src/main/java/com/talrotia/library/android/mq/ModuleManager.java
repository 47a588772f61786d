/*
 * Maps integer menu ids to top-level screen fragments and keeps one fragment per id in a static
 * SparseArray, so repeated lookups for the same id return the same instance. getFragment picks one
 * of two creation tables from AppHelper and AppStateFlags flags. Each table checks the cache first
 * and builds and stores a fragment only on a miss. changeMainMenu switches screens by checking an
 * entry in MenuFragment's static radio group, and changeMainMenuByChild first sets a child index
 * on the parent fragment. initMenuMap replaces the whole cache with the fragments from
 * SettingHelper.
 */
package com.talrotia.library.android.mq;

import android.util.SparseArray;

import androidx.annotation.Keep;

import app.solvotor.BrokerPagerFragment;

import app.calendar.CalendarMenuFragment;

import app.chart.QuoteMenuFragment;
import app.chart.MainPager;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.market.ScreenerMainFM;
import com.talrotia.library.mq.watchlist.WatchlistFragment3;

import app.home.MarketFragment;

import app.log.Logger;

import app.market2.IndexFragment;
import app.market2.MarketMenuFragment;

import app.news.MainTabFragment;

import app.news2.NotificationCenterFragment;

import app.quote6.QuoteFragment2;
import app.quote6.QuoteInfoFragment;

import app.core3.MarketTabFragment;

import java.util.Iterator;
import java.util.Map;

public class ModuleManager {
    private static String TAG = "ModuleManager";
    /**
     * These values are both the menu ids passed to the radio group and the keys of fragmentCache;
     * they are sparse (0, 10, ... 92, 93, 95, 99, 110), which is why a SparseArray rather than a
     * list holds the fragments.
     */
    @Keep
    public final static int TRADE = 0;
    @Keep
    public final static int HOME = 10;
    @Keep
    public final static int DASH_BOARD = 20;
    @Keep
    public final static int WATCHLIST = 30;
    @Keep
    public final static int QUOTE = 40;
    @Keep
    public final static int BROKER = 50;
    @Keep
    public final static int FUTURE = 60;
    @Keep
    public final static int NEWS = 70;
    @Keep
    public final static int MARKET = 80;
    @Keep
    public final static int SCREENER = 85;
    @Keep
    public final static int MARKET_CALENDAR = 90;
    @Keep
    public final static int PRICE_ALERT = 95;
    @Keep
    public final static int SETTING = 99;
    @Keep
    public final static int NOTIFICATION_CENTER = 100;
    @Keep
    public final static int CHAT = 110;
    @Keep
    public final static int A_SHARE = 92;
    @Keep
    public final static int US_MARKET = 93;

    /**
     * These three start at -1, which matches none of the menu id constants, so -1 can only mean
     * that no menu has been recorded.
     */
    @Keep
    public static int beforeSetting = -1;
    @Keep
    public static int curMenuId = -1;
    @Keep
    public static int lastMenuId = -1;
    /**
     * With no initializer this starts at 0, the same value as TRADE.
     */
    @Keep
    public static int beforeChatMenuId; //标识进入聊天室前的界面

    /**
     * Both creation tables share this one cache, so whichever table first created the fragment for
     * an id supplies it from then on; for example a WATCHLIST fragment built by the chain table is
     * still returned after the switch table becomes active. It is reassigned only by initMenuMap.
     */
    private static SparseArray<BaseFragment> fragmentCache = new SparseArray<>();

    @Keep
    public static void changeMainMenu(int menuId){
        // RadioGroup.check selects the button whose view id equals menuId. The static group must
        // already be set by MenuFragment, or this call throws a NullPointerException.
        MenuFragment.mRadiogroup.check(menuId);
    }

    @Keep
    public static void changeMainMenuByChild(int menuId,int childIndex){
        Logger.debug(TAG, "changeChildMenu menuId=" + menuId + "|childIndex=" + childIndex );
        // This may create and cache the parent fragment, so the child index is stored before the
        // menu change below shows that fragment.
        BaseFragment curParentFM = getFragment(menuId);
        // The result is null when the active table has no case for menuId and nothing is cached
        // under it; then the menu is left unchanged and only an error is logged.
        if (null != curParentFM){
            curParentFM.setCurrentChildIndex(childIndex);
            ModuleManager.changeMainMenu(menuId);
        }else{
            Logger.error(TAG, "curParentFM is null,please check" );
        }
    }

    // picks the newer fragment set when the new layout is enabled
    @Keep
    public static BaseFragment getFragment(int menuId) {
        Logger.debug(TAG, "Library getFragement menuId=" + menuId);
        // The switch table is used whenever useNewLayout is set while the feature is disabled;
        // otherwise it also needs isStatusThree. Example: isFeatureDisabled false, useNewLayout
        // true, isStatusThree false gives the chain table.
        if (AppHelper.isFeatureDisabled()) {
            if (AppHelper.useNewLayout) {
                return findOrCreateFragmentSwitch(menuId);
            }
            return findOrCreateFragmentChain(menuId);
        } else {
            if (AppHelper.useNewLayout && AppStateFlags.isStatusThree()) {
                return findOrCreateFragmentSwitch(menuId);
            }
            return findOrCreateFragmentChain(menuId);
        }
    }

    /**
     * Chain table: WATCHLIST, QUOTE, MARKET and A_SHARE build different classes than the switch
     * table, and BROKER and PRICE_ALERT have no case, so they reach the default branch.
     */
    private static BaseFragment findOrCreateFragmentChain(int menuId) {
        BaseFragment fm;
        switch (menuId) {
            case HOME:
                fm = fragmentCache.get(HOME);
                if (fm == null) {
                    // HOME and SETTING come from the navigator. If it returns null, null is
                    // stored, SparseArray.get returns null again, and the next call asks the
                    // navigator once more.
                    fm = AppHelper.getNavigator().getBaseFragment(HOME);
                    fragmentCache.put(HOME, fm);
                }
                break;
            case DASH_BOARD:
                fm = fragmentCache.get(DASH_BOARD);
                if (fm == null) {
                    fm = new MarketFragment();
                    fragmentCache.put(DASH_BOARD, fm);
                }
                break;
            case WATCHLIST:
                fm = fragmentCache.get(WATCHLIST);
                if (fm == null) {
                    fm = new com.talrotia.library.mq.watchlist.WatchlistFragment();
                    fragmentCache.put(WATCHLIST, fm);
                }
                break;
            case QUOTE:
                fm = fragmentCache.get(QUOTE);
                if (fm == null) {
                    fm = new QuoteInfoFragment();
                    fragmentCache.put(QUOTE, fm);
                }
                break;
            case FUTURE:
                fm = fragmentCache.get(FUTURE);
                if (fm == null) {
                    fm = new QuoteMenuFragment();
                    fragmentCache.put(FUTURE, fm);
                }
                break;
            case MARKET:
                fm = fragmentCache.get(MARKET);
                if (fm == null) {
                    fm = new IndexFragment();
                    fragmentCache.put(MARKET, fm);
                }
                break;
            case SCREENER:
                fm = fragmentCache.get(SCREENER);
                if (fm == null) {
                    fm = new ScreenerMainFM();
                    fragmentCache.put(SCREENER, fm);
                }
                break;
            case NEWS:
                fm = fragmentCache.get(NEWS);
                if (fm == null) {
                    fm = new MainTabFragment();
                    fragmentCache.put(NEWS, fm);
                }
                break;
            case MARKET_CALENDAR:
                fm = fragmentCache.get(MARKET_CALENDAR);
                if (fm == null) {
                    fm = new CalendarMenuFragment();
                    fragmentCache.put(MARKET_CALENDAR, fm);
                }
                break;
            case SETTING:
                fm = fragmentCache.get(SETTING);
                if (fm == null) {
                    fm = AppHelper.getNavigator().getBaseFragment(SETTING);
                    fragmentCache.put(SETTING, fm);
                }
                break;
            case NOTIFICATION_CENTER:
                fm = fragmentCache.get(NOTIFICATION_CENTER);
                if (fm == null) {
                    fm = new NotificationCenterFragment();
                    fragmentCache.put(NOTIFICATION_CENTER, fm);
                }
                break;
            case A_SHARE:
                fm = fragmentCache.get(A_SHARE);
                if (fm == null) {
                    fm = new app.raldelia.MarketPagerFragment();
                    fragmentCache.put(A_SHARE, fm);
                }
                break;
            case US_MARKET:
                fm = fragmentCache.get(US_MARKET);
                if (fm == null) {
                    fm = new MarketTabFragment();
                    fragmentCache.put(US_MARKET, fm);
                }
                break;
            default:
                // Ids with no case here, such as TRADE (0) or CHAT (110), are only returned if
                // initMenuMap put them in the cache; otherwise the result is null and nothing is
                // created.
                fm = fragmentCache.get(menuId);
                break;
        }
        return fm;
    }

    /**
     * Switch table: it adds BROKER and PRICE_ALERT and builds the newer watchlist and quote
     * fragments. It has no default creation either, so an unknown id yields only what the cache
     * holds.
     */
    private static BaseFragment findOrCreateFragmentSwitch(int menuId) {
        BaseFragment fm;
        switch (menuId) {
            case HOME:
                fm = fragmentCache.get(HOME);
                if (fm == null) {
                    fm = AppHelper.getNavigator().getBaseFragment(HOME);
                    fragmentCache.put(HOME, fm);
                }
                break;
            case DASH_BOARD:
                fm = fragmentCache.get(DASH_BOARD);
                if (fm == null) {
                    fm = new MarketFragment();
                    fragmentCache.put(DASH_BOARD, fm);
                }
                break;
            case WATCHLIST:
                fm = fragmentCache.get(WATCHLIST);
                if (fm == null) {
                    fm = new WatchlistFragment3();
                    fragmentCache.put(WATCHLIST, fm);
                }
                break;
            case QUOTE:
                fm = fragmentCache.get(QUOTE);
                if (fm == null) {
                    fm = new QuoteFragment2();
                    fragmentCache.put(QUOTE, fm);
                }
                break;
            case FUTURE:
                fm = fragmentCache.get(FUTURE);
                if (fm == null) {
                    // The quote check runs only when the FUTURE fragment is first built. A later
                    // change in LoginManager does not swap the cached instance until initMenuMap
                    // clears the cache.
                    if (LoginManager.isQuoteEnabled()) {
                        fm = new MainPager();
                    } else {
                        fm = new QuoteMenuFragment();
                    }
                    fragmentCache.put(FUTURE, fm);
                }
                break;
            case SETTING:
                fm = fragmentCache.get(SETTING);
                if (fm == null) {
                    fm = AppHelper.getNavigator().getBaseFragment(SETTING);
                    fragmentCache.put(SETTING, fm);
                }
                break;
            case NOTIFICATION_CENTER:
                fm = fragmentCache.get(NOTIFICATION_CENTER);
                if (fm == null) {
                    fm = new NotificationCenterFragment();
                    fragmentCache.put(NOTIFICATION_CENTER, fm);
                }
                break;
            case BROKER: {
                fm = fragmentCache.get(BROKER);
                if (fm == null) {
                    fm = new BrokerPagerFragment();
                    fragmentCache.put(BROKER, fm);
                }
                break;
            }
            case MARKET: {
                fm = fragmentCache.get(MARKET);
                if (fm == null) {
                    fm = new MarketMenuFragment();
                    fragmentCache.put(MARKET, fm);
                }
                break;
            }
            case SCREENER: {
                fm = fragmentCache.get(SCREENER);
                if (fm == null) {
                    fm = new ScreenerMainFM();
                    fragmentCache.put(SCREENER, fm);
                }
                break;
            }
            case NEWS: {
                fm = fragmentCache.get(NEWS);
                if (fm == null) {
                    fm = new MainTabFragment();
                    fragmentCache.put(NEWS, fm);
                }
                break;
            }
            case MARKET_CALENDAR: {
                fm = fragmentCache.get(MARKET_CALENDAR);
                if (fm == null) {
                    fm = new CalendarMenuFragment();
                    fragmentCache.put(MARKET_CALENDAR, fm);
                }
                break;
            }
            case A_SHARE: {
                fm = fragmentCache.get(A_SHARE);
                if (fm == null) {
                    // This MarketTabFragment comes from a different package than the imported one
                    // used for US_MARKET, so A_SHARE and US_MARKET get different classes.
                    fm = new app.raldelia.MarketTabFragment();
                    fragmentCache.put(A_SHARE, fm);
                }
                break;
            }
            case PRICE_ALERT: {
                fm = fragmentCache.get(PRICE_ALERT);
                if (fm == null) {
                    fm = new app.alarm.MainTabFragment();
                    fragmentCache.put(PRICE_ALERT, fm);
                }
                break;
            }
            case US_MARKET: {
                fm = fragmentCache.get(US_MARKET);
                if (fm == null) {
                    fm = new MarketTabFragment();
                    fragmentCache.put(US_MARKET, fm);
                }
                break;
            }
            default: {
                fm = fragmentCache.get(menuId);
                break;
            }
        }
        return fm;
    }

    @Keep
    public static void initMenuMap() {
        // A new array drops every fragment built so far. Later getFragment calls rebuild any id
        // that the settings map does not supply.
        fragmentCache = new SparseArray<>();
        // Entries are copied in the map's iteration order; keys are unique in a map, so each id
        // ends up with exactly one fragment.
        Iterator<Map.Entry<Integer, BaseFragment>> iterator = SettingHelper.getFragments().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, BaseFragment> pair = iterator.next();
            fragmentCache.put(pair.getKey(), pair.getValue());
        }
    }
}
