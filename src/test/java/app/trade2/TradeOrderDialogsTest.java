package app.trade2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;
import app.log.AppFacade;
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

    /**
     * The order replies' dialogs: a sell of the RMB counter that the HKD counter's holding covers is answered RTN00221 (transfer
     * prompt); over the account's trading limit -100 (warning, resent on "yes"), then over its purchase power 20008 with
     * ccAvailable (approval, resent to credit control); once the session has ended, -3.
     */
    @Test
    public void asksTransferWarnsAsksApprovalThenReportsAnExpiredSession() throws Exception {
        PlaceOrderHKFragment ticket = TradeJobsTest.tradeTab().marketFragment.localQuote; // page 0 after the trade login: the market switcher, on the local market
        ticket.stockCodeInput.requestFocus();
        ticket.stockCodeInput.setText("80700"); // TENCENT-R: the demo account holds 400 TENCENT on the HKD counter, none on this one
        ticket.priceInput.requestFocus();
        MainScreen.waitFor(() -> ticket.stockNameText.getText().toString().contains("TENCENT-R"), 10000);
        ticket.priceInput.setText("350.00");
        ticket.qtyInput.requestFocus();
        ticket.qtyInput.setText("100");
        ticket.askButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> "RTN00221".equals(ticket.lastReturnCode), 20000);
        Dialog transfer = ShadowDialog.getLatestDialog();
        assertEquals(AppFacade.getFormattedString(R.string.stock_transfer), ((TextView) transfer.findViewById(R.id.title)).getText().toString());
        assertEquals("100.00", ticket.transferRequest); // the shortfall, to move from 00700
        transfer.findViewById(R.id.cancel).performClick();
        assertEquals("0", ticket.transferRequest);
        ticket.lastReturnCode = "";
        ticket.askButton.performClick(); // the same sell again, the transfer agreed this time: the agreement is sent and the order placed
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> "RTN00221".equals(ticket.lastReturnCode), 20000);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> "0".equals(ticket.lastReturnCode), 20000);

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
        MainScreen.waitFor(() -> "20008".equals(ticket.lastReturnCode), 20000); // over the purchase power: credit control may approve
        Dialog approval = ShadowDialog.getLatestDialog();
        assertEquals(AppFacade.getFormattedString(R.string.approval_dialog_title_08) + "(20008)", ((TextView) approval.findViewById(R.id.title)).getText().toString());
        approval.findViewById(R.id.confirm).performClick(); // sent again to credit control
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
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.idle(); // the dialog gone, the ticket shows its buy and sell buttons inside the window, above the bottom bar's background (topBar)
        int[] at = new int[2], bar = new int[2];
        for (android.view.View button : new android.view.View[] {ticket.bidButton, ticket.askButton}) {
            assertTrue(testsupport.OnScreen.laidOut(ticket.getActivity(), button));
            button.getLocationInWindow(at);
            ticket.getActivity().findViewById(R.id.topBar).getLocationInWindow(bar);
            assertTrue(button.getHeight() + " px at y=" + at[1] + ", bar at y=" + bar[1], at[1] + button.getHeight() <= bar[1] + 1); // 1 px of rounding aside, as the page's end
        }
    }
}
