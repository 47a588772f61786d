/*
 * A static facade that forwards calls from the app layer into shared global state and helpers such
 * as AppHelper, LoginManager, NotificationUtils, StartupManager and WatchlistManager, mostly in
 * one line each. Setters store listeners, the current activity, codes and flags in static fields,
 * and the getters read them back, so callers share state only through these statics. A few methods
 * hold their own logic: back-press routing, voice-search matching, fragment replacement, the
 * startup package check and exchange-rate parsing. initApp and setCurrentActivity have to run
 * before methods that use AppHelper.appContext or AppHelper.currentActivity.
 */
package com.talrotia.library.external.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import app.callback.ActivityCallback;
import app.callback.DialogHost;
import app.callback.FragmentHost;
import app.callback.FragmentNavigator;
import app.callback.Lifecycle2;
import app.callback.Loader;
import app.callback.PositionListener;
import app.callback.ProgressCallback;
import app.callback.RequestListener;
import app.callback.OnRequestResultListener;

import app.guide.GuideManager;

import app.home.MarketFragment;

import app.log.AppFacade;
import app.log.JsonMapParser;
import app.log.OrientationListener;

import app.push.PushSettingsApi;

import app.resources.StockSearchPopup;
import app.resources.StringIds;

import app.store.DataStoreHolder;

import app.quote7.QuoteRecord;

import com.talrotia.library.android.util.AdBannerHelper;
import com.talrotia.library.android.util.AesCipher;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.CryptoUtils;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.android.util.StartupManager;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.MsgDialog;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.mq.watchlist.WatchlistManager;

