package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.core2.LoginParams;
import app.core2.TfaLoginHelper;
import app.core2.UpdateChecker;
import app.msgtype.TradeConnection;
import app.resources.ViewIds;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.library.external.MsgDialog;
import com.talrotia.library.external.MultiMsgDialog;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.mq.setting.SettingFragment;
import com.talrotia.mq.setting.TimeoutFragment;

import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LoginManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;
import testsupport.MainScreen;

/** The quote-server login against the stand-in; the saved login (prefs "userInfo") with auto login; the trading login from the login popup, its refusal's message, its password dialogs as the replies ask, the session renew. */
// by name: the saved auto-login start comes before the trade logins, whose sessions end late (the app keeps them in statics)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LoginJobTest {

    /** Each test's screen leaves the window after it (MainScreen.leave). */
    @After
    public void leaveScreen() {
        MainScreen.leave();
    }

    /** The methods of a class share one JVM and the app's statics: each ends its trading connection, so the next login connects anew. */
    @After
    public void endTradeConnection() {
        TradeConnection.disconnect();
    }

    /** The first start over the old version's saved login, "remember me" unticked: the login id carries over to "userInfo", the password does not. */
    @Test
    public void firstStartOverAnOldLoginWithoutRememberMeKeepsNoPassword() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PrefAll", Context.MODE_PRIVATE).edit()
                .putString("loginId", "demo").putString("loginPassword", "demo1234").putString("isChecked", "false").commit();
        SettingHelper.prefs = app.getSharedPreferences("prefSetting", Context.MODE_PRIVATE); // as in a new process: its first start
        MainScreen.start();
        SharedPreferences saved = app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        assertEquals("demo", saved.getString("loginId", null));
        assertFalse(saved.getBoolean("rememberMe", true));
        assertFalse(saved.contains("loginPassword"));
    }

    @Test
    public void quoteServerLoginAndLogout() throws Exception {
        MainScreen.start();
        LoginManager.login("demo", "demo1234");
        MainScreen.waitFor(() -> "demo".equals(AppHelper.userId), 20000);
        assertTrue(LoginManager.isQuoteEnabled() && LoginManager.isSecondaryQuoteEnabled());
        LoginManager.logout();
        MainScreen.waitFor(() -> !LoginManager.isQuoteEnabled(), 10000);
    }

    @Test
    public void savedAutoLoginOpensLoginPopup() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("loginId", "demo").putBoolean("autoLogin", true).commit();
        MainScreen.start();
        assertTrue(LoginManager.isAutoLogin());
        MainScreen.waitFor(LoginView::isShowing, 10000);
        assertEquals("demo", LoginManager.getLoginId());
        LoginView.dismissAll();
    }

    /** A wrong password: the refusal's message (the app's text for return code -1) shows, the progress goes, no connection; a second refusal leaves one message. */
    @Test
    public void wrongPasswordShowsTheRefusal() throws Exception {
        LoginManager.errorDialog = null; // as in a new process (another test may have logged in through LoginManager.login)
        MainActivity screen = popupLogin("demo", "demo4321", null);
        MainScreen.waitFor(() -> LoginManager.errorDialog != null && LoginManager.errorDialog.isShowing(), 20000);
        assertEquals(screen.getString(R.string.returncode_n1),
                ((TextView) LoginManager.errorDialog.findViewById(ViewIds.messageText)).getText().toString());
        assertFalse(LoginManager.progressDialog.isShowing() || TradeConnection.isConnected());
        // an unknown id refused while the first refusal shows: one refusal is left showing
        MainScreen.logIn(screen, "nobody9", "abc12345");
        MainScreen.waitFor(() -> !LoginManager.progressDialog.isShowing() && LoginManager.errorDialog.isShowing(), 20000);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MsgDialog && d.isShowing()).count());
        // the popup's fields said which is the login id and which the password
        ViewGroup form = (ViewGroup) ((ViewGroup) LoginView.loginDialog.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals(screen.getString(R.string.login_popup_id) + "|" + screen.getString(R.string.login_popup_password),
                ((EditText) form.getChildAt(0)).getHint() + "|" + ((EditText) form.getChildAt(1)).getHint());
    }

    /** The popup's login button -> TfaLoginHelper.requestTfaLogin -> the account's pwdExpDays (5) -> expiry dialog with the day count -> skip -> TradeConnection. */
    @Test
    public void tradeLoginFromThePopupAsksForExpiryThenConnects() throws Exception {
        MainActivity screen = popupLogin("margin", "margin1234", TradeMsgDialog.class);
        assertEquals("margin", LoginParams.valueMap.get("loginId"));
        assertEquals(5, TfaLoginHelper.pwdExpDays);
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.info)).getText().toString();
        assertTrue(shown, shown.contains("5") && shown.equals(screen.getString(R.string.login_pwdexpiry_message).replace("%@", "5")));
        ShadowDialog.getLatestDialog().findViewById(ViewIds.cancel).performClick(); // skip
        MainScreen.waitFor(TradeConnection::isConnected, 20000);
        MainScreen.waitFor(() -> app.chart.indicator3.ChartDataUtil.tradeDayUs != null, 20000); // the US trading day the login's checkUsTradingDay reads (us_quote_list's 87)
    }

    /** passwordExt "Y" with pwdExpDays 3 -> the extension dialog; its skip asks the server to extend the password, then connects. */
    @Test
    public void tradeLoginOffersExtensionAndSkipExtends() throws Exception {
        popupLogin("extend", "extend1234", MultiMsgDialog.class);
        assertTrue(TfaLoginHelper.passwordExt && TfaLoginHelper.pwdExpDays == 3);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.middleButton).performClick(); // skip
        MainScreen.waitFor(TradeConnection::isConnected, 20000);
        MainScreen.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MsgDialog && d.isShowing()), 20000); // the skip's progress ends with the reply
        assertTrue(StandInServer.get().log.stream().anyMatch(l -> l.contains("password_expiry_extension.do") && l.contains("userId=extend")));
    }

    /** No expiry but pwdRemindDays 7 -> the reminder dialog; skip connects. */
    @Test
    public void tradeLoginRemindsThenConnects() throws Exception {
        MainActivity screen = popupLogin("remind", "remind1234", TradeMsgDialog.class);
        assertEquals(screen.getString(R.string.login_pwdremind_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.info)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(ViewIds.cancel).performClick(); // skip
        MainScreen.waitFor(TradeConnection::isConnected, 20000);
    }

    /** The expiry dialog's "change now" -> ChangePasswordDialog -> a new password the stand-in accepts -> the dialog closes, the change's message shows and the login connects as skip does (named to run after the margin login above: margin keeps the new password). */
    @Test
    public void tradeLoginPasswordChangedFromExpiryDialogConnects() throws Exception {
        MainActivity screen = popupLogin("margin", "margin1234", TradeMsgDialog.class);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.confirm).performClick(); // change now
        Dialog change = passwordChangeDialog();
        ((EditText) change.findViewById(R.id.old_pwd)).setText("margin1234");
        ((EditText) change.findViewById(R.id.new_pwd)).setText("Margin5678");
        ((EditText) change.findViewById(R.id.confirm_new_pwd)).setText("Margin5678");
        change.findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(TradeConnection::isConnected, 20000);
        assertFalse(change.isShowing());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TradeMsgDialog && d.isShowing()
                && screen.getString(R.string.change_success).equals(((TextView) d.findViewById(ViewIds.info)).getText().toString())));
    }

    /** A first login (firstLogin Y) asks for a new password at once; its cancel ends the login: the dialog closes, the session is logged out, no connection. */
    @Test
    public void tradeLoginFirstLoginCancelledEndsTheLogin() throws Exception {
        popupLogin("first", "first1234", TradeMsgDialog.class); // the first-login message over the password change
        Dialog change = passwordChangeDialog();
        change.findViewById(R.id.cancel).performClick();
        String session = LoginParams.valueMap.get("sessionId");
        MainScreen.waitFor(() -> StandInServer.get().log.stream().anyMatch(l -> l.contains("logout.do") && l.contains(session)), 20000);
        assertFalse(change.isShowing() || TradeConnection.isConnected());
    }

    /** The session timeout setting (TimeoutFragment) renews the trade session, then the quote-server session with the new timeout; the option tapped on its page takes the tick once renewed. */
    @Test
    public void timeoutSettingRenewsBothSessions() throws Exception {
        MainActivity screen = popupLogin("demo", "demo1234", null);
        MainScreen.waitFor(() -> TradeConnection.isConnected() && LoginManager.quoteServerLoggedIn, 20000);
        TimeoutFragment.setSessionTimeout(10, null);
        MainScreen.waitFor(() -> SettingHelper.timeout == 10, 20000);
        assertEquals(10, LoginManager.getSessionTimeout());
        MainScreen.waitFor(() -> StandInServer.get().log.stream().anyMatch(l -> l.contains("renew_quote_server") && l.contains("sessionTimeout=10")), 20000);
        SettingFragment settings = (SettingFragment) MainScreen.open(screen, 99);
        settings.getView().findViewById(R.id.setting_timeout_layout).performClick();
        MainScreen.idle();
        View page = settings.getChildFragmentManager().findFragmentByTag("CURRENT").getView();
        page.findViewById(R.id.fivemin_layout).performClick();
        MainScreen.waitFor(() -> SettingHelper.timeout == 5, 20000);
        MainScreen.idle();
        assertTrue(!(((ImageView) page.findViewById(R.id.timeout_5min)).getDrawable() instanceof ColorDrawable)
                && ((ImageView) page.findViewById(R.id.timeout_10min)).getDrawable() instanceof ColorDrawable);
    }

    /** The login's ChangePasswordDialog (its old-password field) among the dialogs shown. */
    private static Dialog passwordChangeDialog() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.old_pwd) != null).findFirst().get();
    }

    /** Main screen, then the login popup filled in and sent; waits for a dialog of the given class (none: no wait). */
    private static MainActivity popupLogin(String user, String password, Class<? extends Dialog> dialog) throws Exception {
        MainActivity screen = MainScreen.start();
        AppConfig.debugMode = true; // the socket's certificate pin is the code's own: skipped in debug mode only
        MainScreen.logIn(screen, user, password);
        if (dialog != null) MainScreen.waitFor(() -> dialog.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 20000);
        return screen;
    }

    /** A version reply that comes while Welcome's flag still waits for MainActivity is kept at once: the main thread, which clears the flag, is not held. */
    @Test
    public void versionReplyBeforeTheMainScreenHoldsNoThread() throws Exception {
        MainScreen.start();
        SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("VersionTokenTradeDay", 0);
        MainScreen.waitFor(() -> kept.contains("versionCode"), 10000); // the start's own check
        kept.edit().remove("versionCode").commit();
        UpdateChecker.checking = true; // as Welcome sets it before MainActivity.onCreate clears it
        AtomicBoolean freed = new AtomicBoolean(); // a held main thread is freed from here after 8 s
        Thread watchdog = new Thread(() -> { try { Thread.sleep(8000); freed.set(true); UpdateChecker.checking = false; } catch (InterruptedException e) { } });
        watchdog.start();
        UpdateChecker.checkVersion();
        assertFalse(UpdateChecker.isCheckDone()); // the reply has not come yet
        MainScreen.waitFor(() -> kept.contains("versionCode"), 20000);
        assertTrue(UpdateChecker.isCheckDone());
        watchdog.interrupt();
        UpdateChecker.checking = false;
        assertFalse("the reply held the main thread until another thread cleared the flag", freed.get());
    }
}
