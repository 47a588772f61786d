/*
 * Drives the per-market tickets that OrderTicketFragment hosts after the shared TradeJobsTest
 * login. chooseMarket picks a market from the spinner's popup list. buy types the code, price and
 * quantity, then confirms. first walks a view tree depth-first for the first view of a given
 * class. The case buys an A-share and checks the cash and market value conversion at the stored
 * CNY/HKD rate. It then buys AAPL on whichever US or global ticket the login provided.
 */
package app.trade2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import app.msgtype.TradeStorage;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.android.iq.nstd.msg.ExRates;
import com.talrotia.android.iq.nstd.msg.Trade;
import com.talrotia.android.iq.trade.struct.ClientPortfolioStruct;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;
import testsupport.MainScreen;

/** The embedded tickets that OrderTicketFragment (page 0 after the trade login) hosts per market. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeMarketTicketsTest {

    @AfterClass
    public static void down() { StandInServer.stop(); }

    private static void chooseMarket(OrderTicketFragment markets, int index) {
        // Clicking the spinner opens its popup; the latest popup window's ListView is then clicked
        // at the index, passed as both position and id.
        markets.marketSpinner.performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, index, index);
        // Lets the new market's ticket replace currentQuote before callers read it.
        MainScreen.idle();
    }

    /**
     * Checks the view itself before its children, so the first match in child order wins; it
     * returns null if nothing matches.
     */
    public static <T> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) { T t = first(((android.view.ViewGroup) v).getChildAt(i), type); if (t != null) return t; }
        return null;
    }

    /**
     * Reads strings from the application so that toast text can be compared with resources.
     */
    private static String screenString(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    /** Code (left for the price field), price, quantity, buy, confirm. */
    private static void buy(TextView code, TextView price, TextView qty, View bid, String c, String p, String q) {
        // Focus moves from the code field to the price field, and idle runs pending work, so the
        // code is entered before the price is typed.
        code.requestFocus();
        code.setText(c);
        price.requestFocus();
        MainScreen.idle();
        price.setText(p);
        qty.requestFocus();
        qty.setText(q);
        bid.performClick();
        // The dialog read right after the click is the one the bid opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    @Test
    public void placesOrdersFromTheAShareAndUsOrGlobalTickets() throws Exception {
        TradeMainFragment trade = TradeJobsTest.tradeTab();
        OrderTicketFragment markets = trade.marketFragment;
        assertEquals(3, markets.marketNames.size()); // the login's exchanges: local, A-share, and US (US quote mode) or else global
        chooseMarket(markets, 1);
        PlaceOrderAShareFragment ashare = (PlaceOrderAShareFragment) markets.currentQuote;
        // the A-share quote search (on the trading login's ccds host) gives the stock's name and board lot; an odd lot is refused
        ashare.stockCodeEdit.requestFocus();
        ashare.stockCodeEdit.setText("600519");
        ashare.priceEdit.requestFocus();
        // The lot text starting with "100/" shows that the board lot of 100 has arrived, and the
        // quantity check below relies on it.
        MainScreen.waitFor(() -> ashare.lotText.getText().toString().startsWith("100/"), 20000);
        assertEquals("KWEICHOW MOUTAI", ashare.stockNameText.getText().toString()); // in the app's language (English)
        ashare.priceEdit.setText("1800.00");
        ashare.qtyEdit.requestFocus();
        ashare.qtyEdit.setText("150");
        ashare.bidButton.performClick();
        // 150 is not a multiple of the 100 lot, so the bid answers with the invalid-quantity
        // toast.
        assertEquals(screenString(R.string.OrdTicket_invalid_qty), ShadowToast.getTextOfLatestToast());
        ashare.qtyEdit.setText("100");
        ashare.bidButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Status F means filled, and returnCode "0" is then checked on the ticket.
        MainScreen.waitFor(() -> TradeJobsTest.order("600519") != null && "F".equals(TradeJobsTest.order("600519").getStatus()), 20000);
        assertEquals("0", ashare.returnCode);
        // the CNY fill is paid from the HKD cash at the CNY/HKD rate (the portfolio page's cash balance)
        double fill = 0, cnyHkd = 0;
        // If several trades match, the last one's fill price wins.
        for (Trade t : TradeStorage.getTrades()) if (t.getSecId().endsWith("600519")) fill = Double.parseDouble(t.getFillPrice());
        // Only the CNY-to-HKD direction is used; a rate left at 0 would make paid equal the full
        // 500000.
        for (ExRates r : TradeStorage.getExRates()) if ("CNY".equals(r.getFromCcy()) && "HKD".equals(r.getToCcy())) cnyHkd = r.getExRate();
        ((ViewPager) trade.getView().findViewById(R.id.viewpage)).setCurrentItem(2, false);
        PortfolioFragment portfolio = trade.tradeHistoryFragment; // and the holding's market value is in HKD at that rate
        MainScreen.idle();
        portfolio.accountCcyDialog.selectItem("HKD"); // the HKD cash (the first currency, ALL, sums the account's currencies in HKD)
        TextView cash = portfolio.getView().findViewById(R.id.tv_cash_balance);
        // Takes 500000 as the starting HKD cash, less 100 shares times fill times rate; for
        // example, a fill of 1800 at 0.9 gives 500000 - 162000 = 338000.
        double paid = 500000 - 100 * fill * cnyHkd;
        // The tolerance is 0.2% of 500000, so any cash within 1000 HKD of paid passes.
        MainScreen.waitFor(() -> cash.getText().length() > 0 && Math.abs(paid - Double.parseDouble(cash.getText().toString().replace(",", ""))) < 500000 * 0.002, 20000);
        // cnyHkd is reassigned in the loop, so it is copied into a local that the lambda below can
        // capture.
        double rate = cnyHkd;
        // Waits for four portfolio rows, including the new A-share holding.
        MainScreen.waitFor(() -> portfolio.adapter != null && portfolio.adapter.getCount() == 4, 20000);
        for (int i = 0; i < 4; i++) {
            ClientPortfolioStruct h = (ClientPortfolioStruct) portfolio.adapter.getItem(i);
            // For the ASHG row, the market value must equal 100 times the nominal times the rate,
            // within 1; for example, a nominal of 1800 at 0.9 gives 162000.
            if ("ASHG".equals(h.getExchangeCode())) MainScreen.waitFor(() -> h.getNominal().matches("[0-9.,]+") && h.getMktValue().matches("[0-9.,]+")
                    && Math.abs(100 * Double.parseDouble(h.getNominal().replace(",", "")) * rate - Double.parseDouble(h.getMktValue().replace(",", ""))) < 1, 20000);
        }
        ((ViewPager) trade.getView().findViewById(R.id.viewpage)).setCurrentItem(0, false);
        MainScreen.idle();
        // Index 2 holds the US ticket in US quote mode or the global ticket otherwise, so both
        // branches place the same buy.
        chooseMarket(markets, 2);
        if (markets.currentQuote instanceof PlaceOrderUsFragment) {
            PlaceOrderUsFragment us = (PlaceOrderUsFragment) markets.currentQuote;
            // a touch on the quantity opens the keypad: the ticket scrolls, its quantity field shown whole above the keypad's space, holding its line
            long t = SystemClock.uptimeMillis();
            // A raw ACTION_DOWN at 10,10 with the current uptime acts as a touch on the quantity
            // field.
            us.qtyInput.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            MainScreen.idle();
            TextView qty = us.qtyInput;
            Rect shown = new Rect();
            // The keypad must be showing and the field fully visible, not cut by the scroll frame.
            assertTrue(us.orderKeypad.popup.isShowing() && TradeJobsTest.laidOut(qty) && qty.getGlobalVisibleRect(shown) && shown.height() == qty.getHeight());
            assertTrue(qty.getHeight() - qty.getCompoundPaddingTop() - qty.getCompoundPaddingBottom() >= qty.getLineHeight());
            // the code's first suggestion, chosen with Enter, asks the US feed for its quote: last (34), bid (53) and ask (52) a cent from it
            us.stockCodeInput.setText("AAPL");
            // The suggestion list must have entries before Enter can pick the first one.
            MainScreen.waitFor(() -> us.stockCodeInput.getAdapter().getCount() > 0, 10000);
            us.stockCodeInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
            MainScreen.waitFor(() -> us.nominalPriceText.length() > 0, 10000);
            double last = Double.parseDouble(us.nominalPriceText.getText().toString());
            // Quotes show three decimals under Locale.US, so a last price of 180.000 expects bid
            // 179.990 and ask 180.010.
            assertEquals(String.format(Locale.US, "%.3f %.3f", last - 0.01, last + 0.01), us.bidPriceText.getText() + " " + us.askPriceText.getText());
            // buy types the code again, so this order goes through the same entry path as the
            // global branch.
            buy(us.stockCodeInput, us.priceInput, us.qtyInput, us.bidButton, "AAPL", "180.00", "10");
        } else {
            OrderTicketGlobalFragment global = (OrderTicketGlobalFragment) markets.currentQuote;
            buy(global.stockCodeInput, global.priceInput, global.qtyInput, global.bidButton, "AAPL", "180.00", "10");
        }
        // Either branch must end with an AAPL order of quantity 10 in storage.
        MainScreen.waitFor(() -> TradeJobsTest.order("AAPL") != null, 20000);
        assertEquals(10, TradeJobsTest.order("AAPL").getQty());
    }
}
