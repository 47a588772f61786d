/*
 * Runs one scenario against the StandInServer, with each step waiting on the state the previous
 * step left. The login popup's login must produce a connected TradeConnection, with accounts and
 * portfolios in TradeStorage. A dropped socket must bring a new /api connection with the resume
 * finished. A second login of the id must then empty the storage, disconnect, and show the
 * forced-logout dialog with its text.
 */
package app.msgtype;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;

import app.login.AppConfig;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StandInServer;
import testsupport.MainScreen;

/** The trading socket after the login popup's login: the account loads, the session resumes after a drop, and a second login of the id forces it out with the reason's text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeSocketJobTest {

    @AfterClass
    public static void down() { StandInServer.stop(); }

    /**
     * The ten-second form of MainScreen.waitFor used for the steps after the login.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        MainScreen.waitFor(done, 10000);
    }

    /**
     * Counts log entries that end in /api as trading sockets opened, reading under the log's own
     * lock so the count does not race the server's appends.
     */
    private static long socketsOpened(StandInServer srv) {
        synchronized (srv.log) { return srv.log.stream().filter(l -> l.endsWith("/api")).count(); }
    }

    @Test
    public void connectsLoadsTheAccountResumesAfterADropAndLogsOutWhenForced() throws Exception {
        MainActivity screen = MainScreen.start();
        StandInServer srv = StandInServer.get();
        AppConfig.debugMode = true; // the pin check is the code's own: skipped in debug mode only
        MainScreen.logIn(screen, "demo", "demo1234");
        MainScreen.waitFor(() -> TradeConnection.isConnected() && !TradeStorage.getAccounts().isEmpty() && !TradeStorage.getPortfolios().isEmpty(), 20000);
        assertEquals("100001", TradeStorage.getAccounts().get(0).getAccId());
        AppHelper.useNewLayout = true; // MainHelper.isLoggedIn(): the state the trade login leaves

        // Counted before the drop, so a higher count later shows that a new socket was opened.
        long opened = socketsOpened(srv);
        srv.dropSockets(); // the app reconnects by itself and resumes its session
        // resumePending must also be false, because being connected alone does not show that the
        // session was resumed.
        await(() -> socketsOpened(srv) > opened && TradeConnection.isConnected() && !TradeConnection.resumePending.get());

        srv.trading_open("demo"); // a second login of the same id: the stand-in pushes forceLogout
        await(() -> TradeStorage.getAccounts().isEmpty() && !TradeConnection.isConnected());
        // the logout dialog gives the reason ReturnCodeMessages keeps for the code the socket sent, not "Rtn unknown"
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && screen.getString(R.string.returncode_forcelogout_1).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
    }

    /**
     * Reads the dialog's android message view, or gives null when the dialog has none.
     */
    private static String message(AlertDialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }
}
