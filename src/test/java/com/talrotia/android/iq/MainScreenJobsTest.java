package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.login.LoginView;
import app.msgtype.TradeConnection;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.mq.MenuNavigation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StandInServer;
import testsupport.MainScreen;
import testsupport.OnScreen;

/** The start behind the checks and the main screen's menu, shortcuts and dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MainScreenJobsTest {

    /**
     * The methods of a class share one JVM and the app's statics: the trading connection a test opened is closed after it, and
     * its screen leaves the window.
     */
    @After
    public void endTradeConnection() {
        TradeConnection.disconnect();
        MainScreen.leave();
    }

    /** The company check's refusal shows its dialog; with the stand-in down the retry bar shows and Retry loads again. */
    @Test
    public void companyRefusalAndRetryBar() throws Exception {
        MainActivity screen = MainScreen.start();
        MainScreen.waitFor(() -> LoginManager.companyBlocked, 20000);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal.isShowing());
        assertEquals(screen.getString(R.string.companyDialogTitle), shadowTitle(refusal));

        MainScreen.open(screen, 20);
        StandInServer.stop();
        MainHelper.refreshDataAsync(screen);
        MainScreen.waitFor(() -> screen.retryLayout.getVisibility() == View.VISIBLE, 20000);
        StandInServer.start();
        long settle = System.currentTimeMillis() + 3000; // the reconnect watch's own retries run first
        MainScreen.waitFor(() -> System.currentTimeMillis() > settle, 5000);
        screen.retryButton.performClick();
        MainScreen.waitFor(() -> screen.retryLayout.getVisibility() != View.VISIBLE, 20000);
    }

    /** The top-level pages open by menu id through the bottom menu's radio group (MenuFragment.onMenuChecked). */
    @Test
    public void topLevelPagesOpenByMenuId() throws Exception {
        MainActivity screen = MainScreen.start();
        int[] working = {10, 20, 85, 90, 92, 93, 99, 100};
        for (int id : working) {
            assertSame("menu " + id, ModuleManager.getFragment(id), MainScreen.open(screen, id));
            assertEquals(id, ModuleManager.curMenuId);
        }
    }

    /** The trade shortcut opens the login popup; after the trading login the bar's saved shortcuts (trade tab among them) open their pages. */
    @Test
    public void shortcutsOpenTheirPages() throws Exception {
        MainActivity screen = MainScreen.start();
        app.login.AppConfig.debugMode = true; // the socket's certificate pin is the code's own: skipped in debug mode only
        screen.findViewById(R.id.tradeShortcut).performClick();
        MainScreen.idle();
        assertTrue(LoginView.isShowing());
        MainScreen.logIn(screen, "demo", "demo1234");
        MainScreen.waitFor(TradeConnection::isConnected, 20000);
        ViewGroup bar = screen.findViewById(R.id.menuRadioGroup);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) ids.add(bar.getChildAt(i).getId());
        assertEquals(SettingHelper.getMenuShortcuts(), ids);
        for (int id : ids) {
            bar.findViewById(id).performClick();
            MainScreen.idle();
            assertSame("menu " + id, ModuleManager.getFragment(id), screen.getSupportFragmentManager().findFragmentById(R.id.main_content));
        }
    }

    /** Saved shortcuts with two ids that have no menu (55, 65) at the end: both are dropped at start, the bar shows the rest. */
    @Test
    public void savedShortcutsWithoutAMenuAreDropped() throws Exception {
        SharedPreferences.Editor saved = RuntimeEnvironment.getApplication().getSharedPreferences("prefSetting", Context.MODE_PRIVATE).edit();
        saved.putInt("menuIconCount", 4).putInt("shortcut1", 30).putInt("shortcut2", 40).putInt("shortcut3", 55).putInt("shortcut4", 65).commit();
        MainActivity screen = MainScreen.start();
        ViewGroup bar = screen.findViewById(R.id.menuRadioGroup);
        assertEquals(2, bar.getChildCount());
        assertEquals(Arrays.asList(30, 40), SettingHelper.getMenuShortcuts());
    }

    /**
     * The menu button opens the navigation of every menu, settings and the notification centre over the page, on a background
     * of its own, each in a cell of its own (a quarter of the width); a tap opens that menu's page, settings over the menu shown.
     */
    @Test
    public void menuButtonOpensTheNavigation() throws Exception {
        MainActivity screen = MainScreen.start();
        int[][] entries = {{80, MenuIconManager.getTotalMenuMap().get(80).getNameRes()}, {99, R.string.setting_title}, {100, R.string.notification_centre_title}};
        for (int[] entry : entries) {
            screen.findViewById(R.id.menuButton).performClick();
            MainScreen.idle();
            assertTrue(MenuNavigation.isShowing());
            ViewGroup grid = (ViewGroup) MenuNavigation.popupMenu;
            assertTrue(grid.getBackground() instanceof ColorDrawable && ((ColorDrawable) grid.getBackground()).getAlpha() == 255);
            for (int i = 0; i < grid.getChildCount(); i++) {
                assertEquals(grid.getWidth() / 4, grid.getChildAt(i).getWidth(), 1);
                assertTrue(((TextView) grid.getChildAt(i)).getCompoundDrawables()[1] != null); // every entry has its icon above its label
                if (screen.getString(entry[1]).equals(((TextView) grid.getChildAt(i)).getText().toString())) grid.getChildAt(i).performClick();
            }
            MainScreen.idle();
            assertTrue(!MenuNavigation.isShowing() && ModuleManager.curMenuId == entry[0]);
            assertSame(ModuleManager.getFragment(entry[0]), screen.getSupportFragmentManager().findFragmentById(R.id.main_content));
        }
        assertEquals(80, ModuleManager.beforeSetting);
    }

    /**
     * The index summary bar atop the quote page cycles through the Hang Seng Index with the HK market's turnover, the Shanghai
     * index with its turnover and the HS China Enterprises Index: each shows the price the market gives it, laid out inside the window.
     */
    @Test
    public void indexBarShowsIndicesAndTurnover() throws Exception {
        MainActivity screen = MainScreen.start();
        StandInServer.get().setPrice("HSIS.HSI", 18123.4);
        StandInServer.get().setPrice("CSI.000001", 3091.2);
        StandInServer.get().setPrice("HSIS.CEI", 6401.5);
        View bar = ((BaseFragment) MainScreen.open(screen, 40)).indexbar.getView();
        TextView hsi = bar.findViewById(R.id.hsiPrice), turnover = bar.findViewById(R.id.aoiTurnover);
        TextView csi = bar.findViewById(R.id.csiPrice), csiTurnover = bar.findViewById(R.id.csiTurnover), cei = bar.findViewById(R.id.ceiPrice);
        MainScreen.waitFor(() -> "18123.40".equals(hsi.getText().toString()) && "3091.20".equals(csi.getText().toString())
                && "6401.50".equals(cei.getText().toString()), 20000);
        // the turnover rows read the market's and Shanghai's turnover: an amount in units, never nothing
        assertTrue(turnover.getText() + " / " + csiTurnover.getText(),
                turnover.getText().toString().matches("[1-9][0-9.]*[KMB]") && csiTurnover.getText().toString().matches("[1-9][0-9.]*[KMB]"));
        MainScreen.waitFor(() -> OnScreen.laidOut(screen, hsi) && OnScreen.laidOut(screen, turnover), 10000);
        MainScreen.waitFor(() -> OnScreen.laidOut(screen, csi) && OnScreen.laidOut(screen, csiTurnover), 10000);
        MainScreen.waitFor(() -> OnScreen.laidOut(screen, cei), 10000);
    }

    /** Back asks before leaving; cancel keeps the screen. */
    @Test
    public void backShowsExitDialog() throws Exception {
        MainActivity screen = MainScreen.start();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.com_talrotia_exit_the_system),
                ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MainScreen.idle();
        assertTrue(!exit.isShowing() && !screen.isFinishing());

    }

    private static String shadowTitle(AlertDialog dialog) {
        return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getTitle());
    }
}
