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
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StartupManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import stubserver.StandInServer;

/**
 * The README's start commands: the real start (the package check fails, BlankActivity) and the main
 * screen behind the checks (StartupManager.init with Welcome as its caller, against the stand-in).
 * Each leaves a picture of the screen in target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    @Test
    public void realStart() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        int versionId = welcome.getResources().getIdentifier("version", "id", welcome.getPackageName());
        assertTrue(((android.widget.TextView) welcome.findViewById(versionId)).getText().length() > 0);

        Intent blank = waitForStart(app, BlankActivity.class, 20000);
        assertEquals(app.getPackageName(), blank.getStringExtra("package"));
        assertTrue(welcome.isFinishing());
        assertEquals(false, Welcome.mainLaunched);
        BlankActivity screen = Robolectric.buildActivity(BlankActivity.class, blank).setup().get();
        savePng(screen, "target/start-blank.png");
    }

    @Test
    public void mainScreen() throws Exception {
        StandInServer.start();
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        final Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        // the success branch of MainHelper.checkPackageAndLaunch, on its worker thread as there
        Thread start = new Thread(() -> StartupManager.init(welcome, welcome.getApplicationContext()));
        start.start();
        Intent main = waitForStart(app, MainActivity.class, 60000);
        assertTrue(Welcome.mainLaunched);
        assertNotNull(AppHelper.getNormalToken());
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, com.talrotia.library.android.mq.ModuleManager.curMenuId);
        savePng(screen, "target/start-main.png");
    }

    /** Runs the main looper until an activity of the given class is started (other starts are skipped). */
    static Intent waitForStart(Application app, Class<? extends Activity> cls, long timeoutMs) throws InterruptedException {
        ShadowApplication shadow = shadowOf(app);
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadow.getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    static void savePng(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(path);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
