/*
 * Hosts the app's main screen and switches its content between menu fragments and a chat room
 * fragment. onCreate relaunches through AppRestarter if Welcome has not run, then registers this
 * activity with MainHelper, starts a version check, inflates the layout and picks the first menu
 * from login and setting state. Navigation keeps its state in static ModuleManager ids:
 * openChatRoom saves the current menu in lastMenuId and sets curMenuId to 110, and switchToMenu
 * reads them back. Trade work goes through TradeConnection and TradeApi; totpAuth messages are
 * passed to the TFA dialog's handler. Results of the TFA flow pick which password dialog or
 * connection step follows.
 */
package com.talrotia.android.iq;

import com.android.volley.VolleyError;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.bridge.web.EipoFragment;
import app.callback.ActivityCallback;
import app.callback.FragmentHost;
import app.callback.Loader;
import app.callback.ProgressCallback;
import app.callback.FragmentNavigator;
import app.callback.Resettable;
import app.chatroom.ChatRoomFragment;
import app.chatroom.ChatScripts;
import app.chatroom.ChatWebView;
import app.core2.TfaLoginHelper;
import app.core2.UpdateChecker;
import app.core4.EipoMainFragment;
import app.log.AppFacade;
import app.log.LocaleContextWrapper;
import app.log.Logger;
import app.login.AppConfig;
import app.login.LoginView;
import app.login.PermissionHelper;
import app.msg.MsgQueueActivity;
import app.msgtype.TradeConnection;
import app.tfa.TfaAuthPopup;
import app.tfa.TfaConstants;
import app.tfa.TfaRequests;
import app.tfa.TfaUtils;
import app.trade2.DisclaimerDialog;
import app.trade2.OrderTicket;
import app.trade2.TradeApi;
import app.trade2.TradeBidAskTicket;
import app.trade2.TradeMainFragment;
import app.trade2.TradeUtil;
import app.ui.HomeFragment;
import app.ui.WebsiteFragment;
import appstatus.AppRestarter;

import app.quote7.DataItem;

import com.talrotia.android.iq.components.ChangePasswordDialog;
import com.talrotia.android.iq.hybrid.Corporate.CorporateFragment;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.TOTPAuthResponse;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.mq.MenuNavigation;
import com.android.volley.Response;
import com.talrotia.mq.setting.SettingFragment;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the host callback interfaces that MainHelper and fragments call back into; many of
 * these methods only forward to TradeConnection, TradeApi or MainHelper.
 */
public class MainActivity extends MsgQueueActivity implements FragmentHost, ProgressCallback, ActivityCallback,FragmentNavigator {
    /**
     * These view references are filled by initViews from mainView, so they stay null until
     * onCreate has inflated the layout and called it.
     */
    public LinearLayout retryLayout;
    public TransTextView retryButton;
    public View mainView;
    public FrameLayout mainContent;
    public FrameLayout chatContent;
    public ImageView chatEntry;
    public TransTextView chatNoticeCount;
    public LinearLayout menuLayout;
    /**
     * Found by tag or created the first time openChatRoom runs; switchToMenu and selectTab check
     * it for null before hiding it or testing whether it is visible.
     */
    public ChatRoomFragment chatFragment;

