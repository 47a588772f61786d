/*
 * Exercises the two start paths and saves a PNG of each screen. realStart builds the Welcome
 * splash with Robolectric, waits for it to start BlankActivity with the package name, and draws
 * that screen. mainScreen starts the app through MainScreen.start, then checks the state the
 * startup leaves: the token, the default menu, the full progress bar, the version check request
 * and the loaded tables. It then checks the bottom bar's geometry against the 1080x1920 screen
 * that savePng also draws. The @After hook removes each test's screen.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StartupManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StandInServer;
import testsupport.MainScreen;

/**
 * The README's start commands: the real start (the package check fails, BlankActivity) and the main
 * screen behind the checks (StartupManager.init with Welcome as its caller, against the stand-in).
 * Each leaves a picture of the screen in the build folder (a 1080x1920 screen).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    /** Each test's screen leaves the window after it (MainScreen.leave). */
    @After
    public void leaveScreen() {
        MainScreen.leave();
    }

    @Test
    public void realStart() throws Exception {
        Welcome.mainLaunched = false; // as in a new process (another test may have run the success branch)
        Application app = RuntimeEnvironment.getApplication();
        // MyApplication's default CookieHandler and the initialized image loader must already be
        // in place before any activity is built.
        assertTrue(java.net.CookieHandler.getDefault() == MyApplication.cookieManager
                && com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited());
        // The notification permission is granted before the splash is built, so the splash starts
        // with it already held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // setup() runs the splash through create, start and resume, which starts the startup
        // checks.
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        // the splash names the version the manifest declares
        assertEquals(welcome.getString(R.string.version) + "  3.0.3", ((TextView) welcome.findViewById(R.id.version)).getText().toString());

        // Waits up to 20 s for an intent that starts BlankActivity and returns that intent.
        Intent blank = MainScreen.waitForStart(BlankActivity.class, 20000);
        assertEquals(app.getPackageName(), blank.getStringExtra("package"));
        // On this branch the splash finishes and the main screen is never launched.
        assertTrue(welcome.isFinishing());
        assertEquals(false, Welcome.mainLaunched);
        // BlankActivity is built from the captured intent so its screen can be drawn.
        BlankActivity screen = Robolectric.buildActivity(BlankActivity.class, blank).setup().get();
        savePng(screen, "start-blank.png");
    }

    @Test
    public void mainScreen() throws Exception {
        MainActivity screen = MainScreen.start();
        assertTrue(Welcome.mainLaunched);
        assertNotNull(AppHelper.getNormalToken());
        // Menu 20 is the page the main screen shows first.
        assertEquals(20, com.talrotia.library.android.mq.ModuleManager.curMenuId);
        // the splash's bar was full when it started the main screen (StartupManager's three steps)
        ProgressBar progress = MainScreen.welcome.findViewById(R.id.progressBar1);
        assertEquals(progress.getMax(), progress.getProgress());
        // The version check request must carry ver=3.0.3, the version the splash shows.
        MainScreen.waitFor(() -> StandInServer.get().log.stream().anyMatch(l -> l.contains("version/check") && l.contains("ver=3.0.3")), 10000);
        // the check's answer for the latest release (market.txt's app_latest 3.0.3) is kept, and version.txt gives the login images' version
        MainScreen.waitFor(() -> "0".equals(RuntimeEnvironment.getApplication().getSharedPreferences("VersionTokenTradeDay", 0).getString("versionCode", null))
                && app.login.LoginView.epVersion == 1, 10000);
        // the CS hotline (market.txt's C line) and the static tables come at the start: the data store lists none as missing
        // but 18, whose session map AppHelper.getSessionRanges takes from the loaded table when a page first asks for it
        MainScreen.waitFor(() -> "2345 6789".equals(app.login.AppConfig.pendingMessage), 10000);
        // getMissingCodes returns two lists: the second must be empty, and the first may hold only
        // "18"; allMatch is true on an empty stream, so the check also passes when nothing is
        // missing.
        MainScreen.waitFor(() -> StartupManager.getDataStore().getMissingCodes()[1].isEmpty()
                && StartupManager.getDataStore().getMissingCodes()[0].stream().allMatch("18"::equals), 20000);
        savePng(screen, "start-main.png");
        // the bottom menu's items lie inside the window, none under the trade shortcut or the menu button (inside it too)
        ViewGroup bar = screen.findViewById(R.id.menuRadioGroup);
        assertTrue(bar.getChildCount() > 0);
        // One buffer is reused for every getLocationInWindow call, so each value is read before
        // the next call overwrites it.
        int[] at = new int[2];
        View[] buttons = {screen.findViewById(R.id.tradeShortcut), screen.findViewById(R.id.menuButton)};
        assertTrue(buttons[0].isShown());
        for (View b : buttons) {
            b.getLocationInWindow(at);
            // Both buttons must have a width and fit between x 0 and 1080.
            assertTrue(b.getWidth() > 0 && at[0] >= 0 && at[0] + b.getWidth() <= 1080);
        }
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            item.getLocationInWindow(at);
            assertTrue("menu " + item.getId() + " at y=" + at[1] + ", " + item.getHeight() + " px high",
                    item.getHeight() > 0 && at[1] >= 0 && at[1] + item.getHeight() <= 1920 && at[0] + item.getWidth() <= 1080);
            // The item's right edge is saved here because the loop below overwrites at with each
            // button's position.
            int right = at[0] + item.getWidth();
            for (View b : buttons) {
                b.getLocationInWindow(at);
                // Each item must end at or before each button's left edge, so the buttons lie to
                // the right of all menu items.
                assertTrue("menu " + item.getId() + " ends at x=" + right + ", under " + b + " at x=" + at[0], right <= at[0]);
            }
        }
        // the page (the dashboard's last rows) ends where the bar's background (topBar) begins, 1 px of rounding aside: the
        // menu's strip above that bar paints nothing over it
        View content = screen.findViewById(R.id.main_content);
        content.getLocationInWindow(at);
        int pageEnd = at[1] + content.getHeight();
        screen.findViewById(R.id.topBar).getLocationInWindow(at);
        // The page may end up to 1 px below the top of topBar: a page ending at 1701 passes when
        // topBar starts at 1700.
        assertTrue("page ends at y=" + pageEnd + ", bar at y=" + at[1], pageEnd <= at[1] + 1);
        // A null background on the menu fragment's view means its strip paints nothing over the
        // bar.
        assertEquals(null, screen.getSupportFragmentManager().findFragmentById(R.id.menu).getView().getBackground());
    }

    /** Draws the screen into a PNG under the build folder. */
    static void savePng(Activity activity, String name) throws Exception {
        // The decor view is measured and laid out at exactly 1080x1920, so the picture has the
        // size the bounds checks assume.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // MainScreen.buildFile picks the path in the build folder; its parent folders are made
        // before writing.
        File out = MainScreen.buildFile(name);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
