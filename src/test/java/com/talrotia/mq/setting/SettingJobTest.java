/*
 * Exercises the settings screen through the real main activity: opening each sub-page, switching
 * language and theme, and the server-backed notice and password pages. Navigation runs through the
 * menu button or MainScreen.open, and the sub-page being shown is always found in
 * SettingFragment's child manager under the tag "CURRENT". The language and theme switches rebuild
 * the screen, so after them views are reached through AppHelper.currentActivity and
 * SettingFragment.getInstance() rather than earlier references. Server traffic is observed by
 * counting /user_setting.do lines in the StandInServer log, and static login state is restored
 * afterwards so that later tests are not affected.
 */
package com.talrotia.mq.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.core2.LoginParams;
import app.core2.TfaLoginHelper;
import app.login.AppConfig;
import app.login.LoginView;
import app.resources.ViewIds;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuNavigation;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;
import testsupport.MainScreen;
import testsupport.OnScreen;

/**
 * Robolectric's native graphics mode is used so that the on-screen and colour checks below run
 * against real layout and drawing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingJobTest {

    /** Each test's screen leaves the window after it (MainScreen.leave). */
    @After
    public void leaveScreen() {
        MainScreen.leave();
    }

    /**
     * Settings open from the menu button's navigation; each row opens its page, laid out with its rows on the screen; the language
     * switch gives the settings' and the bottom menu's labels in the language chosen, the trade shortcut's too, over the page settings
     * were opened from; the dark theme gives the window and the menu button's grid a dark colour beneath the rows' light text, and White after it a light one beneath dark text.
     */
    @Test
    public void settingsOpensEverySubPageAndSwitchesTheLanguage() throws Exception {
        MainActivity main = MainScreen.start();
        main.findViewById(R.id.menuButton).performClick();
        MainScreen.idle();
        // Every child of the menu grid is cast to TextView; a child of another kind would throw
        // ClassCastException.
        ViewGroup grid = (ViewGroup) MenuNavigation.popupMenu;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (main.getString(R.string.setting_title).equals(((TextView) grid.getChildAt(i)).getText().toString())) grid.getChildAt(i).performClick();
        }
        MainScreen.idle();
        SettingFragment settings = (SettingFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        View root = settings.getView();
        assertNotNull(root);
        // rows, pages and pageRows are parallel arrays: row i must open a page of class pages[i]
        // whose pageRows[i] view is laid out, so all three must keep the same length and order.
        int[] rows = {R.id.setting_theme_color_layout, R.id.setting_updown_color_layout, R.id.setting_shortcut_layout,
                R.id.setting_mygroup_layout, R.id.setting_notice_layout, R.id.setting_step_btn_layout,
                R.id.setting_timeout_layout, R.id.setting_data_usage_layout, R.id.setting_statement_layout,
                R.id.setting_access_right};
        Class<?>[] pages = {BgColorFragment.class, UpDownColorFragment.class, SettingShortCutFM.class, MyGroupFM.class,
                NoticeSettingFragment.class, StepUpBtnFragment.class, TimeoutFragment.class, DataUsageFM.class,
                DisclaimerFragment.class, AccessRightFM.class};
        int[] pageRows = {R.id.setting_bg1_layout, R.id.setting_choice_list, R.id.setting_shortcut_container, R.id.setting_two_layout,
                R.id.dividend_alerts_layout, R.id.setting_left_plus_layout, R.id.fivemin_layout, R.id.wifi_send, R.id.setting_statement_tv1, R.id.hk_right};
        for (int i = 0; i < rows.length; i++) {
            View row = root.findViewById(rows[i]);
            // A hidden row skips the on-screen check but is still clicked, so its page must open
            // all the same.
            assertTrue(pages[i].getSimpleName(), row.getVisibility() != View.VISIBLE || OnScreen.laidOut(main, row)); // the rows the page shows
            row.performClick();
            MainScreen.idle();
            Fragment page = settings.getChildFragmentManager().findFragmentByTag("CURRENT");
            assertEquals(pages[i], page.getClass());
            assertTrue(pages[i].getSimpleName(), OnScreen.laidOut(main, page.getView().findViewById(pageRows[i])));
            // Returning to the settings list before the next row is needed, otherwise root's rows
            // would not be the ones on screen.
            settings.popSubPage();
            MainScreen.idle();
        }
        root.findViewById(R.id.setting_lan_tc).performClick();
        MainScreen.idle();
        // Strings are read from the application context's resources, so the checks see the
        // app-wide configuration that the switch changed, not just this activity's.
        Resources app = main.getApplicationContext().getResources();
        assertEquals("主題顏色", app.getString(R.string.setting_row_theme));
        assertEquals("新聞", app.getString(R.string.newsTitle));
        // the bottom bar's trade shortcut, in the main screen the switch recreated
        assertEquals("交易", ((TextView) AppHelper.currentActivity.findViewById(R.id.tradeShortcutText)).getText().toString());
        assertEquals(20, ModuleManager.lastMenuId); // the page beneath settings, which their home button opens
        SettingFragment.getInstance().getView().findViewById(R.id.setting_lan_en).performClick(); // the page as the switch rebuilt it
        MainScreen.idle();
        // The switch to English must update the configuration's first locale and the stored
        // language code together.
        assertEquals(Locale.ENGLISH, app.getConfiguration().getLocales().get(0));
        assertEquals("E", SettingHelper.getLanCode());
        assertEquals("Theme colour", app.getString(R.string.setting_row_theme));
        // Building the grid while White is still in effect means that the check further down tests
        // a grid made before the theme changed.
        AppHelper.currentActivity.findViewById(R.id.menuButton).performClick(); // the grid, built under White
        MenuNavigation.dismissNavigation();
        SettingFragment.getInstance().getView().findViewById(R.id.setting_theme_color_layout).performClick();
        MainScreen.idle();
        // The third colour row picks the dark theme, stored as bgColor 2; the first row, used at
        // the end, gives 0.
        SettingFragment.getInstance().getChildFragmentManager().findFragmentByTag("CURRENT").getView().findViewById(R.id.setting_bg3_layout).performClick();
        MainScreen.idle();
        assertEquals(2, SettingHelper.bgColor);
        View dark = AppHelper.currentActivity.getSupportFragmentManager().findFragmentById(R.id.main_content).getView(); // the page the theme rebuilt
        TextView label = (TextView) ((ViewGroup) dark.findViewById(R.id.setting_theme_color_layout)).getChildAt(0);
        // The window background must be a plain ColorDrawable, otherwise this cast throws.
        int window = ((ColorDrawable) AppHelper.currentActivity.getWindow().getDecorView().getBackground()).getColor();
        // Dark means a window luminance below 0.1 with label text above 0.9; the White check at
        // the end reverses this with a window above 0.5 and text below 0.1.
        assertTrue(Color.luminance(window) < 0.1f && Color.luminance(label.getCurrentTextColor()) > 0.9f);
        AppHelper.currentActivity.findViewById(R.id.menuButton).performClick(); // the menu button's grid takes the dark theme too
        MainScreen.idle();
        assertTrue(Color.luminance(((ColorDrawable) MenuNavigation.popupMenu.getBackground()).getColor()) < 0.1f);
        MenuNavigation.dismissNavigation();
        // White again after Dark: the rebuilt page's labels dark on the light window
        AppHelper.currentActivity.getSupportFragmentManager().findFragmentById(R.id.main_content).getChildFragmentManager().findFragmentByTag("CURRENT").getView().findViewById(R.id.setting_bg1_layout).performClick();
        MainScreen.idle();
        View light = AppHelper.currentActivity.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        label = (TextView) ((ViewGroup) light.findViewById(R.id.setting_theme_color_layout)).getChildAt(0);
        window = ((ColorDrawable) AppHelper.currentActivity.getWindow().getDecorView().getBackground()).getColor();
        assertTrue(SettingHelper.bgColor == 0 && Color.luminance(window) > 0.5f && Color.luminance(label.getCurrentTextColor()) < 0.1f);
    }

    /**
     * Only valid while the notice page is the CURRENT sub-page; with another page shown, the
     * lookup gives null or the wrong view.
     */
    private static CheckBox tradeNotifications(SettingFragment settings) {
        return settings.getChildFragmentManager().findFragmentByTag("CURRENT").getView().findViewById(R.id.tradeNotification_btn);
    }

    /**
     * Counts every logged request to /user_setting.do since the server's log began; tests compare
     * this count before and after an action.
     */
    private static long settingRequests() {
        return StandInServer.get().log.stream().filter(l -> l.contains("/user_setting.do")).count();
    }

    /** The notice page for a login whose trade session the server no longer knows: the load is refused, and the trade notifications switch stays as laid out, unticked. */
    @Test
    public void aRefusedLoadLeavesTheTradeNotificationsSwitchAlone() throws Exception {
        MainActivity main = MainScreen.start();
        // The layout flag is saved and put back in finally, together with the session entry, so
        // later tests see the starting state even when an assertion fails.
        boolean layout = AppHelper.useNewLayout;
        try {
            MainHelper.applyLoginState(new Intent().putExtra("loginState", true)); // what the login page hands over
            LoginParams.valueMap.put("sessionId", "ended"); // a session that ended on the server
            SettingFragment settings = (SettingFragment) MainScreen.open(main, 99);
            long before = settingRequests();
            settings.getView().findViewById(R.id.setting_notice_layout).performClick();
            // Exactly one new request must be logged, which proves that opening the notice page
            // made the load that is then refused.
            MainScreen.waitFor(() -> settingRequests() == before + 1, 10000);
            Thread.sleep(500); // the refusal
            MainScreen.idle();
            // The switch must still be unticked after the refusal has been handled, so a refused
            // reply changes nothing.
            assertFalse(tradeNotifications(settings).isChecked());
        } finally {
            AppHelper.useNewLayout = layout;
            LoginParams.valueMap.remove("sessionId");
        }
    }

    /** After a trade login: a password dialog's change form lays each field beside its caption; the password changes under the system parameters' rules, trade notifications turn off on the server, the server option is kept, logout opens the login. */
    @Test
    public void thePasswordChangesUnderTheRulesTheServerOptionIsKeptAndLogoutOpensTheLogin() throws Exception {
        MainActivity main = MainScreen.start();
        AppConfig.debugMode = true; // the socket's certificate pin is the code's own: skipped in debug mode only
        MainScreen.logIn(main, "demo", "demo1234");
        // The session id appears only once the trade login has finished, and the dialogs below
        // need it.
        MainScreen.waitFor(() -> LoginParams.valueMap != null && LoginParams.valueMap.get("sessionId") != null, 20000);
        // a login's password dialog opens the change form on "change now": each field beside its caption, its buttons in the window
        TfaLoginHelper.showPasswordExpiryDialog(5);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.confirm).performClick();
        MainScreen.idle();
        Dialog change = ShadowDialog.getLatestDialog();
        View frame = change.getWindow().getDecorView();
        // The dialog's window is measured and laid out at 1080 x 1920 by hand so that
        // getLocationInWindow returns real positions.
        frame.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 1080, 1920);
        int[] at = new int[2];
        change.findViewById(R.id.confirm).getLocationInWindow(at);
        assertTrue(change.findViewById(R.id.confirm).isShown() && at[1] > 0 && at[1] + change.findViewById(R.id.confirm).getHeight() <= 1920);
        // The caption is the first child of the old password field's parent, so the field and its
        // caption share one container.
        assertEquals(main.getString(R.string.old_pwd), ((TextView) ((ViewGroup) change.findViewById(R.id.old_pwd).getParent()).getChildAt(0)).getText().toString());
        change.findViewById(R.id.cancel).performClick();
        MainHelper.applyLoginState(new Intent().putExtra("loginState", true)); // what the login page hands over
        SettingFragment settings = (SettingFragment) MainScreen.open(main, 99);
        View root = settings.getView();
        root.findViewById(R.id.setting_change_pwd).performClick();
        MainScreen.idle();
        View form = settings.getChildFragmentManager().findFragmentByTag("CURRENT").getView();
        // The rule line must begin with the minimum-length text formatted with 8, the same minimum
        // that the "short1" try breaks.
        assertTrue(((TextView) form.findViewById(R.id.pwd_specify_content)).getText().toString().startsWith(main.getString(R.string.specify_character_line, "8")));
        // Each row gives the old password, the new password (typed twice), and text the info
        // dialog must contain. For example, "short1" has 6 characters, under the 8 required. The
        // successful row comes last so that every earlier row still uses the password the account
        // logged in with.
        String[][] tries = {{"demo1234", "short1", "at least 8"}, {"demo1234", "lowercase99", "needs LUN"}, {"wrong", "NewPass99", "wrong password"},
                {"demo1234", "NewPass99", main.getString(R.string.change_success)}};
        for (String[] t : tries) {
            ((EditText) form.findViewById(R.id.old_pwd)).setText(t[0]);
            ((EditText) form.findViewById(R.id.new_pwd)).setText(t[1]);
            ((EditText) form.findViewById(R.id.confirm_new_pwd)).setText(t[1]);
            form.findViewById(R.id.confirm).performClick();
            MainScreen.waitFor(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(ViewIds.info) != null && ((TextView) d.findViewById(ViewIds.info)).getText().toString().contains(t[2]);
            }, 10000);
            // Dismissing each info dialog before the next try lets the next wait match only the
            // dialog raised by that try.
            ShadowDialog.getLatestDialog().dismiss();
        }
        settings.popSubPage();
        MainScreen.idle();
        // the notice page's trade notifications follow the server's setting: turned off (after the disclaimer), still off when reopened
        root.findViewById(R.id.setting_notice_layout).performClick();
        // The counts 1, 2 and 3 are absolute: the first load, the change, and the reload. They
        // assume that no earlier /user_setting.do request is in the log. The first load must show
        // the switch ticked, as the server reports it.
        MainScreen.waitFor(() -> settingRequests() == 1 && tradeNotifications(settings).isChecked(), 10000);
        settings.getChildFragmentManager().findFragmentByTag("CURRENT").getView().findViewById(R.id.tradeNotification_layout).performClick();
        // Turning the switch off first shows the disclaimer; its confirm button is what sends the
        // change counted as request 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> settingRequests() == 2, 10000);
        settings.popSubPage();
        root.findViewById(R.id.setting_notice_layout).performClick();
        MainScreen.waitFor(() -> settingRequests() == 3, 10000);
        Thread.sleep(500); // the reply of the third request
        MainScreen.idle();
        // The reopened page must show the switch unticked, which is read back from the server
        // after the change.
        assertTrue(OnScreen.laidOut(main, tradeNotifications(settings)) && !tradeNotifications(settings).isChecked());
        settings.popSubPage();
        MainScreen.idle();
        root.findViewById(R.id.setting_server_option_icon_on).performClick();
        // The server option's tap must be written to the "prefSetting" preferences under
        // serverOption straight away, with no idle step needed.
        assertTrue(main.getSharedPreferences("prefSetting", Context.MODE_PRIVATE).getBoolean("serverOption", false));
        root.findViewById(R.id.setting_logout).performClick();
        MainScreen.idle();
        assertTrue(LoginView.isShowing());
    }
}
