package app.trade2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.callback.DialogHost;
import app.core2.TfaLoginHelper;
import app.login.AppConfig;
import app.msgtype.TradeStorage;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.trade.struct.ClientPortfolioStruct;
import com.talrotia.android.iq.trade.struct.OrderStruct;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.external.utils.MainHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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

/** The trade tab's jobs from the main screen, logged in to the trading stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeJobsTest {

    @AfterClass
    public static void down() { StandInServer.stop(); }

    public static MainActivity screen;

    /** Main screen, trade login (the login popup's button: TfaLoginHelper's login to the stand-in, which opens the trading socket), trade tab. */
    public static TradeMainFragment tradeTab() throws Exception {
        screen = MainScreen.start();
        AppConfig.debugMode = true; // the socket's certificate pin is the code's own: skipped in debug mode only
        if (LoginManager.loginCallback == null) MainHelper.setOnDismissListener(new DialogHost() { // the login popup's host: nothing sets one
            public void setPageIndex(int i) {} public void show(Context c) {} public void setTitle(String p, String l) {}
            public void onConfirm() {} public void dismiss() {} public void onCancel() {} public void refresh() {}
        });
        MainScreen.logIn(screen, "demo", "demo1234"); // the login popup's button starts the trading login (TfaLoginHelper.requestTfaLogin)
        MainScreen.waitFor(() -> TradeStorage.getAccountInfo() != null && TradeStorage.getPortfolio() != null && !MainHelper.getCodeList().isEmpty(), 20000);
        MainScreen.open(screen, ModuleManager.TRADE);
        return (TradeMainFragment) ModuleManager.getFragment(ModuleManager.TRADE);
    }

    static Order order(String secId) {
        for (Order o : TradeStorage.getOrders()) if (secId.equals(o.getSecId())) return o;
        return null;
    }

    /** Jobs 1, 4, 3, 6 (with 2's HK and US tickets), 5 and 9 in one start: each screen is a page of the trade tab. */
    @Test
    public void placesListsCancelsAndHoldsOrdersOnTheTradeTab() throws Exception {
        TradeMainFragment trade = tradeTab();
        // 1: an HK order on the first page, confirmed and sent to the stand-in, which fills it
        PlaceOrderHKFragment ticket = trade.marketFragment.localQuote; // page 0 after the trade login: the market switcher, on the local market
        ticket.stockCodeInput.requestFocus();
        ticket.stockCodeInput.setText("5");
        ticket.priceInput.requestFocus(); // leaving the code field enters the code
        MainScreen.waitFor(() -> ticket.stockNameText.getText().length() > 0, 10000);
        ticket.priceInput.setText("70.00");
        ticket.qtyInput.requestFocus();
        ticket.qtyInput.setText("400");
        ticket.bidButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("400", ((TextView) confirm.findViewById(R.id.Qty_Val)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> order("00005") != null && "F".equals(order("00005").getStatus()), 20000);
        assertEquals("0", ticket.lastReturnCode);
        // 1: a conditional stop order (type 3) through newAlgoOrder
        ticket.rootView.findViewById(R.id.conditionOrder).performClick();
        ticket.conditionTypePicker.setSelectedIndex(1);
        ticket.priceInput.setText("60.00");
        ticket.stopPriceInput.setText("61.00");
        ticket.qtyInput.requestFocus();
        ticket.qtyInput.setText("400");
        ticket.lastReturnCode = "";
        ticket.bidButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> "0".equals(ticket.lastReturnCode), 20000);
        // 1: take-profit/stop-loss (type 1) and timed (type 5) conditional orders
        ticket.conditionTypePicker.setSelectedIndex(0);
        ticket.takeProfitTriggerInput.setText("74.00");
        ticket.takeProfitOrderInput.setText("75.00");
        ticket.stopLossTriggerInput.setText("55.00");
        ticket.stopLossOrderInput.setText("54.00");
        ticket.lastReturnCode = "";
        ticket.bidButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> "0".equals(ticket.lastReturnCode), 20000);
        ticket.conditionTypePicker.setSelectedIndex(2);
        ticket.timeToSendInput.setText("15:30");
        ticket.lastReturnCode = "";
        ticket.bidButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> "0".equals(ticket.lastReturnCode), 20000);
        ticket.rootView.findViewById(R.id.basicOrder).performClick();
        // 4 and 3: a buy below the market, good till a later date, stays open; the order status page lists it and cancels it from its row
        ticket.stockCodeInput.requestFocus();
        ticket.stockCodeInput.setText("700");
        ticket.priceInput.requestFocus();
        MainScreen.waitFor(() -> ticket.stockNameText.getText().toString().contains("TENCENT"), 10000);
        ticket.priceInput.setText("300.00");
        ticket.qtyInput.requestFocus();
        ticket.qtyInput.setText("100");
        ticket.gtdPicker.setSelectedIndex(2); // good till the trade date + 2 days
        ticket.bidButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> order("00700") != null, 20000);
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(TradeUtil.addDays(new Date(), 2)), order("00700").getGoodtillDate());
        ViewPager pages = trade.getView().findViewById(R.id.viewpage);
        pages.setCurrentItem(1);
        OrderStatusFragment status = trade.portfolioFragment;
        MainScreen.waitFor(() -> status.orderAdapter != null && status.orderAdapter.getCount() == 2, 20000);
        int open = ((OrderStruct) status.orderAdapter.getItem(0)).getStockCode().endsWith("700") ? 0 : 1;
        ViewGroup list = status.getView().findViewById(R.id.listView);
        // 3 and 2: modify opens the HK bid/ask ticket (MainActivity.startWithExtras), which sends the new quantity
        status.orderAdapter.getView(open, null, list).findViewById(R.id.order_modify).performClick();
        MainScreen.idle();
        TradeBidAskTicket popup = screen.exchangePopup;
        ((TextView) popup.popupWindow.getContentView().findViewById(R.id.trade_qty)).setText("200");
        popup.popupWindow.getContentView().findViewById(R.id.confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> order("00700").getQty() == 200, 20000);
        status.orderAdapter.getView(open, null, list).findViewById(R.id.order_cancer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> "CN".equals(order("00700").getStatus()), 20000);
        // 4: a row opens the order detail with its fills (the filled HSBC order)
        status.orderAdapter.getView(1 - open, null, list).findViewById(R.id.linearLayout).performClick();
        MainScreen.idle();
        Fragment detail = trade.getChildFragmentManager().findFragmentById(R.id.detail_content);
        MainScreen.waitFor(() -> ((TextView) detail.getView().findViewById(R.id.tv_orderDetail_avgExePrice)).getText().length() > 0, 20000);
        assertEquals("400", ((TextView) detail.getView().findViewById(R.id.tv_orderDetail_totalQty)).getText().toString());
        trade.getView().findViewById(R.id.trade_title_canBack).performClick();
        MainScreen.idle();
        // 6: the portfolio page lists the holdings, now with the 400 HSBC bought above
        pages.setCurrentItem(2);
        PortfolioFragment portfolio = trade.tradeHistoryFragment;
        MainScreen.waitFor(() -> portfolio.adapter != null && portfolio.adapter.getCount() > 0, 20000);
        assertEquals(3, portfolio.adapter.getCount());
        // 6 and 2: a row's sell opens the US/global OrderTicket (MainActivity.startWithExtras), which sends the order
        int us = 0;
        while (!"US".equals(((ClientPortfolioStruct) portfolio.adapter.getItem(us)).getExchangeCode())) us++;
        portfolio.adapter.getView(us, null, (ViewGroup) portfolio.getView().findViewById(R.id.listView)).findViewById(R.id.order_sell).performClick();
        MainScreen.idle();
        OrderTicket usTicket = screen.stockPopup;
        ((TextView) usTicket.popupWindow.getContentView().findViewById(R.id.trade_qty)).setText("10");
        ((TextView) usTicket.popupWindow.getContentView().findViewById(R.id.trade_price)).setText("999.00");
        usTicket.popupWindow.getContentView().findViewById(R.id.confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> order("US.AAPL") != null, 20000);
        assertEquals("S", order("US.AAPL").getOrderSide());
        assertEquals(10, order("US.AAPL").getQty());
        // 5: the trade history page lists today's fill
        pages.setCurrentItem(3);
        TradeHistoryFragment history = trade.filterFragment;
        MainScreen.waitFor(() -> history.adapter != null && history.adapter.getCount() == 1, 20000);
        // 9: the spread tables Welcome asked for at start (the stand-in's HK table 0), kept for offline use, and the
        // exchange setting the login asked for
        assertTrue(TradeUtil.isTickAligned(0, 64.35));
        assertTrue(!TradeUtil.isTickAligned(0, 64.351));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("PrefAll", 0).getString("spreadTableData", "").startsWith("1,108|"));
        assertEquals("E", TradeUtil.defaultOrderTypeMap.get("HKG"));
    }
}
