package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import app.calendar.CalendarMenuFragment;
import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import testsupport.MainScreen;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobTest {

    @Test
    public void theHomeTilesOpenTheirPagesAndTheCalendar() throws Exception {
        MainActivity main = MainScreen.start();
        View home = MainScreen.open(main, 10).getView();
        home.findViewById(R.id.menu1).performClick();
        MainScreen.idle();
        WebView web = home.findViewById(R.id.webview);
        assertEquals(main.getString(R.string.com_talrotia_aboutus), shadowOf(web).getLastLoadedUrl());
        home.findViewById(R.id.menu3).performClick();
        MainScreen.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof CalendarMenuFragment);
    }
}
