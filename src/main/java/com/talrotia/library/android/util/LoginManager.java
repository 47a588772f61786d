/*
 * Runs the login sequence and keeps its session state in static fields that the listeners and
 * threads in this package read and write directly. login() checks the input and sends the
 * credentials; LoginValidationListener, TokenResponseListener and ModuleLoadThread then fetch and
 * bind a session. loginQuoteServer runs a second login whose productid codes pass through
 * applyProductId into AppStateFlags.status and modeState, and those two values choose the core
 * start-up and whether a session request follows. The loginStepsDone pair records finished steps,
 * and checkLoginCompletion turns it into a call to logoutAndClear. A failed quote login goes to
 * loginFallback.
 */
package com.talrotia.library.android.util;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.callback.DialogHost;
import app.core3.UsCoreHelper;
import app.log.AppFacade;
import app.log.JsonMapParser;
import app.log.Logger;
import app.marketdata.CoreManager;
import app.resources.StringIds;
import app.store.DataStoreHolder;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.MsgDialog;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.mq.watchlist.WatchlistManager;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import market.MarketType;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every caller shares one login state; nothing here guards that
 * state against concurrent threads except the two synchronized methods.
 */
public class LoginManager {

    /**
     * Host UI that the login flow drives through show, dismiss, setPageIndex, setTitle, refresh
     * and onConfirm; it is never assigned in this class and most paths use it without a null
     * check, so it must be set before login or loginQuoteServer runs.
     */
    public static DialogHost loginCallback;

    /**
     * Cached by getAppVersion after the first lookup that returns a non-blank name.
     */
    private static String appVersion = null;

    //Session & User Variables
    private static int sessionTimeout = 15;
    /**
     * First half of a "prefix:suffix" session answer, split at the first colon by the
     * quote-session path here and by ModuleLoadThread.
     */
    static String sessionPrefix;
    /**
     * Everything after the first colon of the session answer, so it may itself contain further
     * colons.
     */
    static String sessionSuffix;
    /**
     * Filled from preferences by loadSavedLogin and overwritten by saveLoginInfo and
     * setLoginCredentials.
     */
    private static String loginId;
    private static String loginPassword;
    private static boolean autoLogin;
    /**
     * Taken from the "timestamp" key of the quote-server answer when status is 0 or 1, sent with
     * the real-time user-count request, and emptied by loginFallback.
     */
    private static String sessionId;

    /**
     * Region host that changeServerRegion swaps into URLs and that the session request sends as
     * "region".
     */
    public static String loginServer;
    /**
     * Set to false at the start of each quote-login answer and raised again only by code 7100 in
     * applyProductId or by item 7101 in LoginValidationListener.
     */
    static boolean quoteEnabled;
    static boolean secondaryQuoteEnabled;
    /**
     * Private and set only by code 7081 in applyProductId; nothing in this class clears it again.
     */
    private static boolean forceLogout;

    /**
     * Replaced by a new dialog on every login() call, after any dialog still showing has been
     * dismissed.
     */
    public static MsgDialog progressDialog;
    /**
     * Created in login() on the current activity, so paths that show errors rely on login() having
     * run at least once.
     */
    public static MsgDialog errorDialog;

    /**
     * User id given to loginQuoteServer; getUserId and the renew request read it.
     */
    private static String renewUserId = "";

    public static boolean sessionValid;

    /**
     * Set once a quote-login answer arrives and cleared by loginFallback; renewQuoteServer sends
     * nothing while it is false.
     */
    public static boolean quoteServerLoggedIn;
    public static boolean quoteRunning;
    public static boolean quoteStarted;
    private static Timer renewTimer;
    private static TimerTask renewTask;

    /**
     * verifyCompany clears both flags before its request; companyVerified becomes true on any
     * answer, and companyBlocked only when the blocking dialog is shown.
     */
    public static boolean companyVerified;
    public static boolean companyBlocked;

    // completion flags of the two login steps
    public static boolean loginStepsDone[] = new boolean[2];

