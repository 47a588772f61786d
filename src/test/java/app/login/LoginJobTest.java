package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.MainScreen;

/** Issue 5, job 4: the saved login (prefs "userInfo") with auto login opens the login popup on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LoginJobTest {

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
