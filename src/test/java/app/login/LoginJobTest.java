package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;

import app.core2.LoginParams;
import app.core2.TfaLoginHelper;
import app.msgtype.TradeConnection;
import app.resources.ViewIds;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.library.external.TradeMsgDialog;

import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testsupport.MainScreen;

/** Issue 5, job 4: the quote-server login against the stand-in; the saved login (prefs "userInfo") with auto login; the trading login from the login popup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LoginJobTest {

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

    /** The popup's login button -> TfaLoginHelper.requestTfaLogin -> the account's pwdExpDays (5) -> expiry dialog -> skip -> TradeConnection. */
    @Test
    public void tradeLoginFromThePopupAsksForExpiryThenConnects() throws Exception {
        MainActivity screen = MainScreen.start();
        AppConfig.debugMode = true; // the socket's certificate pin is the code's own: skipped in debug mode only
        LoginView.show(screen);
        MainScreen.idle();
        AlertDialog popup = (AlertDialog) LoginView.loginDialog;
        ViewGroup form = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("margin");
        ((EditText) form.getChildAt(1)).setText("margin1234");
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TradeMsgDialog && ShadowDialog.getLatestDialog().isShowing(), 20000);
        assertEquals("margin", LoginParams.valueMap.get("loginId"));
        assertEquals(5, TfaLoginHelper.pwdExpDays);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.cancel).performClick(); // skip
        MainScreen.waitFor(TradeConnection::isConnected, 20000);
    }
}