    /**
     * Asks the server for real-time user-count settings on its own thread, sending sessionId,
     * userId, the company code and level 3 or 2 depending on the resource flag. No error listener
     * is passed, so a failed request leaves the menu id and suffix unchanged.
     */
    private static void initRtUserCount() {
        new Thread() {
            @Override
            public void run() {
                RequestCommand.requestStringWithBody(new Response.Listener<List<String>>() {
                    @Override
                    public void onResponse(List<String> response) {
                        // Turns the raw answer lines into a key map; only the "quotecount" and
                        // "snapshot" keys are used.
                        HashMap<String, Object> map = StockDisplayUtil.buildQuoteMap(response);
                        if (map.containsKey("quotecount")) {
                            // The quote count is stored as the current menu id.
                            AppHelper.setCurrentMenuId((String) map.get("quotecount"));
                        }
                        if (map.containsKey("snapshot")) {
                            String suffix = ((String) map.get("snapshot"));
                            // Keeps only the upper-cased first letter, so "rt" becomes "R"; a null
                            // or empty value falls back to "D".
                            AppHelper.defaultSuffix = suffix != null && suffix.length() > 0 ?
                                    suffix.substring(0, 1).toUpperCase() : "D";
                        }
                        Logger.debug("jsmith", "initRTUserCount：" + AppHelper.currentMenuId);
                    }
                }, null,
                        AppHelper.getString(StringIds.rtUserCountUrl),
                        "sessionId=" + sessionId + "&code=0&userId=" + AppHelper.userId +
                                "&company=" + AppHelper.getString(StringIds.companyCode, AppHelper.navigationParam) +
                                "&level=" + (AppFacade.isResourceFlagEnabled() ? "3" : "2"));
            }
        }.start();
    }

    /**
     * Shows the personalization message, then attempts a renew; after loginFallback the renew
     * sends nothing, because quoteServerLoggedIn has just been cleared.
     */
    public static void afterLogin(String isPersonalized) {
        AppHelper.fragmentNavigator.showMessage(isPersonalized);
        renewQuoteServer();
    }


