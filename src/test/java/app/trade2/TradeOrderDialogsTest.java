package app.trade2;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;
import app.login.AppConfig;
import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MyApplication;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StandInServer;
import testsupport.MainScreen;

/** PlaceOrderHKFragment's reply dialogs for newOrder, from the trade tab (a fresh stand-in: its own class). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeOrderDialogsTest {

    @AfterClass
    public static void down() { StandInServer.stop(); }

    /** 1's reply dialogs: over the account's trading limit the stand-in answers -100 (warning, resent on "yes"); once the session has ended, -3. */
    @Test
    public void warnsOverTheLimitThenReportsAnExpiredSession() throws Exception {
        PlaceOrderHKFragment ticket = TradeJobsTest.tradeTab().placeOrderFragment;
        ticket.stockCodeInput.requestFocus();
        ticket.stockCodeInput.setText("5");
        ticket.priceInput.requestFocus();
        MainScreen.waitFor(() -> ticket.stockNameText.getText().length() > 0, 10000);
        ticket.priceInput.setText("70.00");
        ticket.qtyInput.requestFocus();
        ticket.qtyInput.setText("8000"); // HKD 560,000 against the demo account's 500,000
        ticket.bidButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> "-100".equals(ticket.lastReturnCode), 20000);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) warning.findViewById(R.id.info)).getText().toString().contains("500,000"));
        warning.findViewById(R.id.confirm).performClick(); // continue: sent again without the warning
        MainScreen.waitFor(() -> "0".equals(ticket.lastReturnCode), 20000);

        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(app.log.AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + "logout").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("sessionId=" + app.core2.LoginParams.valueMap.get("sessionId")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        c.getInputStream().readAllBytes(); // the session ends on the server's side
        ticket.qtyInput.setText("400");
        ticket.bidButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> "-3".equals(ticket.lastReturnCode), 20000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
