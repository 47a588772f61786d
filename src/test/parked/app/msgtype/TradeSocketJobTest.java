package app.msgtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.core2.LoginParams;
import app.login.AppConfig;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;

// Job 4: the trading socket through TradeConnection against the running stand-in.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TradeSocketJobTest {
    private static StandInServer srv;

    @BeforeClass
    public static void up() { srv = StandInServer.start(); }

    @AfterClass
    public static void down() { StandInServer.stop(); }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void connectsLoadsTheAccountResumesAfterADropAndLogsOutWhenForced() throws Exception {
        AppConfig.debugMode = true; // the pin check is the code's own: skipped in debug mode only
        LoginParams.valueMap.put("accountId", "demo");
        LoginParams.valueMap.put("sessionId", srv.trading_open("demo"));
        TradeConnection.connect();
        await(TradeConnection::isConnected);
        TradeConnection.requestInitialData();
        await(() -> TradeStorage.getAccountInfo() != null && TradeStorage.getOrderBook() != null && TradeStorage.getPortfolio() != null);
        assertEquals("100001", TradeStorage.getAccountInfo().getAccounts().get(0).getAccId());
        assertFalse(TradeStorage.getPortfolios().isEmpty());

        srv.dropSockets();
        await(() -> !TradeConnection.isConnected());
        TradeConnection.connect();
        await(TradeConnection::isConnected);

        srv.trading_open("demo"); // a second login of the same id: the stand-in pushes forceLogout
        await(() -> TradeStorage.getAccountInfo() == null);
        assertNotNull(LoginParams.valueMap.get("sessionId"));
    }
}
