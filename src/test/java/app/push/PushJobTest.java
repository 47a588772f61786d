/*
 * These Robolectric tests share one StandInServer: each test starts the main screen and fetches
 * the server first, leaves the screen afterwards, and the server stops once after the whole class.
 * The first test calls PushSettingsApi.enableMessageTypes and pumps the main looper until the
 * callback fires, then reads what the server recorded under the token. The second hands a
 * data-only RemoteMessage to the messaging service and reads the posted notification from the
 * shadow NotificationManager.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.talrotia.android.iq.gcm.MyFirebaseMessagingService;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.talrotia.android.iq.MyApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StandInServer;
import testsupport.MainScreen;

// Push registration through PushSettingsApi reaches the stand-in; a message handed to the FCM service shows its notification.
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushJobTest {

    /** Each test's screen leaves the window after it (MainScreen.leave). */
    @After
    public void leaveScreen() {
        MainScreen.leave();
    }
    private static StandInServer srv;

    @Before
    public void up() throws Exception {
        MainScreen.start();
        srv = StandInServer.get();
    }

    @AfterClass
    public static void down() { StandInServer.stop(); }

    @Test
    public void tokenAndMessageTypesReachTheServer() throws Exception {

        // The callback's outcome reaches the test thread through a latch and an atomic flag,
        // because the test must keep pumping the looper while it waits.
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean ok = new AtomicBoolean();
        PushSettingsApi.enableMessageTypes(success -> { ok.set(success); done.countDown(); }, "tok-1", "101", "205");
        // The loop idles the main looper and sleeps 10 ms up to 500 times, about 5 s in all, and
        // stops as soon as the callback counts the latch down; if it never does, ok stays false
        // and the next assertion fails.
        for (int i = 0; i < 500 && done.getCount() > 0; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(10); }
        assertTrue(ok.get());
        // The server keys registrations by token; message type 101 shows up as the entry
        // "type.101" set to "on", and the client channel is recorded as "ADR".
        Map<String, String> reg = srv.pushRegistrations().get("tok-1");
        assertEquals("on", reg.get("type.101"));
        assertEquals("ADR", reg.get("clientChannel"));
    }

    @Test
    public void aPushMessageShowsItsNotification() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The data map holds only a "message" key and there is no notification payload, so the
        // text the assertion finds must come from the service's own handling of that value.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "HSI up 2%"), null));
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first posted notification; if nothing was posted, the list is empty and
        // the call throws, failing the test.
        Notification n = org.robolectric.Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertEquals("HSI up 2%", n.extras.getString(Notification.EXTRA_TEXT));
    }
}
