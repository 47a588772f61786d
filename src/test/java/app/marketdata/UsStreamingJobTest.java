/*
 * Logs in through the main screen before each test, then subscribes to AAPL's fields 1 and 34
 * through CoreManager's core and polls the last data map the callback stored. A price set on the
 * StandInServer must reach field 34, both on the first socket and again after the server drops its
 * sockets. The core is released and the server stopped once, after all tests of the class.
 */
package app.marketdata;

import static org.junit.Assert.assertTrue;

import app.event.ResponseWrapper;
import market.MarketType;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;


import app.login.AppConfig;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LoginManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StandInServer;
import testsupport.MainScreen;

/** US streaming through CoreManager's core: started by the login's US module, it follows the stand-in's prices and comes back after a drop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsStreamingJobTest {
    /**
     * Set in up and used by the test to push prices and drop sockets.
     */
    private static StandInServer srv;

    /** The login popup's trading login (demo) chains the quote-server login, whose US module (delayed feed) sets the core's user id and token. */
    @Before
    public void up() throws Exception {
        MainActivity screen = MainScreen.start();
        srv = StandInServer.get();
        AppConfig.debugMode = true; // the trading socket's certificate pin is the code's own: skipped in debug mode only
        MainScreen.logIn(screen, "demo", "demo1234");
        // The test waits on this flag because the core's user id and token come from the
        // quote-server login.
        MainScreen.waitFor(() -> LoginManager.quoteServerLoggedIn, 20000);
    }

    @AfterClass
    public static void down() {
        // Releases the core before stopping the server it connects to.
        CoreManager.getInstance().release();
        StandInServer.stop();
    }

    /**
     * True once the last stored map's field 34 parses to exactly the given price; the exact double
     * comparison holds for 201.5 and 202.25, which are exact in binary.
     */
    private static boolean at(AtomicReference<Map<String, Object>> last, double price) {
        Map<String, Object> f = last.get();
        return f != null && Double.parseDouble(String.valueOf(f.get("34"))) == price;
    }

    @Test
    public void aSubscribedQuoteFollowsThePriceAndComesBackAfterADrop() throws Exception {
        // the login alone connects the core: its feed socket logs in, and the pages' US lists then stream (mode 2)
        MainScreen.waitFor(() -> CoreManager.getInstance().getCore().isActive() && AppStateFlags.isModeTwo(), 10000);
        AppHelper.useNewLayout = true; // MainHelper.isLoggedIn(): the state the login leaves, its completion steps done
        CoreManager cm = CoreManager.getInstance();
        AtomicReference<Map<String, Object>> last = new AtomicReference<>();
        // Only TYPE_DATA replies that carry an AAPL entry replace last; any other reply leaves the
        // stored map as it was.
        cm.getCore().subscribeQuote("aapl", r -> {
            Map<String, Map<String, Object>> d = (Map<String, Map<String, Object>>) r.getData();
            if (r.getType() == ResponseWrapper.TYPE_DATA && d.get("AAPL") != null) last.set(d.get("AAPL"));
        }, MarketType.US_CORE, Arrays.asList("AAPL"), Arrays.asList("1", "34"));
        // Waits for the first snapshot before moving the price, so the next wait shows a streamed
        // change rather than the first reply.
        MainScreen.waitFor(() -> last.get() != null, 10000);
        srv.setPrice("AAPL", 201.5);
        MainScreen.waitFor(() -> at(last, 201.5), 10000);
        assertTrue(cm.getCore().isActive());

        srv.dropSockets(); // the core reopens its socket, logs in again and resubscribes
        srv.setPrice("AAPL", 202.25);
        // 202.25 is set only after the drop, so seeing it shows the core resubscribed on its new
        // socket.
        MainScreen.waitFor(() -> at(last, 202.25), 10000);
    }
}