    /**
     * Message code 789 shows the update-checker error dialog, with argument 2, over whichever
     * activity AppFacade reports as current; any other code is ignored. The no-argument Handler
     * constructor binds to the looper of the thread that builds the activity.
     */
    public Handler handler2 = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 789) {
                UpdateChecker.showErrorDialog(AppFacade.getCurrentActivity(), 2);
            }
        }
    };

    /**
     * Both tickets are created on first use in startWithExtras and then reused. exchangePopup
     * handles a missing, HKG or ASHG exchange code, and stockPopup handles every other code.
     */
    public TradeBidAskTicket exchangePopup = null;
    public OrderTicket stockPopup = null;
    /**
     * Set in onPause and cleared in onResume once the launch check passes.
     */
    private boolean paused = false;

    /**
     * Reads version numbers from the JSON reply to the default request into static fields on
     * LoginView and DisclaimerDialog. A missing key or a network error stores -1 in that field.
     */
    private void fetchVersionInfo() {
        TradeApi.sendDefaultRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("imgVer")) {
                        // getString also returns numeric JSON values as text, so {"imgVer":3} and
                        // {"imgVer":"3"} both store 3.
                        LoginView.epVersion = Integer.parseInt(jsonObject.getString("imgVer"));
                    } else {
                        LoginView.epVersion = -1;
                    }
                    if (jsonObject.has("disVer")) {
                        DisclaimerDialog.newVersion = Integer.parseInt(jsonObject.getString("disVer"));
                    } else {
                        DisclaimerDialog.newVersion = -1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so it runs even when the reply is not valid JSON; in
                // that case it sees the values left over from before.
                LoginView.clearCacheIfNewVersion();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoginView.epVersion = -1;
                DisclaimerDialog.newVersion = -1;
            }
        });
    }

    /**
     * Passes the reply's return code as message 651 to the handler of the TFA dialog's controller.
     * If that dialog is missing or not showing, the reply is dropped.
     */
    private void handleTotpAuth(TOTPAuthResponse response) {
        if (TfaLoginHelper.tfaDialog != null && TfaLoginHelper.tfaDialog.isShowing()) {
            String resultCode = response.getReturnCode();
            Handler handler = TfaLoginHelper.tfaDialog.getController().getHandler();
            Message message = new Message();
            message.what = 651;
            message.obj = resultCode;
            handler.sendMessage(message);
        }
    }

    /**
     * Looks views up on mainView rather than on the activity, because onCreate calls this before
     * setContentView. It also sizes the main area and the menu from MenuFragment constants.
     */
    private void initViews() {
        retryLayout = mainView.findViewById(R.id.retry_Layout);
        mainContent = mainView.findViewById(R.id.main_content);
        chatContent = mainView.findViewById(R.id.chat_content);
        chatEntry = mainView.findViewById(R.id.chatEntry);
        chatEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChatRoom();
            }
        });
        chatNoticeCount = mainView.findViewById(R.id.chatNoOfNotice);
        TfaUtils.setDrawableColor(this, chatNoticeCount.getBackground(), R.color.red);
        retryButton = mainView.findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry asks the current base fragment to reload its content.
                MainHelper.getBaseFragment().refresh();
            }
        });
        RelativeLayout mainPart = mainView.findViewById(R.id.main_part);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainPart.getLayoutParams();
        // Leaves SHORTCUT_HEIGHT pixels free at the bottom of the main part. setMenuVisible sets
        // this same margin when the menu is shown and sets it to 0 when the menu is hidden.
        layoutParams.setMargins(0, 0, 0, MenuFragment.SHORTCUT_HEIGHT);
        mainPart.setLayoutParams(layoutParams);

        menuLayout = mainView.findViewById(R.id.menu);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
        // The int cast drops any fractional part of MENU_HEIGHT.
        layoutParams2.height = (int) MenuFragment.MENU_HEIGHT;
        menuLayout.setLayoutParams(layoutParams2);

        // 自动布局
        AppFacade.setViewSize(chatEntry, 40, 40);
        AppFacade.setViewSize(chatNoticeCount, 20, 20);
        AppFacade.setTextSize(chatNoticeCount, 15);

    }

    // 查询登录状态，满足条件时显示弹窗
    private void checkLoginStatus() {
        // The popup appears only when credentials are stored on the device and the reply's
        // returnCode is "0". lastSyncTime is set before parsing, so a reply that is not valid JSON
        // still updates it.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log("TFA", "loginStatus = " + response);
                TfaRequests.lastSyncTime = TfaUtils.getCurrentTimestamp();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // getString throws JSONException when a key is missing, so a reply without
                    // returnCode or os goes to the catch below and shows no popup.
                    if (TfaUtils.hasStoredCredentials(AppFacade.getAppContext()) && jsonObject.getString("returnCode").equals("0") && jsonObject.getString("os") != null) {
                        TfaAuthPopup.showPopup(AppFacade.getCurrentActivity(), response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("TFA", "loginStatus ErrorResponse!");
            }
        };
        // The device id is encoded by TfaUtils and sent as a form-style body, deviceId=<encoded
        // id>.
        String deviceId = TfaUtils.encodeUrlHash(UpdateChecker.getDeviceId());
        String requestBody = "deviceId=" + deviceId;
        TfaRequests.requestLoginStatus(listener, errorListener, requestBody);
    }

    // 切换菜单；sectionId 为 40 时传入代码，为 0 时按 bundle 中的 "to" 跳转
    public void handleNavigation(int menuId, @Nullable String key, int sectionId, int pageId, @Nullable Bundle bundle) {
        switchToMenu(menuId == -1 ? ModuleManager.lastMenuId : menuId);
        if (sectionId == 40) {
            if (ModuleManager.curMenuId == 40) {
                AppHelper.primaryFragment.onCodeSelected(key);
                return;
            }
            AppHelper.setPrimaryQuoteCode(key);
            MenuFragment.checkMenu(sectionId);
        }

        // The sectionId 0 path calls getString on bundle, so bundle must be non-null here.
        if (sectionId == 0) {

            MainHelper.setDemoMode(true);
            ChatScripts.savedBundle = bundle;
            String toWhere = bundle.getString("to", "");
            // With radio button id 0 checked, navigation stays inside the primary fragment;
            // otherwise ModuleManager changes the main menu and opens child page pageId.
            if (MenuFragment.mRadiogroup.getCheckedRadioButtonId() == 0) {
                if (AppHelper.getNavigator() != null)
                    AppHelper.getNavigator().setRefreshEnabled(false);
                // For "eIPO" and "Corporate", a child fragment of the matching type reloads its
                // page in place and changeMenu is skipped. Otherwise control falls through to
                // changeMenu(pageId).
                if (toWhere.equals("eIPO")) {
                    RefreshContentFragment child = AppHelper.primaryFragment.childFM;
                    if (child instanceof EipoFragment) {
                        ((EipoFragment) child).loadPendingIpo();
                        return;
                    }
                }
                if (toWhere.equals("Corporate")) {
                    RefreshContentFragment child = AppHelper.primaryFragment.childFM;
                    if (child instanceof CorporateFragment) {
                        ((CorporateFragment) child).loadCorpActionPage();
                        return;
                    }
                }

                AppHelper.primaryFragment.changeMenu(pageId);
            } else {
                ModuleManager.changeMainMenuByChild(0, pageId);
            }
        }
    }

    // 隐藏聊天室并切换到指定菜单
    public void switchToMenu(int curMenuId) {
        mainContent.setVisibility(View.VISIBLE);
        chatContent.setVisibility(View.GONE);
        chatEntry.setVisibility(View.VISIBLE);
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // commitNow hides the chat fragment synchronously before the new root fragment is set.
        // The hide is skipped while chatFragment is null, because hide requires a fragment.
        if (chatFragment != null)
            transaction.hide(chatFragment).commitNow();

        // Example: after chat is opened from menu 10, lastMenuId is 10, so switchToMenu(-1)
        // returns to menu 10.
        if (curMenuId == -1)
            curMenuId = ModuleManager.lastMenuId;

        ModuleManager.curMenuId = curMenuId;
        // 特殊处理setting
        if (ModuleManager.curMenuId == 99) {
            if (ModuleManager.lastMenuId != 110)
                ModuleManager.beforeChatMenuId = ModuleManager.lastMenuId;
        }
        ModuleManager.lastMenuId = 110;
        // Assigns primaryFragment and passes the same fragment to setRootFragment in one
        // expression.
        AppHelper.setRootFragment(AppHelper.primaryFragment = ModuleManager.getFragment(ModuleManager.curMenuId));
    }

    /**
     * Showing restores the bottom margin that initViews sets and fades the menu in. Hiding sets
     * the margin to 0 so the main part fills the space, with no animation.
     */
    public void setMenuVisible(boolean isShowing) {
        if (isShowing) {
            RelativeLayout mainPart = mainView.findViewById(R.id.main_part);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainPart.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, MenuFragment.SHORTCUT_HEIGHT);
            mainPart.setLayoutParams(layoutParams);
            mainView.findViewById(R.id.menu).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.menu).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        } else {

            RelativeLayout mainPart = mainView.findViewById(R.id.main_part);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainPart.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            mainPart.setLayoutParams(layoutParams);
            mainView.findViewById(R.id.menu).setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the visible container to chat and saves the current primary fragment in
     * AppHelper.secondaryFragment. The chat fragment becomes primary and root here only when an
     * existing one is reused; a new one is just added.
     */
    public void openChatRoom() {
        mainContent.setVisibility(View.GONE);
        chatContent.setVisibility(View.VISIBLE);
        chatEntry.setVisibility(View.GONE);
        chatNoticeCount.setVisibility(View.GONE);

        AppHelper.secondaryFragment = AppHelper.primaryFragment;
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        chatFragment = (ChatRoomFragment) fm.findFragmentByTag(AppFacade.getFormattedString(R.string.chat_room_tag));
        if (chatFragment == null) {
            // The client id is AppConfig.userId when set, otherwise MainHelper's quote code.
            // commitAllowingStateLoss lets the transaction run even after state has been saved,
            // but then the change is not restored with that state.
            transaction.add(R.id.chat_content, chatFragment = ChatRoomFragment.newInstance(this, AppConfig.userId == null ? MainHelper.getQuoteCode() : AppConfig.userId), AppFacade.getFormattedString(R.string.chat_room_tag)).commitAllowingStateLoss();
        } else {
            chatFragment.setClientId(AppConfig.userId == null ? MainHelper.getQuoteCode() : AppConfig.userId);
            transaction.show(chatFragment).commitAllowingStateLoss();
            AppHelper.setRootFragment(AppHelper.primaryFragment = chatFragment);
        }
        // lastMenuId keeps the menu that was current before chat so switchToMenu(-1) can go back
        // to it.
        ModuleManager.lastMenuId = ModuleManager.curMenuId;
        ModuleManager.curMenuId = 110;
    }

    /**
     * The dialog cannot be cancelled, so only its buttons close it, and Cancel does nothing else.
     * Confirm sets MyApplication.restartPending and finishes the given activity; the Loader set up
     * in onCreate calls this from load.
     */
    public void showExitDialog(final Activity activity) {
        new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setMessage(AppFacade.getFormattedString(R.string.com_talrotia_exit_the_system)).setNegativeButton(activity.getResources().getString(R.string.com_talrotia_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton(activity.getResources().getString(R.string.com_talrotia_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    MyApplication.restartPending = true;
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setCancelable(false).create().show();
    }

    /**
     * Posted to retryLayout so the view changes run on the UI thread. It dismisses all loading
     * indicators and sets the retry text only when the bar was not already visible.
     */
    @Override
    public void onShow() {
        retryLayout.post(new Runnable() {
            @Override
            public void run() {
                MainHelper.getBaseFragment().dismissAllLoading();
                if (retryLayout.getVisibility() != View.VISIBLE) {
                    retryButton.setText(AppFacade.getFormattedString(R.string.com_talrotia_retry));
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Wraps the base context with SettingHelper's locale, so resources for this activity come from
     * that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, SettingHelper.getLocale()));
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void queryPortfolio(Handler handler, String position, String columns) {
        TradeApi.queryPortfolio(handler, position, columns);
    }

    @Override
    public void resetTradeConnection() {
        TradeConnection.reset();
    }

    /**
     * Shows the loading dialog and connects only when no connection is open; calls made while
     * connected do nothing.
     */
    @Override
    public void connectTrade() {
        if (!TradeConnection.isConnected()) {
            TradeUtil.showLoadingDialog();
            TradeConnection.connect();
        }
    }

    /**
     * Uses the progress value as the retry bar's bottom margin, written into its current layout
     * params object.
     */
    @Override
    public void onProgress(final int progress) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) retryLayout.getLayoutParams();
        layoutParams.bottomMargin = progress;
    }

    @Override
    public void registerTradeListener(String reqCode, Fragment listener) {
        TradeConnection.register(reqCode, listener);
    }

    /**
     * Sends token settings only when TfaConstants.authLabel is "Y"; equals is called on authLabel,
     * so it must not be null.
     */
    @Override
    public void sendTokenSettings(String reqCode) {
        if (TfaConstants.authLabel.equals("Y")) {
            TradeConnection.sendTokenSettings(reqCode);
        }
    }

    /**
     * The intent must carry extras, because getExtras() is dereferenced directly. A ticket whose
     * popup is already showing is not opened again.
     */
    @Override
    public void startWithExtras(Intent intent, Object... extras) {
        String exchangeCode = intent.getExtras().getString("EXCHANGE_CODE");
        if (exchangeCode == null || exchangeCode.equals("HKG") || exchangeCode.equals("ASHG")) {
            if (exchangePopup == null) {
                exchangePopup = new TradeBidAskTicket();
            }
            if (exchangePopup.popupWindow == null || !exchangePopup.popupWindow.isShowing()) {
                // The bid/ask ticket opens on the base fragment's child when there is one,
                // otherwise on the base fragment itself.
                if (MainHelper.getBaseFragment().childFM == null) {
                    exchangePopup.open(MainHelper.getBaseFragment(), intent);
                } else {
                    exchangePopup.open(MainHelper.getBaseFragment().childFM, intent);
                }
            }
        } else {
            if (stockPopup == null) {
                stockPopup = new OrderTicket();
            }
            if (stockPopup.popupWindow == null || !stockPopup.popupWindow.isShowing()) {
                // The first extra, when present, must be a Resettable; it becomes the order
                // ticket's listener.
                if (extras != null && extras.length > 0) {
                    stockPopup.setTicketListener((Resettable) extras[0]);
                }
                stockPopup.open(MainHelper.getBaseFragment().childFM, intent);
            }
        }
    }

    /**
     * Unlike onResume, this checks login status every time, without the loginEnabled gate.
     */
    @Override
    public void onResume2() {
        checkLoginStatus();
    }

    /**
     * 0 gives a new EipoMainFragment and any other value a new WebsiteFragment; each call builds a
     * new instance.
     */
    @Override
    public RefreshContentFragment getRefreshFragment(int name) {
        if (name == 0) {
            return new EipoMainFragment();
        } else {
            return new WebsiteFragment();
        }
    }

    /**
     * Posted like onShow, and hides the retry bar only if it is not already gone.
     */
    @Override
    public void onHide() {
        retryLayout.post(new Runnable() {
            @Override
            public void run() {
                if (retryLayout.getVisibility() != View.GONE)
                    retryLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only the bid/ask ticket receives quote data, and only while its popup is showing; stockPopup
     * never gets it.
     */
    @Override
    public void onDataLoaded(List<DataItem> dataItems) {
        if (exchangePopup != null && exchangePopup.popupWindow.isShowing()) {
            exchangePopup._refresh(dataItems);
        }
    }

    /**
     * Loading messages are always tied to the main_content container.
     */
    @Override
    public void setLoading(String tag, boolean isLoading) {
        MainHelper.showMessageWithFlag(R.id.main_content, tag, isLoading);
    }

    /**
     * Request 1234 with result 1235 carries a tfaStatus extra; every other result goes to
     * MainHelper.handleSpeechResult. Status values not listed below do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234 && resultCode == 1235) {
            String tfaStatus = data.getStringExtra("tfaStatus");
            switch (tfaStatus) {
                case "Re_register":
                    LoginView.updateLoginMode(AppFacade.getCurrentActivity());
                    // On a first login the extension dialog is shown when passwordExt is set,
                    // otherwise the forced change-password dialog. Later logins check expiry
                    // before the reminder: pwdExpDays 5 shows the expiry or extension dialog even
                    // when pwdRemindDays is also positive. Only when both are 0 or less are the
                    // simple dialog and initial data requested.
                    if ("Y".equals(TfaLoginHelper.firstLogin)) {
                        if (TfaLoginHelper.passwordExt) {
                            TfaLoginHelper.showPasswordExtensionDialog(TfaLoginHelper.pwdExpDays, 0);
                        } else {
                            ChangePasswordDialog.show(AppFacade.getCurrentActivity(), true);
                        }
                    } else {
                        if (TfaLoginHelper.pwdExpDays > 0) {
                            if (TfaLoginHelper.passwordExt) {
                                TfaLoginHelper.showPasswordExtensionDialog(TfaLoginHelper.pwdExpDays, 1);
                            } else {
                                TfaLoginHelper.showPasswordExpiryDialog(TfaLoginHelper.pwdExpDays);
                            }
                        } else if (TfaLoginHelper.pwdRemindDays > 0) {
                            TfaLoginHelper.showPasswordRemindDialog();
                        } else {
                            MainHelper.showSimpleDialog();
                            TradeConnection.requestInitialData();
                        }
                    }
                    break;
                // "M" and "R" share this branch; "R" also closes an open trade connection first.
                // Both report result 1 to the login callback if one is set.
                case "M":
                case "R":
                    if (tfaStatus.equals("R")) {
                        if (TradeConnection.isConnected()) {
                            TradeConnection.disconnect();
                        }
                    }
                    if (LoginView.getLoginCallback() != null)
                        LoginView.getLoginCallback().onResult(1);
                    break;
                // Connects without first checking whether a connection is already open.
                case "NR":
                    MainHelper.showSimpleDialog();
                    TradeConnection.connect();
                    break;
            }
        } else {
            MainHelper.handleSpeechResult(requestCode, resultCode, data);
        }
    }

    /**
     * If Welcome has not set mainLaunched, the app is relaunched and all setup below is skipped;
     * onResume repeats this check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Welcome.mainLaunched) {
            AppRestarter.relaunch();
            return;
        }
        // set flags
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // FLAG_SECURE, added just above, blocks screenshots and keeps the window content off
        // non-secure displays. The lines below register this activity with MainHelper in several
        // listener roles before the layout and first menu are set up.
        UpdateChecker.checking = false;
        MainHelper.applyLoginState(getIntent());
        MainHelper.setCurrentActivity(this);
        MainHelper.setOnChangeListener(this);
        MainHelper.setOnPageListener(this);
        MainHelper.setOnQuoteListener(this);
        MainHelper.setOnCallback(this);
        MainHelper.setOnDismissListener(LoginView.DIALOG_HOST);
        // isReady reports whether the login view is showing, load asks to exit the app, init shows
        // the login view and unload dismisses all login dialogs.
        MainHelper.setOnRefresh(new Loader() {
            @Override
            public boolean isReady() {
                return LoginView.isShowing();
            }

            @Override
            public void load() {
                showExitDialog(MainActivity.this);
            }

            @Override
            public void init(Context context) {
                LoginView.show(context);
            }

            @Override
            public void unload() {
                LoginView.dismissAll();
            }
        });
        MainHelper.setRefreshEnabled(false);
        MainHelper.setQuoteType(app.trade2.AppConfig.pageSize);
        AppFacade.applyTheme(this, false);
        // totpAuth messages arrive in onMessage; onDestroy removes this registration.
        TradeConnection.registerListener("totpAuth", this);
        TfaUtils.initFingerprintState(this);
        fetchVersionInfo();
        PermissionHelper.initRequiredPermissions();
        // The same inflated view is used here and again in restoreLayout.
        mainView = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        mainView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Acts only when the height changes; a change in width alone is ignored. For
                // example, a height change from 1800 to 1100 stores 1100 in
                // AppHelper.screenHeight, sets up MainHelper again and resizes an open navigation
                // popup and login dialog.
                int newHeight = bottom - top;
                int oldHeight = oldBottom - oldTop;
                if (newHeight != oldHeight) {
                    MainHelper.initActivity(MainActivity.this);
                    AppHelper.screenHeight = newHeight;
                    if (MenuNavigation.isShowing()) {
                        // The popup spans the full screen width and the screen height minus
                        // SHORTCUT_HEIGHT.
                        MenuNavigation.navigationPop.update(AppFacade.getScreenWidth(), AppFacade.getScreenHeight() - MenuFragment.SHORTCUT_HEIGHT);
                    }
                    if (LoginView.isShowing()) {
                        LoginView.resizeDialog();
                    }
                }
            }
        });
        initViews();
        mainView.findViewById(R.id.retry);
        setContentView(mainView);
        MainHelper.startOrientationDetection(this);
        MainHelper.refreshIfReady();

        // The chat entry is shown, and the chat web view prepared, only for a logged-in user whose
        // favoriteSymbols contain "10005".
        if (MainHelper.isLoggedIn() && AppConfig.favoriteSymbols.contains("10005")) {
            chatEntry.setVisibility(View.VISIBLE);
            ChatWebView.initialize(MainActivity.this);
        } else {
            chatEntry.setVisibility(View.GONE);
        }

        // After a recreate from settings, the flag is cleared first, then the menu saved in
        // beforeSetting is selected, then menu 99. Otherwise a logged-out user gets menu 10 if
        // settings are initialised, else 20. A logged-in user gets their mode, or 20 when the menu
        // map exists but has no entry for that mode; a null map keeps the mode.
        if (SettingHelper.needRecreate) {
            SettingHelper.needRecreate = false;
            ModuleManager.changeMainMenu(ModuleManager.beforeSetting);
            ModuleManager.changeMainMenu(99);
        } else {
            TradeUtil.showNoticeDialogIfNeeded(this);
            if (!MainHelper.isLoggedIn()) {
                if (SettingHelper.isInitialized()) {
                    ModuleManager.changeMainMenu(10);
                } else {
                    ModuleManager.changeMainMenu(20);
                }
            } else {
                if (MenuIconManager.getTotalMenuMap() != null && !MenuIconManager.getTotalMenuMap().containsKey(MainHelper.getMode())) {
                    ModuleManager.changeMainMenu(20);
                } else {
                    ModuleManager.changeMainMenu(MainHelper.getMode());
                }
            }
        }

        if (MainHelper.isLoggedIn())
            TradeUtil.updateMenuIcons();
        MainHelper.registerAlert(MainHelper.getRegId());
        MainHelper.refreshCurrentPage();

        // Set to true whether or not MainHelper reports a login.
        AppConfig.loggedIn = true;
        // An errorMsg extra is shown in a dialog with only a confirm button.
        if (getIntent() != null && getIntent().hasExtra("errorMsg")) {
            TradeMsgDialog tradeMsgDialog;
            String errorMsg = getIntent().getStringExtra("errorMsg");
            tradeMsgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
            tradeMsgDialog.showMsg(errorMsg);
        }

        if (getIntent() != null && getIntent().hasExtra("Message")) {
            String errorMsg = getIntent().getStringExtra("Message");
            if (errorMsg != null && !errorMsg.trim().equals("")) {
                Logger.log("Morgan", "异常: " + errorMsg);
                // Only the first line of the passed message is kept, plus any later lines
                // containing "com.talrotia". For a stack trace, that leaves the exception line and
                // the app's own frames. The lines are joined without separators.
                String[] error = errorMsg.split("\n");
                List<String> alertList = new ArrayList<>();
                alertList.add(error[0]);
                for (int i = 1; i < error.length; i++) {
                    if (error[i].contains("com.talrotia")) {
                        alertList.add(error[i]);
                    }
                }
                StringBuilder msg = new StringBuilder();
                for (String str : alertList) {
                    msg.append(str);
                }
                // Example: "E: boom\n\tat com.talrotia.a.B.c\n\tat android.os.Looper" becomes "E:
                // boom\tat com.talrotia.a.B.c"; the tab that began the kept frame line stays.
                TfaUtils.showAlert(this, "Exception!", msg.toString(), null);
            }
        }
    }

    /**
     * Dialogs are closed before super.onDestroy. killBackgroundProcesses then asks the system to
     * end this package's background processes, and the totpAuth listener is removed last.
     */
    @Override
    protected void onDestroy() {
        MainHelper.closeDialogs();
        super.onDestroy();
        ActivityManager activityMgr = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses(this.getPackageName());
        TradeConnection.deregisterListener("totpAuth", this);
    }

    /**
     * MainHelper.handleBackPress handles the back key entirely, and its return value tells the
     * system whether the event was consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return MainHelper.handleBackPress();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * fg marks any denied permission. tempFg marks a denial for which
     * shouldShowRequestPermissionRationale is false, meaning the system will not ask again, so the
     * dialog offers the app settings screen instead. An empty grantResults leaves fg at 0 and
     * counts as all granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int fg = 0, tempFg = 0;
        if (requestCode == PermissionHelper.requestCodeStorage) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        stringBuffer.append(permissions[i]).append("\n");
                        tempFg = 1;
                    }
                    fg = 1;
                }
            }
            if (fg == 0) {
                if (LoginView.getLoginCallback() != null) {
                    LoginView.getLoginCallback().onPermissionsGranted();
                }
            } else {
                if (tempFg == 1) {
                    // The message lists each permanently denied permission on its own line,
                    // followed by permission_msg.
                    PermissionHelper.showPermissionDialog(AppFacade.getCurrentActivity(), stringBuffer + AppFacade.getFormattedString(R.string.permission_msg), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", AppFacade.getCurrentActivity().getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, PermissionHelper.requestCodeStorage);
                        }
                    }, null);
                } else {
                    Toast.makeText(AppFacade.getCurrentActivity(), AppFacade.getFormattedString(R.string.permission_clue), Toast.LENGTH_SHORT).show();
                }
                // Any denial reports result 0 to the login callback, whether the dialog or the
                // toast was shown.
                if (LoginView.getLoginCallback() != null) {
                    LoginView.getLoginCallback().onResult(0);
                }
            }
        }
    }

    /**
     * Dismisses a login dialog or navigation popup still showing after restore. If dismiss throws,
     * the static reference is set to null instead.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (LoginView.loginDialog != null && LoginView.loginDialog.isShowing()) {
            try {
                LoginView.loginDialog.dismiss();
            } catch (Exception e) {
                LoginView.loginDialog = null;
            }
        }
        if (MenuNavigation.isShowing()) {
            try {
                MenuNavigation.navigationPop.dismiss();
            } catch (Exception e) {
                MenuNavigation.navigationPop = null;
            }
        }
    }

    /**
     * Registers this activity again as current and main each time it resumes, and syncs the page
     * index with the checked radio button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!Welcome.mainLaunched) {
            AppRestarter.relaunch();
            return;
        }
        paused = false;
        MainHelper.setCurrentActivity(this);
        MainHelper.setMainActivity(this);
        MainHelper.setPageIndex(MenuFragment.mRadiogroup.getCheckedRadioButtonId());

        SettingHelper.checkNoticeRight();
        MainHelper.dismissPopupDelayed(this);
        // loginEnabled is cleared after the check, so it runs again only after onStop sets the
        // flag once this app's activity is no longer on top.
        if (!MainHelper.isLoggedIn() && TfaUtils.loginEnabled) {
            checkLoginStatus();
            TfaUtils.loginEnabled = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!NotificationUtils.isTopActivity()) {
            TfaUtils.loginEnabled = true;
        }
    }

    /**
     * Closes the trade connection if one is open; connectTrade opens it again on demand.
     */
    @Override
    public void onPause2() {
        if (TradeConnection.isConnected()) {
            TradeConnection.disconnect();
        }
    }

    @Override
    public void unregisterTradeListener(String reqCode, Fragment fragment) {
        TradeConnection.unregister(reqCode, fragment);
    }

    /**
     * 99, 0 and 10 build new settings, trade and home fragments; any other value returns null.
     */
    @Override
    public BaseFragment getBaseFragment(int name) {
        BaseFragment fragment = null;
        if (name == 99)
            fragment = new SettingFragment();
        else if (name == 0)
            fragment = new TradeMainFragment();
        else if (name == 10)
            fragment = new HomeFragment();

        return fragment;
    }

    /**
     * Hides the retry bar first. If chat is visible, switchToMenu(pos) brings back the main
     * content before the fragment for pos replaces what is in main_content. Exceptions are printed
     * and not rethrown, so the steps already done stay in place.
     */
    @Override
    public void selectTab(int pos) {
        try {
            onHide();
            if (chatFragment != null && chatFragment.isVisible()) {
                switchToMenu(pos);
            }
            BaseFragment frag = ModuleManager.getFragment(pos);
            if (frag != null)
                MainHelper.replaceFragment(this, R.id.main_content, frag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the "ChatRoom" key does anything, and value is ignored.
     */
    @Override
    public void setFlag(String key, boolean value) {
        if (key.equals("ChatRoom")) {
            openChatRoom();
        }
    }

    @Override
    public void setRefreshEnabled(boolean flag) {
        MainHelper.updateState(flag);
    }

    /**
     * Only totpAuth messages are handled, and they must be TOTPAuthResponse instances for the
     * cast.
     */
    @Override
    protected void onMessage(MsgBase message) {
        if (message.getMsgType().equals("totpAuth")) {
            handleTotpAuth((TOTPAuthResponse) message);
        }
    }

    public void restoreLayout() {
        // the chosen style on a fresh theme: a style applied again over the previous one brings back that theme's cached colours
        getTheme().setTo(getResources().newTheme());
        // Sets the same mainView as content again, so the view fields from initViews still point
        // to the views on screen.
        AppFacade.applyTheme(this, true);
        setContentView(mainView);
    }

}