import state.DisplayState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MainHelper {

    @Keep
    public static final int EIPO = 0, ABOUTUS = 1,
            WEBSITE = 2, ANNOUNCEMENT = 3, IPO = 4, DEPOSIT = 5;

    @Keep
    public static final String WEB_TYPE = "web_type";

    /**
     * A plain flag that only isEnabled reads and only setEnabled writes.
     */
    public static boolean enabled = false;

    public static void resetState() {
        LoginManager.logout();
    }

    /**
     * Needs LoginManager.errorDialog to exist already, which showErrorDialog creates;
     * showConfirmDialog has the same need.
     */
    public static void showMessageDialog(String message) {
        LoginManager.errorDialog.showMessage(message);
    }

    public static void handleFcmBundle(Bundle extras) {
        NotificationUtils.handleFCMBundle(extras);
    }

    public static void showConfirmDialog(String message, MsgDialog.OnConfirmClickListener listener) {
        LoginManager.errorDialog.showMessageWithConfirm(message, listener);
    }

    /**
     * Acts only when the intent carries "loginState". The flag switches on the new layout and
     * turns the news feed off. isLoggedIn, getServerUrl and getUrl later branch on this same
     * useNewLayout value.
     */
    public static void applyLoginState(Intent ndata) {
        if (ndata != null && ndata.hasExtra("loginState")) {
            AppHelper.useNewLayout = ndata.getBooleanExtra("loginState", false);
            AppHelper.hasNewsFeed = !AppHelper.useNewLayout;
        }
    }

    public static void showSimpleDialog() {
        // Replaces any earlier progress dialog with a new type-0 dialog bound to the current
        // activity; dismissDialog and dismissAllDialogs close it.
        LoginManager.progressDialog = new MsgDialog(AppHelper.currentActivity, 0);
        LoginManager.progressDialog.show();
    }

    /** Hides the soft keyboard of the current activity's focused view. */
    public static void hideKeyboard() {
        Activity activity = AppHelper.currentActivity;
        // Returns quietly when no activity is set or no view has focus, because the window token
        // comes from the focused view.
        if (activity == null || activity.getCurrentFocus() == null) return;
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static void handleNotificationMessage(Context context, Bundle extras) {
        NotificationUtils.handleMessage(context, extras);
    }

    /**
     * Runs only when a refresh is flagged and a menu controller is registered. unload then init
     * rebuilds the page, and the flags are cleared only after that. A refresh flagged while no
     * controller exists therefore stays pending for a later call.
     */
    public static void refreshCurrentPage() {
        if (DisplayState.refreshPending) {
            if (AppHelper.getMenuController() != null) {
                AppHelper.getMenuController().unload();
                AppHelper.getMenuController().init(AppHelper.currentActivity);
                DisplayState.refreshPending = false;
                DisplayState.dialogsDismissed = false;
            }
        }
    }

    /**
     * Tries each handler in turn and stops at the first that takes the press: the open navigation
     * menu, the refresh fragment, the root fragment, then the new layout, which re-inits the menu
     * controller. In the old layout the menu controller is loaded instead. Every path returns
     * true, so the activity's default back handling never runs.
     */
    public static boolean handleBackPress() {
        // send analytic tag "Back_device" if pressed.
        AppHelper.sendAnalyticsEvent("Back", "Back_device");
        if (MenuNavigation.isShowing()) {
            MenuNavigation.dismissNavigation();
            return true;
        } else if (AppHelper.getRefreshFragment() != null && AppHelper.getRefreshFragment().onBackPressed()) {
            return true;
        } else if (AppHelper.getRootFragment() != null && AppHelper.getRootFragment().onBackPressed()) {
            return true;
        } else if (AppHelper.useNewLayout) {
            if (AppHelper.getMenuController() != null) {
                AppHelper.getMenuController().init(AppHelper.currentActivity);
            }
            return true;
        }

        if (AppHelper.getMenuController() != null) {
            AppHelper.getMenuController().load();
        }

        return true;
    }

    public static void dismissPopupDelayed(Activity activity) {
        // Acts only while the guide popup and the navigation menu are both showing. The popup is
        // closed and guide popup 4 is shown again 500 ms later through the decor view's message
        // queue.
        if (GuideManager.popup != null && GuideManager.popup.isShowing() && MenuNavigation.isShowing()) {
            GuideManager.popup.dismiss();
            activity.getWindow().getDecorView().postDelayed(new Runnable() {

                @Override
                public void run() {
                    GuideManager.showPopup(4);
                }
            }, 500);

        }
    }

    /**
     * Creates and stores the listener, shows a toast if the device can't detect orientation, and
     * leaves the listener disabled until some caller enables it.
     */
    public static void startOrientationDetection(Activity activity) {
        AppHelper.setOrientationListener(new OrientationListener(activity));
        if (!AppHelper.getOrientationListener().canDetectOrientation())
            AppHelper.showToast("Can't Detect Orientation!", false);

        AppHelper.getOrientationListener().disable();
    }

    public static void setRefreshFragment(RefreshContentFragment refreshFragment) {
        AppHelper.dataProvider.showDetailFragment(refreshFragment);
    }

    public static void reloadContent() {
        AppHelper.dataProvider.closeDetailView();
    }

    public static void showMessageWithFlag(int flag, String info, boolean flex) {
        AppHelper.showSecondaryContent(flag, info, flex);
    }

    public static void updateState(boolean isExpand) {
        AppHelper.showSecondaryFragment(isExpand);
    }

    public static void unregisterAllAlerts(String token) {
        NotificationUtils.unRigistAll(token);
    }

    /**
     * Returns true only when a MarketFragment is current, after showing its web container; false
     * tells the caller that nothing was handled here.
     */
    public static boolean closeOverlay() {
        if (MarketFragment.current != null) {
            MarketFragment.current.showWebContainer();
            return true;
        }
        return false;
    }

    /**
     * Forwards to PushSettingsApi.disableMessageTypes with the token, total and types.
     * sendRequestNoParams is the matching call to enableMessageTypes, without a total.
     */
    public static void sendRequest(RequestListener reqListener, String token, String total, String... messageType) {
        PushSettingsApi.disableMessageTypes(reqListener, token, total, messageType);
    }

    /**
     * Stores the application context and resources that later helpers read, then detects the
     * region, registers the lifecycle listener and loads the language setting from that context.
     */
    public static void initApp(Context mContext, Lifecycle2 lifecycle2, String s) {
        AppHelper.appContext = mContext;
        AppHelper.appResources = mContext.getResources();
        AppHelper.detectRegion();
        AppHelper.setDataListener(lifecycle2);
        SettingHelper.initLan(AppHelper.appContext);
    }

    /**
     * Stores the credentials in LoginManager; getDialogMessage and getDialogContent read them
     * back.
     */
    public static void setCurrentTitle(String loginId, String loginPassword) {
        LoginManager.setLoginCredentials(loginId, loginPassword);
    }

    public static void initActivity(Activity activity) {
        StartupManager.calculateDeviceParams(activity);
    }

    /**
     * On a background thread, encrypts the app's package name with CryptoUtils.encryptDesEde and
     * compares the result with CryptoUtils.getDefaultKey(). On a match it sets the landscape flag
     * and starts StartupManager. Otherwise it starts clz with the package name in the "package"
     * extra and finishes this activity. If encryption throws, result stays null, equals returns
     * false and the else branch runs.
     */
    public static void checkPackageAndLaunch(final FragmentActivity activity, final Class clz) {
        new Thread() {
            @Override
            public void run() {
                String packageName = activity.getApplicationContext().getPackageName();
                String result = null;
                try {
                    result = CryptoUtils.encryptDesEde(packageName, "<LIBRARY_KEY>");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (CryptoUtils.getDefaultKey().equals(result)) {
                    AppHelper.updateLandscapeFlag(activity);
                    StartupManager.init(activity, activity.getApplicationContext());
                } else {
                    Intent intent = new Intent(activity, clz);
                    intent.putExtra("package", packageName);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        }.start();
    }

    public static boolean isDemoMode() {
        return AppHelper.isEditMode;
    }

    /**
     * Reports the same useNewLayout flag that applyLoginState sets.
     */
    public static boolean isLoggedIn() {
        return AppHelper.useNewLayout;
    }

    /**
     * Returns LoginManager.companyBlocked as stored; no network check happens here.
     */
    public static boolean isNetworkAvailable() {
        return LoginManager.companyBlocked;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setPageIndex(int pendingPage) {
        AppHelper.navigateToPage(pendingPage);
        AppHelper.handlePendingAction();
    }

    public static void showDialogWithTitle(String title, String vipLevel, String message) {
        LoginManager.loginQuoteServer(title, vipLevel, message);
    }

    public static void dismissAllDialogs() {
        // The null and isShowing checks let this run when the dialogs were never created or are
        // already closed. It then marks dialogs as dismissed, a flag that refreshCurrentPage
        // resets after it rebuilds the page.
        if (null != LoginManager.progressDialog && LoginManager.progressDialog.isShowing()) {
            LoginManager.progressDialog.dismiss();
        }
        if (null != LoginManager.errorDialog && LoginManager.errorDialog.isShowing()) {
            LoginManager.errorDialog.dismiss();
        }
        if (!DisplayState.dialogsDismissed)
            DisplayState.dialogsDismissed = true;
    }

    public static void handleSpeechResult(int requestCode, int resultCode, Intent data) {
        //Voice
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            // Acts only once for each voice search, because voiceSearchEnabled is cleared first.
            // Every recognized phrase is shown as a toast, but only the first one is used.
            if (StockSearchPopup.voiceSearchEnabled) {
                StockSearchPopup.voiceSearchEnabled = false;
                List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                for (String v : results) {
                    AppHelper.showToast(v);
                }
                // Spaces are removed. A number of up to five digits is kept in its parsed form: "0
                // 7 0 0" becomes "0700", and then "700". A longer number, or text that is not a
                // number, goes to the catch block.
                String s = results.get(0).replaceAll("[ ]", "");

                try {
                    s = String.valueOf(Integer.parseInt(s));
                    if (s.length() > 5) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    // Non-empty text is looked up through mapToKeyColumn, then mapFromName, then
                    // mapFromAltName, and the first non-empty result is used. If all three fail, a
                    // no-result toast is shown and s becomes empty. A six-digit input such as
                    // "123456" is thrown here on purpose so that it gets this lookup.
                    if (s != null && !s.equals("")) {
                        String temp = AppHelper.mapToKeyColumn(s);
                        if (temp == null || temp.equals("")) {
                            temp = AppHelper.mapFromName(s);
                            if (temp == null || temp.equals("")) {
                                temp = AppHelper.mapFromAltName(s);
                                if (temp == null || temp.equals("")) {
                                    CustomToast.makeText(AppHelper.appContext, AppHelper.getString2(StringIds.voiceNoResult), 1L).show();
                                    s = "";
                                } else {
                                    s = temp;
                                }
                            } else {
                                s = temp;
                            }
                        } else {
                            s = temp;
                        }
                    } else {
                        s = "";
                    }
                }

                // The keypad closes unless its filter is expanded, and a code is passed to the
                // primary fragment only when one was found.
                if (AppHelper.primaryFragment.keyboard != null && !AppHelper.primaryFragment.keyboard.isFilterExpanded()) AppHelper.primaryFragment.keyboard.dismiss();
                if (!s.equals("")) AppHelper.primaryFragment.onCodeSelected(s);

            }
        }
    }

    public static void refreshDataAsync(Activity activity) {
        // initialLoad runs on a new thread while onHide runs at once on the caller's thread, so
        // onHide does not wait for the load to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StartupManager.initialLoad();
            }
        }).start();
        AppHelper.getRefreshHandler().onHide();
    }

    public static void putCache(String key, String value) {
        AppHelper.extraParams.put(key, value);
    }

    public static void sendRequestNoParams(RequestListener reqListener, String token, String... messageType) {
        PushSettingsApi.enableMessageTypes(reqListener, token, messageType);
    }

    public static void registerAlert(String info) {
        NotificationUtils.registerAlert4Server(info);
    }

    /**
     * Passes the flag to AdBannerHelper.loadInterstitialAd.
     */
    public static void setAutoRefresh(boolean autoRefresh) {
        AdBannerHelper.loadInterstitialAd(autoRefresh);
    }

    public static void resetQuote() {
        LoginManager.verifyCompany();
    }

    public static void showDialogWithButtons(final String accountId, final String title, boolean isSuccess, final boolean showdAlert, final boolean savePass) {
        LoginManager.saveLoginInfo(accountId, title, isSuccess, showdAlert, savePass);
    }

    public static void initSettings(Activity activity) {
        // default up/down colour by market flag, only when none is saved yet
        if ("N".equals(AppHelper.getMarketFlag())) {
            if (!SettingHelper.prefs.contains("upDownColor")) {
                SettingHelper.saveUpDownColor(0);
            }
        } else if ("Y".equals(AppHelper.getMarketFlag())) {
            if (!SettingHelper.prefs.contains("upDownColor")) {
                SettingHelper.saveUpDownColor(1);
            }
        }
        // After the colour default, which only "N" (0) or "Y" (1) sets, startup flags are reset to
        // 0, the StartupManager position callback is cleared and Google Play availability is
        // checked.
        StartupManager.setInitFlags(0);
        MainHelper.setCallback(null);
        AppFacade.isGooglePlayAvailable(activity);
    }

    public static void setQuoteCode(String code) {
        AppHelper.quoteCode = code;
    }

    /**
     * Only cancels LoginManager's renew timer.
     */
    public static void closeDialogs() {
        LoginManager.cancelRenewTimer();
    }

    public static void setCurrentActivity(FragmentActivity activity) {
        AppHelper.currentActivity = activity;
    }

    /**
     * Clears all cached data, pops the top back-stack entry at once, and removes and forgets the
     * tracked content fragment before placing the new fragment in resId. commitNow applies the
     * swap synchronously, so the new fragment is attached when this returns. The transaction
     * itself is not added to the back stack.
     */
    public static void replaceFragment(FragmentActivity activity, int resId, Fragment fragment) {
        DataStoreHolder.clearAll();
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.popBackStackImmediate();
        FragmentTransaction ft = fm.beginTransaction();
        if (AppHelper.getContentFragment() != null) {
            ft.remove(AppHelper.getContentFragment());
            AppHelper.setContentFragment(null);
        }
        ft.replace(resId, fragment);
        ft.commitNow();
    }

    public static void setCurrentPageName(String info) {
        AppHelper.referrerParam = info;
    }

    /**
     * Returns whether input is a valid stock code, not a parse of the text as a boolean.
     */
    public static Boolean toBoolean(String input) {
        return StockDisplayUtil.isValidStockCode(input);
    }

    public static void setPageTitle(String arguments) {
        AppHelper.dataProvider.setTitleText(arguments);
    }

    /**
     * Closes only the progress dialog; the error dialog stays, unlike in dismissAllDialogs.
     */
    public static void dismissDialog() {
        if (null != LoginManager.progressDialog && LoginManager.progressDialog.isShowing()) {
            LoginManager.progressDialog.dismiss();
        }
    }

    public static void setCurrentExchange(String exchange) {
        AppHelper.webTarget = exchange;
    }

    /**
     * Encrypts with AES and returns hex text. On any failure it prints the stack trace and returns
     * an empty string.
     */
    public static String processString(String request) {
        try {
            return AesCipher.INSTANCE.encryptToHex(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setTabPage(String trackingId) {
        AppHelper.setTrackingId(trackingId);
    }

    public static String getQuoteCode() {
        return AppHelper.quoteCode;
    }

    public static void logEvent(String screenName, String eventName) {
        AppHelper.sendAnalyticsEvent(screenName, eventName);
    }

    public static ArrayList<String> getCodeList() {
        return AppHelper.historyList;
    }

    public static void logScreen(String screenName) {
        AppHelper.sendScreenView(screenName);
    }

    public static BaseFragment getBaseFragment() {
        return AppHelper.primaryFragment;
    }

    public static void setCallback(PositionListener callback) {
        StartupManager.setCallback(callback);
    }

    /**
     * Parses AppHelper.webTarget, which setCurrentExchange sets, as url-encoded key/value pairs
     * and turns its "exRates" entry into a JSONArray. Returns null when that entry is absent or is
     * not a valid JSON array.
     */
    public static JSONArray getExRates() {
        JSONArray parsedJson = null;
        HashMap<String, String> map = JsonMapParser.parseUrlEncodedJson(AppHelper.webTarget);
        try {
            if (map.get("exRates") != null) parsedJson = new JSONArray(map.get("exRates"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parsedJson;
    }

    public static void setConnected(Boolean s) {
        AppHelper.isTesting = s;
    }

    public static String getPushToken() {
        return NotificationUtils.getGcm_pid();
    }

    public static void setRefreshEnabled(boolean loading) {
        AppHelper.setLoading(loading);
    }

    public static ArrayList<String> getWatchlist() {
        return WatchlistManager.getWatchHistory();
    }

    /**
     * Writes the AppHelper.isEditMode flag that isDemoMode reads.
     */
    public static void setDemoMode(Boolean mode) {
        AppHelper.isEditMode = mode;
    }

    public static List<String> getWatchlistByType(int key) {
        return WatchlistManager.getPortfolioCodes(key);
    }

    public static void setMainActivity(FragmentActivity activity) {
        AppHelper.rootActivity = activity;
    }

    public static QuoteRecord getStockInfo(String info) {
        return AppHelper.getStockRecord(info);
    }

    public static void setOnQuoteListener(FragmentHost listener) {
        AppHelper.setNavigator(listener);
    }

    public static String getRegId() {
        return NotificationUtils.regId;
    }

    /**
     * Only creates the type-1 dialog for the current activity without showing it;
     * showMessageDialog and showConfirmDialog need it to exist.
     */
    public static void showErrorDialog() {
        LoginManager.errorDialog = new MsgDialog(AppHelper.currentActivity, 1);
    }

    public static String getLastMessage() {
        return LoginManager.loginServer;
    }

    public static void setOnPageListener(ActivityCallback eventListener) {
        AppHelper.setQuoteStore(eventListener);
    }

    public static void loadWatchlist(String watchId, int status, OnRequestResultListener deleted) {
        WatchlistManager.loadPortfolio(watchId, status, deleted);
    }

    public static void setOnChangeListener(FragmentNavigator listener) {
        AppHelper.setFragmentNavigator(listener);
    }

    /**
     * Picks the alternate token in the new layout and the normal token otherwise; getUrl picks
     * between user ids the same way.
     */
    public static String getServerUrl() {
        return AppHelper.useNewLayout ? AppHelper.getAltToken() : AppHelper.getNormalToken();
    }

    public static void setOnCallback(ProgressCallback listener) {
        AppHelper.setRefreshHandler(listener);
    }

    /**
     * Returns the list page size that setQuoteType stores.
     */
    public static int getMode() {
        return AppHelper.listPageSize;
    }

    public static void setLastMessage(String loginServer) {
        LoginManager.loginServer = loginServer;
    }

    public static String getUrl() {
        return AppHelper.useNewLayout ? AppHelper.altUserId : AppHelper.getGuestUserId();
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static String getAccountId() {
        return AppHelper.currentMenuId;
    }

    /**
     * A mode of 10 given before settings are initialized is stored as 20. Any other mode, and any
     * mode once settings exist, is stored as given.
     */
    public static void setQuoteType(int mode) {
        if (SettingHelper.isInitialized() || mode != 10) {
            AppHelper.setListPageSize(mode);
        } else {//默认20显示
            AppHelper.setListPageSize(20);
        }
    }


    public static MutableLiveData<String> getLiveTitle() {
        return AppHelper.getMenuLiveData();
    }

    /**
     * The tag becomes Welcome_sc, Welcome_en or Welcome_tc. SC is checked first, then ENG, and
     * every other language falls to tc.
     */
    public static void logWelcomeEvent() {
        AppHelper.sendAnalyticsEvent("Launcher", "Welcome_" + (SettingHelper.checkLan(SettingHelper.SC) ? "sc"
                : (SettingHelper.checkLan(SettingHelper.ENG) ? "en" : "tc")));
    }

    public static String getCountry() {
        return AppHelper.defaultSuffix;
    }

    public static void setOnRefresh(Loader listener) {
        AppHelper.setMenuController(listener);
    }

    public static String getDialogMessage() {
        return LoginManager.getLoginId();
    }

    /**
     * Stores the pending menu index that getPosition returns.
     */
    public static void setPosition(int returnPosition) {
        AppHelper.pendingMenuIndex = returnPosition;
    }

    public static String getDialogContent() {
        return LoginManager.getLoginPassword();
    }

    public static void setOnDismissListener(DialogHost dismissListener) {
        LoginManager.loginCallback = dismissListener;
    }

    public static int getPosition() {
        return AppHelper.pendingMenuIndex;
    }

    /**
     * Re-inits the menu only when auto-login is on, the session is valid and a menu controller is
     * registered; otherwise nothing happens.
     */
    public static void refreshIfReady() {
        if (LoginManager.isAutoLogin() && LoginManager.sessionValid) {
            if (AppHelper.getMenuController() != null) {
                AppHelper.getMenuController().init(AppHelper.currentActivity);
            }
        }
    }

    /** The trade accounts of the logged-in client, filled from the trading socket's accountInfo (TradeConnection); the trade tab reads them as getCodeList. */
    private static final List<String> accountIds = AppHelper.historyList;

    /**
     * Returns the list that AppHelper.historyList referred to when MainHelper was initialized.
     * While that field is not reassigned, it is the same list that getCodeList returns, so a
     * change made through either one shows in both.
     */
    public static List<String> getAccountIds() {
        return accountIds;
    }

    /** Keeps the last exRate message (JSON) of the trading socket. */
    public static void saveExRates(String json) {
        // Stores the JSON under the "exRates" key in AppHelper.extraParams, replacing any earlier
        // value.
        putCache("exRates", json);
    }
}
