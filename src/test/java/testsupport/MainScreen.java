package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.core2.UpdateChecker;
import app.login.LoginView;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.StartupManager;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubserver.StandInServer;

/**
 * Shared start for the tests of every part: the stand-in, the success branch of
 * MainHelper.checkPackageAndLaunch (StartupManager.init with Welcome as its caller, on a worker thread),
 * and MainActivity built from the intent that branch starts. Needs @Config(application = MyApplication.class).
 */
public final class MainScreen {

    private MainScreen() {}

    /** The splash screen that start() built (its progress bar, its version line). */
    public static Welcome welcome;

    private static Thread initThread;

    /** Starts the stand-in and the app behind the checks; returns MainActivity (first page: menu 20), looper idle. */
    public static MainActivity start() throws Exception {
        StandInServer.start();
        // as in a new process: the earlier start's load has ended (it would set this start's flags), and the splash waits
        // for this start's token and lists (a class's earlier test left them set)
        for (long end = System.currentTimeMillis() + 30000; initThread != null && initThread.isAlive() && System.currentTimeMillis() < end; ) {
            idle(); // its replies come through the main looper
            initThread.join(50);
        }
        if (app.msgtype.TradeConnection.isConnected()) { // nor is an earlier test's trade socket, which a new login would take for its own
            app.msgtype.TradeConnection.disconnect();
            waitFor(() -> !app.msgtype.TradeConnection.isConnected(), 10000);
        }
        StartupManager.setInitFlags(0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        initThread = new Thread(() -> StartupManager.init(welcome, welcome.getApplicationContext()));
        initThread.start();
        Intent main = waitForStart(MainActivity.class, 60000);
        // what MainActivity.onCreate does first: the version reply may already wait on the main looper, ahead of it
        UpdateChecker.checking = false;
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        return screen;
    }

    /** Opens a top-level page as the bottom menu does (ModuleManager.changeMainMenu); returns the page shown. */
    public static Fragment open(MainActivity screen, int menuId) {
        ModuleManager.changeMainMenu(menuId);
        idle();
        return screen.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Logs in through the login popup (LoginView) as a user does: its button starts the trading login. */
    public static void logIn(MainActivity screen, String user, String password) {
        LoginView.show(screen);
        idle();
        AlertDialog popup = (AlertDialog) LoginView.loginDialog;
        ViewGroup form = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(user);
        ((EditText) form.getChildAt(1)).setText(password);
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * After a test: its screen leaves the window, so a feed's or timer's late update lays out nothing while Robolectric sets up
     * the class's next test (before its application is there).
     */
    public static void leave() {
        if (com.talrotia.library.android.util.AppHelper.currentActivity == null) return;
        android.view.View decor = com.talrotia.library.android.util.AppHelper.currentActivity.getWindow().getDecorView();
        if (decor.isAttachedToWindow()) com.talrotia.library.android.util.AppHelper.currentActivity.getWindowManager().removeViewImmediate(decor);
    }

    /** Runs the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and sleeps until the condition holds (network replies come on real threads). */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + timeoutMs + " ms");
            Thread.sleep(50);
        }
    }

    /**
     * Runs the main looper one task at a time until an activity of the given class is started (other starts
     * are skipped), so that the caller builds it before any later task (UpdateChecker's reply is held
     * for MainActivity.onCreate).
     */
    public static Intent waitForStart(Class<? extends Activity> cls, long timeoutMs) throws InterruptedException {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Intent next;
            while ((next = shadow.getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) return next;
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** A file under the build folder (the parent of test-classes), for pictures of screens. */
    public static File buildFile(String name) throws Exception {
        File testClasses = new File(MainScreen.class.getResource("/robolectric.properties").toURI()).getParentFile();
        return new File(testClasses.getParentFile(), name);
    }
}
