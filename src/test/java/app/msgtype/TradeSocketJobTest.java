package app.msgtype;

import static org.junit.Assert.assertEquals;

import app.core2.LoginParams;
import app.login.AppConfig;

import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StandInServer;
import testsupport.MainScreen;

// Job 4: the trading socket through TradeConnection against the running stand-in.
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeSocketJobTest {
    private static StandInServer srv;

    @Before
    public void up() throws Exception {
        MainScreen.start();
        srv = StandInServer.get();
    }

    @AfterClass
    public static void down() { StandInServer.stop(); }

    private static void await(BooleanSupplier done) throws InterruptedException {
        MainScreen.waitFor(done, 10000);
    }

    private static long socketsOpened() {
        synchronized (srv.log) { return srv.log.stream().filter(l -> l.endsWith("/api")).count(); }
    }

    @Test
    public void connectsLoadsTheAccountResumesAfterADropAndLogsOutWhenForced() throws Exception {
        AppConfig.debugMode = true; // the pin check is the code's own: skipped in debug mode only
        AppHelper.useNewLayout = true; // MainHelper.isLoggedIn(): the state the trade login leaves
        LoginParams.valueMap.put("accountId", "demo");
        LoginParams.valueMap.put("sessionId", srv.trading_open("demo"));
        TradeConnection.connect();
        await(TradeConnection::isConnected);
        TradeConnection.requestInitialData();
        await(() -> !TradeStorage.getAccounts().isEmpty() && !TradeStorage.getPortfolios().isEmpty());
        assertEquals("100001", TradeStorage.getAccounts().get(0).getAccId());

        long opened = socketsOpened();
        srv.dropSockets(); // the app reconnects by itself and resumes its session
        await(() -> socketsOpened() > opened && TradeConnection.isConnected() && !TradeConnection.resumePending.get());

        srv.trading_open("demo"); // a second login of the same id: the stand-in pushes forceLogout
        await(() -> TradeStorage.getAccounts().isEmpty() && !TradeConnection.isConnected());
    }
}
