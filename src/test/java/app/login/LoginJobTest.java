package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.MainScreen;

/** Issue 5, job 4: the quote-server login against the stand-in; the saved login (prefs "userInfo") with auto login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LoginJobTest {

    @Test
    public void quoteServerLoginTakesTheSession() throws Exception {
        MainScreen.start();
        LoginManager.login("demo", "demo1234");
        MainScreen.waitFor(() -> "demo".equals(AppHelper.userId), 20000);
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
}
