package app.trade2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.history.HistoryFragment;

import app.core2.LoginParams;
import app.msgtype.TradeConnection;
import app.msgtype.TradeStorage;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.android.iq.nstd.msg.AlgoOrder;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.nstd.msg.TradeBookRequest;
import com.talrotia.android.iq.trade.struct.ClientPortfolioStruct;
import com.talrotia.android.iq.trade.struct.OrderStruct;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;
import testsupport.MainScreen;

/** The trade tab's list pages: their filters, the row actions per order status, the algo order book and its cancel, the order history's dates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradePagesTest {

    @AfterClass
    public static void down() { StandInServer.stop(); }

    @Test
    public void filtersOrdersTradesAndHoldings() throws Exception {
        TradeMainFragment trade = TradeJobsTest.tradeTab();
        String sid = LoginParams.valueMap.get("sessionId");
        TradeApi.newOrder(r -> {}, null, sid, "100001", "100001", "C", "B", "5", "L", 999.0, 400, "Y", "N", "", "", "HKG", "0"); // fills at once
        TradeApi.newOrder(r -> {}, null, sid, "100001", "100001", "C", "S", "700", "L", 999.0, 100, "Y", "N", "", "", "HKG", "0"); // stays queued
        TradeApi.newOrder(r -> {}, null, sid, "100001", "100001", "C", "B", "700", "L", 300.0, 100, "Y", "N", "", "", "HKG", "0"); // stays queued: a second order of the same stock
        ViewPager pages = trade.getView().findViewById(R.id.viewpage);
        // the ticket's keypad, open on its code field, closes when the page is left: the next page gets the window
        PopupWindow keypad = trade.marketFragment.localQuote.keypadHelper.popup;
        assertTrue(keypad.isShowing());
        // order status: modify and cancel on the queued order only; the status and side filters of the drawer
        pages.setCurrentItem(1, false);
        assertTrue(!keypad.isShowing());
        OrderStatusFragment status = trade.portfolioFragment;
        MainScreen.waitFor(() -> status.orderAdapter != null && status.orderAdapter.getCount() == 3 && "F".equals(TradeJobsTest.order("00005").getStatus()), 20000);
        ViewGroup list = status.getView().findViewById(R.id.listView);
        assertTrue(TradeJobsTest.laidOut(list.getChildAt(0).findViewById(R.id.order_status))); // a row's status line is laid out inside the window
        MainScreen.waitFor(() -> java.util.stream.IntStream.range(0, 3).mapToObj(i -> (OrderStruct) status.orderAdapter.getItem(i))
                .allMatch(o -> !o.getStockCode().endsWith("700") || "TENCENT".equals(o.getStockName())), 20000); // both orders get the quote's name in the app's language (English)
        for (int i = 0; i < 3; i++) {
            int shown = "Q".equals(((OrderStruct) status.orderAdapter.getItem(i)).getStatus()) ? View.VISIBLE : View.INVISIBLE;
            View row = status.orderAdapter.getView(i, null, list);
            assertEquals(shown, row.findViewById(R.id.order_modify).getVisibility());
            assertEquals(shown, row.findViewById(R.id.order_cancer).getVisibility());
        }
        status.getView().findViewById(R.id.trdsts_drawer_sts_table).findViewWithTag("F").performClick();
        MainScreen.idle();
        assertEquals("00005", ((OrderStruct) status.orderAdapter.getItem(0)).getStockCode());
        assertEquals(1, status.orderAdapter.getCount());
        status.getView().findViewById(R.id.filter_status_btn).performClick(); // the filter's pill clears it
        status.getView().findViewById(R.id.trdsts_drawer_buy_sell_table).findViewWithTag("ASK").performClick();
        MainScreen.idle();
        assertEquals("00700", ((OrderStruct) status.orderAdapter.getItem(0)).getStockCode());
        assertEquals(1, status.orderAdapter.getCount());
        // stop orders (algo type 3) in the condition tab's algo order book: a buy stop at or above 61.00, which HSBC's price has passed,
        // sends its buy at the next price move and is labelled triggered; one at 99.00 waits and is cancelled from its row (cancelAlgoOrder);
        // a timed order (type 5, sent as yyyyMMddHHmm) due in an hour shows its time to send in its row; a take-profit/stop-loss order (type 1)
        // whose take-profit trigger the price has passed sends its sell and shows its stop-loss leg cancelled, as the cancelled stop's leg
        Date due = new Date(System.currentTimeMillis() + 3600000);
        TradeApi.newAlgoOrder(r -> {}, null, sid, "100001", "100001", "C", "HKG", "5", 60.0, 400, "3", "B", "L", 61.0, "N", "", 0, 0, 0, 0);
        TradeApi.newAlgoOrder(r -> {}, null, sid, "100001", "100001", "C", "HKG", "5", 60.0, 400, "3", "B", "L", 99.0, "N", "", 0, 0, 0, 0);
        TradeApi.newAlgoOrder(r -> {}, null, sid, "100001", "100001", "C", "HKG", "5", 60.0, 400, "5", "B", "L", 0, "N", new SimpleDateFormat("yyyyMMddHHmm").format(due), 0, 0, 0, 0);
        TradeApi.newAlgoOrder(r -> {}, null, sid, "100001", "100001", "C", "HKG", "5", 60.0, 400, "1", "S", "L", 0, "N", "", 99.0, 62.0, 49.0, 50.0); // take-profit at 62.00: reached (its sell at 99.00 waits)
        status.getView().findViewById(R.id.conditionOrderBook).performClick();
        MainScreen.waitFor(() -> status.algoOrderAdapter.getCount() == 4, 20000);
        MainScreen.waitFor(() -> "T".equals(((AlgoOrder) status.algoOrderAdapter.getItem(algo(status, 61))).getAlgoOrderStatus()), 20000);
        ViewGroup algoList = (ViewGroup) status.getView().findViewById(R.id.trade_status_switcher);
        MainScreen.waitFor(() -> "T".equals(((AlgoOrder) status.algoOrderAdapter.getItem(algo(status, 62))).getAlgoOrderStatus()), 20000);
        assertEquals("Cancelled", leg(status, 62, 1, algoList)); // the take-profit leg sent its order: the stop-loss leg is off
        assertEquals("Triggered", ((TextView) status.algoOrderAdapter.getView(algo(status, 61), null, algoList).findViewById(R.id.algo_order_status)).getText().toString());
        assertTrue(TradeStorage.getOrders().stream().anyMatch(o -> o.getInstructionSeq() > 0 && o.getQty() == 400 && "B".equals(o.getOrderSide()))); // its order, sent
        assertEquals("Trigger: Send at " + new SimpleDateFormat("HH:mm").format(due),
                ((TextView) status.algoOrderAdapter.getView(algo(status, 0), null, algoList).findViewById(R.id.trigger_condition)).getText().toString());
        View algoRow = status.algoOrderAdapter.getView(algo(status, 99), null, algoList);
        TextView waiting = algoRow.findViewById(R.id.algo_order_status);
        assertEquals("Waiting", waiting.getText().toString()); // E: waiting for its condition
        algoRow.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(waiting.getLayout().getHeight() <= waiting.getMeasuredHeight() - waiting.getTotalPaddingTop() - waiting.getTotalPaddingBottom()); // its line fits the row's fixed height
        algoRow.findViewById(R.id.order_cancel).performClick(); // shown while waiting (E)
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> "C".equals(((AlgoOrder) status.algoOrderAdapter.getItem(algo(status, 99))).getAlgoOrderStatus()), 20000);
        assertEquals("Cancelled", leg(status, 99, 0, algoList));
        status.getView().findViewById(R.id.basicOrderBook).performClick();
        // trade history: the side filter
        pages.setCurrentItem(3);
        TradeHistoryFragment history = trade.filterFragment;
        MainScreen.waitFor(() -> history.adapter != null && history.adapter.getCount() == 1, 20000);
        View bid = history.getView().findViewById(R.id.trade_book_drawer_buy_sell_table).findViewWithTag("BID"); // the side cells keep their own colours
        assertEquals(trade.getResources().getColor(R.color.bid), ((GradientDrawable) bid.getBackground()).getColor().getDefaultColor());
        bid = status.getView().findViewById(R.id.trdsts_drawer_buy_sell_table).findViewWithTag("BID");
        assertEquals(trade.getResources().getColor(R.color.bid), ((GradientDrawable) bid.getBackground()).getColor().getDefaultColor());
        history.getView().findViewById(R.id.trade_book_drawer_buy_sell_table).findViewWithTag("ASK").performClick();
        MainScreen.idle();
        assertEquals(0, history.adapter.getCount());
        TradeBookRequest expired = new TradeBookRequest(); // a trade book the server refuses: its error shows, not the no-record message
        expired.setSessionId("expired");
        TradeConnection.send(expired);
        TextView empty = history.getView().findViewById(R.id.empty_view);
        MainScreen.waitFor(() -> "session expired".equals(empty.getText().toString()), 20000);
        history.getView().findViewById(R.id.filter_buy_sell_btn).performClick();
        MainScreen.idle();
        assertEquals(1, history.adapter.getCount());
        // portfolio: the market tabs (all, local, A-share, global) and the account currency
        pages.setCurrentItem(2);
        PortfolioFragment portfolio = trade.tradeHistoryFragment;
        MainScreen.waitFor(() -> portfolio.adapter != null && portfolio.adapter.getCount() == 3, 20000);
        portfolio.marketTabs.setCurrentItem(1);
        MainScreen.idle();
        assertEquals(2, portfolio.adapter.getCount());
        portfolio.marketTabs.setCurrentItem(3);
        MainScreen.idle();
        assertEquals(1, portfolio.adapter.getCount());
        ClientPortfolioStruct aapl = (ClientPortfolioStruct) portfolio.adapter.getItem(0); // its market value in HKD at the USD rate
        assertEquals(30 * Double.parseDouble(aapl.getNominal().replace(",", "")) * TradeStorage.getExRate("USD"), Double.parseDouble(aapl.getMktValue().replace(",", "")), 0.01);
        portfolio.accountCcyDialog.selectItem("USD");
        TextView cash = portfolio.getView().findViewById(R.id.tv_cash_balance);
        MainScreen.waitFor(() -> cash.getText().toString().equals("20,000.00"), 20000);
        // order history: its search covers the days before the trade date (from-to shown on the page), so it lists the
        // earlier orders of market.txt's H lines and none of today's
        pages.setCurrentItem(4, false);
        MainScreen.idle();
        View book = history(trade).getView();
        assertTrue(TradeJobsTest.laidOut(book.findViewById(R.id.history_search))); // the panel opens with the page
        book.findViewById(R.id.history_search).performClick();
        ListView list4 = book.findViewById(R.id.history_list);
        MainScreen.waitFor(() -> list4.getAdapter() != null && ((HeaderViewListAdapter) list4.getAdapter()).getWrappedAdapter().getCount() > 0, 20000);
        ListAdapter rows = ((HeaderViewListAdapter) list4.getAdapter()).getWrappedAdapter();
        String from = ((TextView) book.findViewById(R.id.history_fromDate_text)).getText().toString().replace("-", "");
        String to = ((TextView) book.findViewById(R.id.history_toDate_text)).getText().toString().replace("-", "");
        for (int i = 0; i < rows.getCount(); i++) {
            String day = ((Order) rows.getItem(i)).getOrderTime().substring(0, 8);
            assertTrue(day, day.compareTo(from) >= 0 && day.compareTo(to) <= 0);
        }
        assertTrue(!TradeJobsTest.laidOut(book.findViewById(R.id.history_search))); // the search folds the panel away below the list
        assertEquals(1, ((TextView) book.findViewById(R.id.account_filter_btn)).getLineCount()); // the account beside the dates on one line
    }

    /** The row of the condition book's stop order with the given trigger price (0: the timed order). */
    private static int algo(OrderStatusFragment status, double trigger) {
        int i = 0;
        while (((AlgoOrder) status.algoOrderAdapter.getItem(i)).getInstructions().get(0).getConditionPrice() != trigger) i++;
        return i;
    }

    /** The status shown on a leg (0: the first by condition type) of that stop order's row. */
    private static String leg(OrderStatusFragment status, double trigger, int k, ViewGroup list) {
        ViewGroup legs = status.algoOrderAdapter.getView(algo(status, trigger), null, list).findViewById(R.id.algo_order_instructions);
        ViewGroup row = (ViewGroup) legs.getChildAt(k);
        return ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString();
    }

    private static Fragment history(Fragment f) {
        if (f instanceof HistoryFragment && f.getView() != null) return f;
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            Fragment h = history(c);
            if (h != null) return h;
        }
        return null;
    }
}
