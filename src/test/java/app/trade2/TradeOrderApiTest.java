package app.trade2;

import static org.junit.Assert.assertEquals;

import com.talrotia.library.android.util.AppHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import stubserver.StandInServer;

/** Place, modify and cancel an HK order through TradeApi against the trading stand-in, with the reply codes the tickets read. */
@RunWith(RobolectricTestRunner.class)
public class TradeOrderApiTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    private static Map<String, String> await(String[] box) {
        long end = System.currentTimeMillis() + 10000;
        while (box[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        return TradeUtil.parseJsonToMap(box[0]);
    }

    @Test
    public void newModifyCancelOrderWithReplyCodes() {
        AppHelper.appContext = RuntimeEnvironment.getApplication();
        AppHelper.appResources = AppHelper.appContext.getResources();
        String sid = server.trading_open("demo");
        final String[] box = new String[1];
        // a lot-size slip is refused by the exchange side
        TradeApi.newOrder(r -> box[0] = r, null, sid, "C10001", "100001", "C", "B", "5", "L", 1.0, 1, "Y", "N", "", "", "HKG");
        assertEquals("-1", await(box).get("returnCode"));
        // over the account's trading limit (HKD 500,000): -100 with the figures the warning shows; resent with the warning off, the approval; resent to credit control, placed
        box[0] = null;
        TradeApi.newOrder(r -> box[0] = r, null, sid, "C10001", "100001", "C", "B", "5", "L", 1.0, 600000, "Y", "N", "", "", "HKG");
        Map<String, String> warned = await(box);
        assertEquals("-100", warned.get("returnCode"));
        assertEquals(500000.0, Double.parseDouble(warned.get("considerationAmount")), 0);
        box[0] = null;
        TradeApi.newOrder(r -> box[0] = r, null, sid, "C10001", "100001", "C", "B", "5", "L", 1.0, 600000, "N", "N", "", "", "HKG");
        assertEquals("Y", await(box).get("ccAvailable")); // over the purchase power: 20008, credit control may approve
        box[0] = null;
        TradeApi.newOrder(r -> box[0] = r, null, sid, "C10001", "100001", "C", "B", "5", "L", 1.0, 600000, "N", "Y", "", "", "HKG");
        assertEquals("0", await(box).get("returnCode"));
        box[0] = null;
        TradeApi.newOrder(r -> box[0] = r, null, "nosuch", "C10001", "100001", "C", "B", "5", "L", 1.0, 400, "Y", "N", "", "", "HKG");
        assertEquals("-3", await(box).get("returnCode")); // the ticket's session-expired result
        box[0] = null;
        TradeApi.newOrder(r -> box[0] = r, null, sid, "C10001", "100001", "C", "B", "5", "L", 1.0, 400, "Y", "N", "", "", "HKG");
        Map<String, String> placed = await(box);
        assertEquals("0", placed.get("returnCode"));
        String id = placed.get("origOrderId");
        box[0] = null;
        TradeApi.modifyOrder(r -> box[0] = r, null, sid, id, 1.01, 800, "HKG", "Y", "N");
        assertEquals("0", await(box).get("returnCode"));
        box[0] = null;
        TradeApi.cancelOrder(r -> box[0] = r, null, sid, id, "HKG");
        assertEquals("0", await(box).get("returnCode"));
        box[0] = null;
        TradeApi.cancelOrder(r -> box[0] = r, null, sid, id, "HKG");
        assertEquals("-1", await(box).get("returnCode"));
        // an unknown session answers RTN00003, which the tickets turn into the re-login dialog
        box[0] = null;
        TradeApi.cancelOrder(r -> box[0] = r, null, "nosuch", id, "HKG");
        assertEquals("RTN00003", await(box).get("returnCode"));
    }
}
