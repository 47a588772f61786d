package app.trade2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MyApplication;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;
import testsupport.MainScreen;

/** 2: the embedded tickets that OrderTicketFragment (page 0 after the trade login) hosts per market. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeMarketTicketsTest {

    @AfterClass
    public static void down() { StandInServer.stop(); }

    private static void chooseMarket(OrderTicketFragment markets, int index) {
        markets.marketSpinner.performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, index, index);
        MainScreen.idle();
    }

    /** Code (left for the price field), price, quantity, buy, confirm. */
    private static void buy(TextView code, TextView price, TextView qty, View bid, String c, String p, String q) {
        code.requestFocus();
        code.setText(c);
        price.requestFocus();
        MainScreen.idle();
        price.setText(p);
        qty.requestFocus();
        qty.setText(q);
        bid.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    @Test
    public void placesOrdersFromTheAShareAndUsOrGlobalTickets() throws Exception {
        OrderTicketFragment markets = TradeJobsTest.tradeTab().marketFragment;
        assertEquals(3, markets.marketNames.size()); // the login's exchanges: local, A-share, and US (US quote mode) or else global
        chooseMarket(markets, 1);
        PlaceOrderAShareFM ashare = (PlaceOrderAShareFM) markets.currentQuote;
        buy(ashare.stockCodeEdit, ashare.priceEdit, ashare.qtyEdit, ashare.bidButton, "600519", "1600.00", "100");
        MainScreen.waitFor(() -> TradeJobsTest.order("SH.600519") != null, 20000);
        assertEquals("0", ashare.returnCode);
        chooseMarket(markets, 2);
        if (markets.currentQuote instanceof PlaceOrderUsFragment) {
            PlaceOrderUsFragment us = (PlaceOrderUsFragment) markets.currentQuote;
            buy(us.stockCodeInput, us.priceInput, us.qtyInput, us.bidButton, "AAPL", "180.00", "10");
        } else {
            OrderTicketGlobalFragment global = (OrderTicketGlobalFragment) markets.currentQuote;
            buy(global.stockCodeInput, global.priceInput, global.qtyInput, global.bidButton, "AAPL", "180.00", "10");
        }
        MainScreen.waitFor(() -> TradeJobsTest.order("US.AAPL") != null, 20000);
        assertEquals(10, TradeJobsTest.order("US.AAPL").getQty());
    }
}