    /**
     * Reads the saved credentials from the "userInfo" preferences of the current activity, using
     * an empty id and password, no auto-login and the default host when a key is absent. If no
     * preferences object is returned, the fields keep their earlier values.
     */
    static void loadSavedLogin() {
        SharedPreferences sharedPreferences = AppHelper.currentActivity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            loginId = sharedPreferences.getString("loginId", "");
            loginPassword = sharedPreferences.getString("loginPassword", "");
            autoLogin = sharedPreferences.getBoolean("autoLogin", false);
            loginServer = sharedPreferences.getString("loginServer", "trade.brokerage.example");
            // A stored "HK" is replaced by the default host, so later URL rewriting always gets a
            // host name.
            if ("HK".equals(loginServer)) {
                loginServer = "trade.brokerage.example";
            }
        }
    }

    public static boolean isAutoLogin() {
        return autoLogin;
    }

    public static boolean isSecondaryQuoteEnabled() {
        return secondaryQuoteEnabled;
    }

    public static boolean isQuoteEnabled() {
        return quoteEnabled;
    }

    public static boolean isForceLogout() {
        return forceLogout;
    }

    /**
     * Final step once checkLoginCompletion decides login is done: it reloads the startup data
     * store, resets stores and fragments through logoutCleanup, closes the login UI and the
     * progress dialog, and empties both portfolio maps. A failed reload is only printed and the
     * cleanup still runs.
     */
    private static void logoutAndClear() {
        try {
            StartupManager.loadAndApply(StartupManager.getDataStore());
        } catch (Exception e) {
            e.printStackTrace();
        }
        loginCallback.show(AppHelper.appContext);
        logoutCleanup();
        loginCallback.dismiss();
        progressDialog.dismiss();

        if (CoreManager.getInstance().getCore().isActive()) {
            progressDialog.dismiss();
        }
        WatchlistManager.getPortfolioDataMap().clear();
        WatchlistManager.getPortfolioCodeMap().clear();
    }

    /**
     * Second login against the quote server. On an answer it records the ids and token, resets the
     * state flags, applies every productid code, starts the core chosen by modeState, and then
     * either finishes (status 0 or 1) or requests a session (any other status). A missing
     * productid or a failed request ends in loginFallback.
     */
    public static void loginQuoteServer(String contentParam, final String renewUID, final String isPersonalized) {
        renewUserId = renewUID;
        // A fresh array rather than cleared slots, so checkLoginCompletion sees no step from an
        // earlier attempt as done.
        loginStepsDone = new boolean[]{false, false};
        Logger.debug("UMS_LOG", "request loginQuoteServer");
        loginCallback.setTitle("loginQuoteServer", contentParam);
        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                quoteServerLoggedIn = true;
                // the response carries the session token, so only its arrival is logged
                Logger.debug("UMS_LOG", "result loginQuoteServer received");
                loginCallback.setTitle("loginQuoteServer", result);
                HashMap<String, String> map = JsonMapParser.parseFirstJsonObject(result);

                // Built from the company code and the renew id, for example code "ABC" with id
                // "42" gives "ABC_42", before the answer's own user id is read.
                AppHelper.altUserId = AppHelper.getString(StringIds.companyCode, AppHelper.navigationParam) + "_" + renewUID;
                if (map.containsKey("userid")) {
                    AppHelper.userId = map.get("userid");
                }
                if (map.containsKey("token")) {
                    AppHelper.altToken = map.get("token");
                }

                // Resets every flag before the codes are applied, so only this answer's codes
                // decide them; status 0 and modeState -1 are the floors that applyProductId raises
                // from.
                AppStateFlags.status = 0;
                AppStateFlags.panelMode = 0;
                AppStateFlags.sessionMode = 0;
                AppStateFlags.modeState = -1;
                quoteEnabled = false;
                secondaryQuoteEnabled = false;
                // Without a non-empty productid the else branch treats the quote login as failed
                // and falls back.
                if (map.containsKey("productid") && !TextUtils.isEmpty(map.get("productid"))) {
                    String productid_json = map.get("productid");
                    try {
                        JsonObject jsonObject;
                        JsonArray jsonArray;

                        // Lenient parsing accepts productid text that is not strict JSON; only a
                        // top-level array is read, and any other shape leaves the flags at their
                        // reset values.
                        Gson gson = new GsonBuilder().setLenient().create();
                        JsonElement jsonElement = gson.fromJson
                                (productid_json, JsonElement.class);

                        if (jsonElement instanceof JsonArray) {
                            Log.d("productid", jsonElement.toString());
                            jsonArray = jsonElement.getAsJsonArray();

                            // Each element must be an object, and its "module" value may be a
                            // single code or an array of codes; a non-object element throws and
                            // ends the loop.
                            for (JsonElement e : jsonArray) {
                                jsonObject = e.getAsJsonObject();
                                if (jsonObject.has("module")) {
                                    jsonElement = jsonObject.get("module");
                                    if (jsonElement instanceof JsonArray) {
                                        for (JsonElement je : jsonElement.getAsJsonArray()) {
                                            applyProductId(je.getAsString());
                                        }
                                    } else {
                                        applyProductId(jsonElement.getAsString());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure is only printed, so codes applied before it stay in
                        // effect and the flow below still runs.
                        e.printStackTrace();
                    }

                    // A missing token becomes an empty string for the core start-up and the
                    // session request.
                    final String token = map.get("token") == null ? "" : map.get("token");
                    // modeState 0 or 1 starts the core through initDlss, 2 through initStreaming,
                    // and -1 (no mode code seen) starts nothing.
                    int mode = AppStateFlags.modeState;
                    if (mode == 0) {
                        UsCoreHelper.initDlss(AppHelper.altUserId, token);
                    } else if (mode == 1) {
                        UsCoreHelper.initDlss(AppHelper.altUserId, token);
                    } else if (mode == 2) {
                        UsCoreHelper.initStreaming(AppHelper.altUserId, token);
                    }

                    // Statuses 0 and 1 finish here and differ only in that 1 also fetches the
                    // real-time user count and 0 closes the progress dialog itself; status 3
                    // (codes 7081 or 7093) goes on to the session request.
                    int status = AppStateFlags.status;
                    if (status == 1) {
                        // offlineMode becomes 1 when the user has not been notified, otherwise 0.
                        AppStateFlags.offlineMode = !AppStateFlags.isNotified() ? 1 : 0;
                        sessionId = map.get("timestamp");
                        initRtUserCount();
                        loginCallback.show(AppHelper.appContext);
                        // With both step flags still false from the reset above, this check does
                        // nothing until a step flag is set.
                        if (AppStateFlags.modeState == 2) {
                            checkLoginCompletion();
                        } else {
                            // Cleanup runs on a separate thread, and afterLogin below is called
                            // without waiting for it.
                            new Thread() {
                                @Override
                                public void run() {
                                    logoutCleanup();
                                    loginCallback.dismiss();
                                    progressDialog.dismiss();
                                }
                            }.start();
                        }


                        afterLogin(isPersonalized);
                    } else if (status == 0) {
                        AppStateFlags.offlineMode = !AppStateFlags.isNotified() ? 1 : 0;
                        sessionId = map.get("timestamp");
                        loginCallback.show(AppHelper.appContext);
                        if (AppStateFlags.modeState == 2) {
                            checkLoginCompletion();
                        } else {
                            new Thread() {
                                @Override
                                public void run() {
                                    logoutCleanup();
                                    loginCallback.dismiss();
                                    progressDialog.dismiss();
                                }
                            }.start();
                        }


                        progressDialog.dismiss();
                        afterLogin(isPersonalized);
                    } else {
                        //get session
                        final String params = "uid=" + AppHelper.altUserId + "&token=" + token;
                        // Requests the session for the alternate user id and token, and sets step
                        // 0 only when that session is bound and connected.
                        RequestCommand.send4StringCommon(new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                // Accepts only an answer under 100 characters that contains a
                                // colon; "abc:def" gives prefix "abc" and suffix "def".
                                if (result.length() < 100 && result.contains(":")) {
                                    // Binding and the connection check run off the calling thread,
                                    // so the error dialog has to be posted back to the main
                                    // looper.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            sessionPrefix = result.substring(0, result.indexOf(":"));
                                            sessionSuffix = result.substring(result.indexOf(":") + 1);
                                            AppHelper.altToken = token;
                                            RequestUtils.bindSession();  //bind session
                                            SettingHelper.saveUserUid();
                                            // If the link is still down after binding, it
                                            // reconnects, shows a server error and sends the user
                                            // back to page 1.
                                            if(!RequestUtils.isConnected()) {
                                                RequestUtils.reconnect();
                                                progressDialog.dismiss();
                                                new Handler(AppHelper.appContext.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        errorDialog.showMessage(AppHelper.getString(StringIds.serverErrorMessage));
                                                        loginCallback.setPageIndex(1);
                                                    }
                                                });
                                            } else {
                                                loginStepsDone[0] = true; //Treat session as the first step
                                                // With step 0 done this forces status 3 and cleans
                                                // up at once, unless modeState is 2, in which case
                                                // it also waits for step 1.
                                                checkLoginCompletion();
                                            }
                                        }
                                    }.start();
                                } else {
                                    // Any other answer shape counts as a server failure.
                                    progressDialog.dismiss();

                                    errorDialog.showMessage(AppHelper.getString(StringIds.serverErrorMessage));
                                    loginCallback.setPageIndex(1);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressDialog.dismiss();

                                // Only a Volley timeout gets the timeout text; every other failure
                                // shows the generic server error.
                                if (error instanceof TimeoutError) {
                                    errorDialog.showMessage(AppHelper.getString(StringIds.timeoutMessage));
                                } else {
                                    errorDialog.showMessage(AppHelper.getString(StringIds.serverErrorMessage));
                                }
                                loginCallback.setPageIndex(1);
                            }
                        }, AppHelper.getString(StringIds.quoteSessionUrl), params);
                    }
                } else {
                    // No productid in the answer, so the fallback identity is used.
                    loginFallback(isPersonalized);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error may be null here, so the message is read only behind a null check; a
                // null error is not a TimeoutError and shows the server message.
                Logger.debug("UMS_LOG", "error loginQuoteServer =" + (error != null ? error.getMessage() : ""));
                loginCallback.setTitle("loginQuoteServer", error != null ? error.getMessage() : "");

                if (error instanceof TimeoutError) {
                    errorDialog.showMessage(AppHelper.getString(StringIds.timeoutMessage));
                } else {
                    errorDialog.showMessage(AppHelper.getString(StringIds.serverErrorMessage));
                }
                // The error dialog is shown first, then the app continues with the fallback
                // identity instead of stopping.
                loginFallback(isPersonalized);
            }

        }, AppHelper.getString(StringIds.loginQuoteServerUrl), contentParam);
    }

    /**
     * Sends the company code, the renew user id (empty if none), the current time in milliseconds
     * and sessionTimeout to the renew URL. It sends nothing unless the quote login succeeded, and
     * the answer or error is only logged.
     */
    public static void renewQuoteServer() {
        String contentParam = "Company=" + AppFacade.getFormattedString(StringIds.companyCode, AppHelper.navigationParam)
                + "&Userid=" + LoginManager.getUserId()
                + "&LOGIN_TIMESTAMP=" + System.currentTimeMillis()
                + "&sessionTimeout=" + sessionTimeout;
        if (quoteServerLoggedIn) {

            Logger.debug("UMS_LOG", "request renewQuoteServer");
            RequestCommand.send4StringCommon(new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    Logger.debug("UMS_LOG", "result renewQuoteServer = " + result);
                    Logger.debug("onResponse", "VerifySession: " + result);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.debug("UMS_LOG", "error renewQuoteServer =" + (error != null ? error.getMessage() : ""));
                }

            }, AppHelper.getString(StringIds.renewQuoteServerUrl), contentParam);
        }
    }


    /**
     * Asks the server about the company code and, unless the new layout is in use, reads the
     * answer as a flat JSON map. A status or mobile value of "T" in any case, for example
     * {"status":"t"}, shows a dialog that cannot be cancelled and whose button finishes the main
     * activity and ends the process. Errors are only logged and leave companyVerified false.
     */
    public static void verifyCompany() {
        companyVerified = false;
        companyBlocked = false;
        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                companyVerified = true;
                if (!AppHelper.useNewLayout) {
                    Logger.debug("/verifyCompany", "response = " + result);
                    // Invalid JSON gives an empty map, so no dialog is shown.
                    HashMap<String, String> map = parseJsonToMap(result);
                    if ((map.containsKey("status") && map.get("status").toUpperCase().equals("T")) || (map.containsKey("mobile") && map.get("mobile").toUpperCase().equals("T"))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AppFacade.getCurrentActivity());
                        builder.setTitle(AppFacade.getFormattedString(StringIds.companyDialogTitle)).setMessage(AppFacade.getFormattedString(StringIds.companyDialogMessage)).setCancelable(false).setPositiveButton(AppFacade.getFormattedString(StringIds.companyDialogButton), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (AppFacade.getMainActivity() != null) {
                                    AppFacade.getMainActivity().finish();
                                }
                                // The process ends right after the main activity is finished, so
                                // nothing after this button runs.
                                System.exit(0);
                            }
                        });
                        builder.create().show();
                        companyBlocked = true;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("/verifyCompany", "error = " + error.toString());
            }
        }, AppHelper.getString(StringIds.verifyCompanyUrl)
                + "?company="
                + AppHelper.getString(StringIds.companyCode, AppHelper.navigationParam), "");
    }

    /**
     * Stores the login choices in the "userInfo" preferences of the application context. When the
     * feature is disabled the id is always saved and the password only with storePassword.
     * Otherwise, with storePassword, the rememberMe flag decides whether the password is saved
     * with the id. Without storePassword the password entry is removed, because a null string
     * removes the key. The in-memory fields are updated whatever was written, and apply() writes
     * in the background.
     */
    public static void saveLoginInfo(String sUserId, String sPaswd, boolean storePassword, boolean autoLogin, boolean rememberMe) {
        SharedPreferences sharedPreferences = AppHelper.appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("loginServer", loginServer);
            if (AppHelper.isFeatureDisabled()) {
                editor.putString("loginId", sUserId);
            }

            if (storePassword) {
                if (AppHelper.isFeatureDisabled()) {
                    editor.putString("loginPassword", sPaswd);
                } else if (rememberMe) {
                    editor.putString("loginId", sUserId);
                    editor.putString("loginPassword", sPaswd);
                } else {
                    // With storePassword on but rememberMe off, only the id is written and any
                    // previously stored password entry stays as it was.
                    editor.putString("loginId", sUserId);
                }
            } else {
                editor.putString("loginPassword", null);
            }

            // The "rememberMe" key records storePassword, not the rememberMe argument.
            editor.putBoolean("rememberMe", storePassword);
            editor.putBoolean("autoLogin", autoLogin);
            LoginManager.autoLogin = autoLogin;
            LoginManager.loginId = sUserId;
            LoginManager.loginPassword = sPaswd;
            editor.apply();

        }
    }

    public static void setLoginCredentials(String id, String password) {
        loginId = id;
        loginPassword = password;
    }

    public static void setAutoLogin(boolean auto) {
        autoLogin = auto;
    }

    public static void setSessionTimeout(int sTimeout) {
        sessionTimeout = sTimeout;
    }

    public static void setSessionPrefix(String sPrefix) {
        sessionPrefix = sPrefix;
    }

    public static void setSessionSuffix(String sSuffix) {
        sessionSuffix = sSuffix;
    }

    /**
     * Parses one productid code and raises status or modeState according to it; text that is not a
     * number is logged and becomes 0, which matches no case.
     */
    private static void applyProductId(String text) {
        int productId = 0;
        try {
            productId = Integer.parseInt(text);
        } catch (Exception e) {
            Logger.error("AuthenticationUtils", e.getMessage());
        }
        // The rules only move values upward: status 3 (7081, 7093) is never lowered, 7092 gives 1
        // unless already 3, and 7091 gives 0 only below 1. So codes 7092 then 7091, or the other
        // way round, both end at status 1. modeState follows the same pattern with 11091, 11092
        // and 11093 giving 0, 1 and 2.
        switch (productId) {
            case 7081:
                // 7081 sets both forceLogout and status 3, so it also sends loginQuoteServer down
                // the session-request path.
                forceLogout = true;
                AppStateFlags.status = 3;
                break;
            case 7100:
                quoteEnabled = true;
                break;
            case 7150:
                secondaryQuoteEnabled = true;
                break;
            case 7091:
                if (!(AppStateFlags.status == 1 || AppStateFlags.status == 3)) {
                    AppStateFlags.status = 0;
                }
                break;
            case 7092:
                if (AppStateFlags.status != 3) {
                    AppStateFlags.status = 1;
                }
                break;
            case 7093:
                AppStateFlags.status = 3;
                break;

            case 11091:
                if (!(AppStateFlags.modeState == 1 || AppStateFlags.modeState == 2)) {
                    AppStateFlags.modeState = 0;
                }
                break;
            case 11092:
                if (AppStateFlags.modeState != 2) {
                    AppStateFlags.modeState = 1;
                }
                break;
            case 11093:
                AppStateFlags.modeState = 2;
                break;

        }
    }


    /***
     * Login/Password Entry Verification
     */
    public static void login(String user, String password) {
        // A new error dialog on the current activity every call, so errors show on whichever
        // activity is current now.
        errorDialog = new MsgDialog(AppHelper.currentActivity, 1);
        // The handler binds to the looper of the calling thread, so login must be called on a
        // thread that has one; ModuleLoadThread later posts its error UI through it.
        final Handler handler = new Handler();
        // An empty user returns to page 0 and an empty password to page 1, without sending
        // anything.
        if (TextUtils.isEmpty(user)) {
            errorDialog.showMessage(AppHelper.getString(StringIds.invalidLoginMessage));
            loginCallback.setPageIndex(0);
            return;
        } else if (TextUtils.isEmpty(password)) {
            errorDialog.showMessage(AppHelper.getString(StringIds.invalidLoginMessage));
            loginCallback.setPageIndex(1);
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new MsgDialog(AppHelper.currentActivity, 0);
        progressDialog.show();
        String url = AppHelper.getString(StringIds.loginUrl);
        // The user name and password are URL-encoded with the platform default charset, so "a b&c"
        // is sent as "a+b%26c".
        String param = "prodName=MQ&loginName=" +
                URLEncoder.encode(user)
                + "&password=" +
                URLEncoder.encode(password)
                + "&compCode=talrotia";

        Response.Listener<String> resultListener = new LoginValidationListener(handler);

        // A failed request shows the login error and returns to page 1; a successful answer
        // continues in LoginValidationListener.
        RequestCommand.send4StringCommon(resultListener, new RequestUtils.ErrorLogListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                errorDialog.showMessage(AppHelper.getString(StringIds.loginErrorMessage));
                loginCallback.setPageIndex(1);
            }
        }, url, param);

    }

    /**
     * Turns the quote login into a fixed fallback identity that uses the normal token, with an
     * empty user id and session id, then closes the login UI on a separate thread and continues as
     * after a normal login.
     */
    private static void loginFallback(String isPersonalized) {
        quoteServerLoggedIn = false;
        AppHelper.altUserId = "BMPuser";
        AppHelper.altToken = AppHelper.normalToken;
        AppHelper.userId = "";
        sessionId = "";
        AppStateFlags.refreshState();
        quoteEnabled = false;
        loginCallback.show(AppHelper.appContext);
        new Thread() {
            @Override
            public void run() {
                logoutCleanup();
                loginCallback.dismiss();
                progressDialog.dismiss();
            }

        }.start();
        afterLogin(isPersonalized);
    }

    /**
     * Cancels the task before the timer and nulls both, so a second call finds nothing to cancel.
     */
    public static void cancelRenewTimer() {
        if (renewTask != null) {
            renewTask.cancel();
            renewTask = null;
        }
        if (renewTimer != null) {
            renewTimer.cancel();
            renewTimer.purge();
            renewTimer = null;
        }
    }

    /**
     * Rewrites only URLs that contain one of the two known service hosts and not the chosen
     * loginServer, replacing the parsed host with loginServer while keeping path and query. String
     * replace changes every occurrence of the host text, not only the host part. A null
     * loginServer or a malformed URL returns the input unchanged.
     */
    public static String changeServerRegion(String oriUrl) {
        if (loginServer == null) return oriUrl;
        if (oriUrl.contains("trade.brokerage.example") || oriUrl.contains("ga.brokerage.example")) {
            if (!oriUrl.contains(loginServer)) {
                try {
                    URL url = new URL(oriUrl);
                    return oriUrl.replace(url.getHost(), loginServer);
                } catch (MalformedURLException e) {
                    Logger.error("AuthenticationUtils", "changeServerRegion -- No valid url.");
                }
            }
        }
        return oriUrl;
    }


    /**
     * Turns the two step flags into the final cleanup and does nothing in the new layout. For
     * example, if step 0 finishes first with modeState 2, status becomes 3 and it waits; when step
     * 1 is later marked and this runs again, both flags are true and logoutAndClear runs. If step
     * 1 finishes first, modeState becomes 2 and cleanup waits unless status is below 3.
     */
    public static void checkLoginCompletion() {
        if (AppHelper.useNewLayout) {
            return;
        }
        if (loginStepsDone != null) {
            if (loginStepsDone[0]) { // 0 finished
                AppStateFlags.status = 3;
                AppStateFlags.offlineMode = 3;
                if (AppStateFlags.modeState == 2) {
                    if (loginStepsDone[1]) {
                        logoutAndClear();
                    }
                } else  //first is good, not waiting for other else
                {
                    logoutAndClear();
                }
            } else if (loginStepsDone[1]) { //1 finished
                AppStateFlags.modeState = 2;
                if (AppStateFlags.status != 3) {
                    logoutAndClear();
                }
            }
        }
    }

    /**
     * Copies each top-level key of a JSON object as a string; a parse error is printed and
     * whatever was read so far, possibly nothing, is returned.
     */
    private static HashMap<String, String> parseJsonToMap(String jsonStr) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<?> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static String getSessionId() {
        return sessionId;
    }

    @NonNull
    public static String getUserId() {
        // Never returns null: a null or empty renew id gives an empty string.
        return TextUtils.isEmpty(renewUserId) ? "" : renewUserId;
    }

    public static int getSessionTimeout() {
        return sessionTimeout;
    }

    public static String getSessionPrefix() {
        return sessionPrefix;
    }

    public static String getSessionSuffix() {
        return sessionSuffix;
    }

    public static String getLoginId() {
        return loginId;
    }

    public static String getLoginPassword() {
        return loginPassword;
    }

    /**
     * Looks the version name up once and caches it; if the package cannot be found, a fixed
     * fallback string is cached instead.
     */
    public static String getAppVersion() {
        if (StringUtil.isBlankOrNull(appVersion)) {
            try {
                PackageInfo packageInfo = AppHelper.appContext.getPackageManager()
                        .getPackageInfo(AppHelper.appContext.getPackageName(),
                                0);
                appVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "3.0.1";
            }
        }
        return appVersion;
    }


    /**
     * Synchronized on the class, so the cleanup threads started by the login paths run it one at a
     * time. When status is 3 it also updates the notification id and stops the startup timer
     * before clearing stores, fragments and preferences.
     */
    synchronized static void logoutCleanup() {
        if (AppStateFlags.isStatusThree()) {
            NotificationUtils.updatePid();
            StartupManager.cancelTimer();
        }
        DataStoreHolder.clearAll();
        AppHelper.setContentFragment(null);
        AppHelper.setFragmentSwapped(false);
        PrefsUtil.reset(AppHelper.appContext);

        if (loginCallback != null) {
            loginCallback.refresh();
        }
    }

    /**
     * Resets the menu and selected code, then does the real teardown on a background thread. The
     * synchronized lock therefore covers only the start of that thread, not the teardown. The
     * teardown stops the core according to the mode, clears flags and stores, asks for a new
     * token, restarts the startup timer and finally calls onConfirm.
     */
    public synchronized static void logout() {
        if (!AppHelper.isFeatureDisabled()) {
            AppHelper.setCurrentMenuId("0");
            StockDisplayUtil.getDataHolder().setCode(null);
        }
        new Thread() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        // Reconnecting gets its own thread so the rest of the teardown does not
                        // wait for it.
                        RequestUtils.reconnect();
                    }
                }.start();

                if (MenuNavigation.isShowing()) {
                    // The navigation popup is dismissed on the main looper, because this code runs
                    // on a worker thread.
                    new Handler(AppHelper.appContext.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MenuNavigation.dismissNavigation();
                            MenuNavigation.navigationPop = null;
                        }
                    });

                } else {
                    MenuNavigation.navigationPop = null;
                }

                // Mode 2 shuts the core down, while modes 0 and 1 release it through the manager.
                if (AppStateFlags.isModeTwo()) {
                    CoreManager.getInstance().getCore().shutdown();
                } else if (AppStateFlags.isModeOne() || AppStateFlags.isModeZero()) {
                    CoreManager.getInstance().release();
                }
                quoteEnabled = false;
                secondaryQuoteEnabled = false;
                AppStateFlags.refreshState();
                DataStoreHolder.clearAll();

                StartupManager.requestToken();
                AppHelper.setContentFragment(null);
                AppHelper.setFragmentSwapped(false);
                PrefsUtil.reset(AppHelper.appContext);
                StartupManager.restartTimer(StartupManager.refreshInterval);
                // Removes the fragment for menu 10 only when settings are initialized and that
                // menu is current; commitAllowingStateLoss lets the commit go through after the
                // activity state has been saved.
                if (SettingHelper.isInitialized() && ModuleManager.curMenuId == 10)
                    AppHelper.currentActivity.getSupportFragmentManager().beginTransaction().remove(ModuleManager.getFragment(10)).commitAllowingStateLoss();
                if (loginCallback != null) {
                    loginCallback.onConfirm();
                }
            }
        }.start();

    }

}
