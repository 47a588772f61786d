/*
 * Checks that HK price pushes reach the client's cache through RequestCommand, RequestUtils and
 * ConnectionManager, and that they arrive again after the server drops every socket. The server
 * handle is shared across tests, and the class-wide teardown disconnects the client before
 * releasing prices and stopping the server.
 */
package connection;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.model2.QuoteStruct;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.RequestUtils;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import com.talrotia.android.iq.MyApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StandInServer;
import testsupport.MainScreen;

// HK streaming through RequestCommand / RequestUtils / ConnectionManager against the running stand-in.
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HkStreamingJobTest {
    private static StandInServer srv;

    @Before
    public void up() throws Exception {
        MainScreen.start();
        srv = StandInServer.get();
    }

    @AfterClass
    public static void down() {
        RequestUtils.disconnect();
        srv.releasePrices();
        StandInServer.stop();
    }

    /**
     * Polls every 10 ms for up to 1000 tries (about 10 seconds), then checks once more, so that a
     * timeout fails the test rather than passing silently.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    private static boolean nominal(double price) {
        QuoteStruct q = ConnectionManager.dataSink.cache.get("00700");
        // The price is field "34" of the cached quote, compared as an exact double. The pushed
        // value must therefore parse back to exactly the value set, and a missing field parses
        // "null" and throws.
        return q != null && Double.parseDouble(String.valueOf(q.getFieldMap().get("34"))) == price;
    }

    @Test
    public void aSubscribedCodeReceivesPushedFieldsAndAgainAfterADrop() throws Exception {
        // The user id and both session parts are set before bindSession, which must leave the
        // connection both connected and ready before any request is made.
        AppHelper.altUserId = "u1";
        LoginManager.setSessionPrefix("p1");
        LoginManager.setSessionSuffix("s1");
        RequestUtils.bindSession();
        assertTrue(RequestUtils.isConnected() && RequestUtils.isReady());
        RequestCommand.submitCodeListRequest(Arrays.asList("00700"), Arrays.asList("1", "34", "40", "36"), "2");
        await(() -> ConnectionManager.dataSink.cache.containsKey("00700"));
        srv.setPrice("00700", 401.2);
        await(() -> nominal(401.2));
        // Field "36" was among the subscribed fields, so it must arrive alongside the price.
        assertNotNull(ConnectionManager.dataSink.cache.get("00700").getFieldMap().get("36"));

        // After the drop, the test waits first for the disconnect and then for the reconnect. A
        // new price arriving only after that shows that the subscription was made again on the new
        // socket.
        srv.dropSockets();
        await(() -> !RequestUtils.isConnected());
        await(RequestUtils::isConnected);
        srv.setPrice("00700", 402.4);
        await(() -> nominal(402.4));
    }
}
