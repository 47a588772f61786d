package app.trade2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core2.LoginParams;
import app.login.AppConfig;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.mq.setting.SettingFragment;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;
import testsupport.MainScreen;
import testsupport.OnScreen;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchlistNotificationsJobTest {

    /** The notice page's watchlist notifications row opens the sub-page: a stock added on its keypad is listed with its name, is kept by the server, and is deleted again. */
    @Test
    public void aMonitoredStockIsAddedListedKeptAndDeleted() throws Exception {
        MainActivity main = MainScreen.start();
        AppConfig.debugMode = true; // the socket's certificate pin is the code's own: skipped in debug mode only
        MainScreen.logIn(main, "demo", "demo1234");
        MainScreen.waitFor(() -> LoginParams.valueMap != null && LoginParams.valueMap.get("sessionId") != null, 20000);
        MainHelper.applyLoginState(new Intent().putExtra("loginState", true)); // what the login page hands over
        SettingFragment settings = (SettingFragment) MainScreen.open(main, 99);
        ListView list = openWatchlistNotifications(main, settings);
        assertEquals(0, list.getAdapter().getCount());

        settings.addTradeNotice.performClick();
        MainScreen.idle();
        View keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        keypad.findViewById(R.id.keyboard_7).performClick();
        keypad.findViewById(R.id.keyboard_0).performClick();
        keypad.findViewById(R.id.keyboard_0).performClick();
        keypad.findViewById(R.id.keyboard_search).performClick();
        // the row shows the code and its English name from market.txt's S line, whole, inside the window
        String name = null;
        for (String line : Files.readAllLines(Paths.get("stubs/data/market.txt"))) if (line.startsWith("S|00700|")) name = line.split("\\|")[6];
        String tencent = name;
        MainScreen.waitFor(() -> list.getChildCount() == 1 && tencent.equals(((TextView) list.getChildAt(0).findViewById(R.id.drag_list_item_text1)).getText().toString()), 10000);
        assertRow(main, list, "00700", tencent);

        // the server keeps it: the page opened again lists it
        settings.backButton.performClick();
        MainScreen.idle();
        ListView again = openWatchlistNotifications(main, settings);
        MainScreen.waitFor(() -> again.getChildCount() == 1 && tencent.equals(((TextView) again.getChildAt(0).findViewById(R.id.drag_list_item_text1)).getText().toString()), 10000);
        assertRow(main, again, "00700", tencent);

        // one tap on Edit shows the rows' check icons; a check shows the row's Remove, a tap beside the row hides it again
        settings.finishTradeNoticeEdit.performClick();
        MainScreen.idle();
        assertEquals(main.getString(R.string.com_talrotia_finish), settings.finishTradeNoticeEdit.getText().toString());
        View check = again.getChildAt(0).findViewById(R.id.check_del);
        assertTrue(OnScreen.laidOut(main, check) && ((ImageView) check).getDrawable() != null);
        check.performClick();
        MainScreen.idle();
        assertTrue(OnScreen.laidOut(main, again.getChildAt(0).findViewById(R.id.click_remove)));
        long t = SystemClock.uptimeMillis();
        again.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 1000, 0));
        MainScreen.idle();
        assertEquals(View.VISIBLE, again.getChildAt(0).findViewById(R.id.check_del).getVisibility());
        assertEquals(View.INVISIBLE, again.getChildAt(0).findViewById(R.id.click_remove).getVisibility());
        again.getChildAt(0).findViewById(R.id.check_del).performClick();
        MainScreen.idle();
        again.getChildAt(0).findViewById(R.id.click_remove).performClick();
        MainScreen.waitFor(() -> again.getAdapter().getCount() == 0, 10000);

        // and the server no longer lists it
        settings.backButton.performClick();
        MainScreen.idle();
        assertEquals(0, openWatchlistNotifications(main, settings).getAdapter().getCount());

        // with the server gone the list's request fails: the loading view is hidden and the network error shows
        settings.backButton.performClick();
        MainScreen.idle();
        StandInServer.stop();
        Fragment notice = settings.getChildFragmentManager().findFragmentByTag("CURRENT");
        notice.getView().findViewById(R.id.watchlist_notifications_layout).performClick();
        MainScreen.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.info) != null
                && main.getString(R.string.com_talrotia_net_error).equals(((TextView) d.findViewById(R.id.info)).getText().toString())), 10000);
        assertEquals(View.GONE, ((WatchlistEditFragment) notice.getChildFragmentManager().findFragmentByTag("CURRENT")).getLoading().getVisibility());
    }

    /** Opens the notice page from the settings, then its watchlist notifications row (shown, inside the window); returns the sub-page's list once it asked the server. */
    private static ListView openWatchlistNotifications(MainActivity main, SettingFragment settings) throws Exception {
        Fragment notice = settings.getChildFragmentManager().findFragmentByTag("CURRENT");
        if (notice == null || !notice.isVisible()) {
            settings.getView().findViewById(R.id.setting_notice_layout).performClick();
            MainScreen.idle();
            notice = settings.getChildFragmentManager().findFragmentByTag("CURRENT");
        }
        View row = notice.getView().findViewById(R.id.watchlist_notifications_layout);
        assertTrue(OnScreen.laidOut(main, row));
        long asked = monitorSelects();
        row.performClick();
        MainScreen.waitFor(() -> monitorSelects() > asked, 10000);
        Thread.sleep(500); // the list's reply
        MainScreen.idle();
        Fragment page = notice.getChildFragmentManager().findFragmentByTag("CURRENT");
        assertTrue(page instanceof WatchlistEditFragment);
        return page.getView().findViewById(R.id.draglist);
    }

    /** How many times the app asked the stand-in for the monitored codes. */
    private static long monitorSelects() {
        return StandInServer.get().log.stream().filter(l -> l.contains("/monitor_select")).count();
    }

    /** The list's first row shows the code and the whole name, inside the window. */
    private static void assertRow(MainActivity main, ListView list, String code, String name) {
        View row = list.getChildAt(0);
        TextView codeText = row.findViewById(R.id.drag_list_item_text), nameText = row.findViewById(R.id.drag_list_item_text1);
        assertTrue(OnScreen.laidOut(main, row) && OnScreen.laidOut(main, nameText));
        assertEquals(code, codeText.getText().toString());
        assertEquals(name, nameText.getText().toString());
        assertEquals(0, nameText.getLayout().getEllipsisCount(0)); // the name shows whole
    }
}
