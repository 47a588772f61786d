package app.trade2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.login.AppConfig;
import app.msgtype.TradeStorage;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.trade.struct.ClientPortfolioStruct;
import com.talrotia.android.iq.trade.struct.OrderStruct;
import com.talrotia.library.android.mq.ModuleManager;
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
        String earlier = app.core2.LoginParams.lookupValue("sessionId"); // a class's earlier case's login: the new one replies with another
        int sent = StandInServer.get().log.size();
        MainScreen.logIn(screen, "demo", "demo1234"); // the login popup's button starts the trading login (TfaLoginHelper.requestTfaLogin)
        try {
            MainScreen.waitFor(() -> !java.util.Objects.equals(earlier, app.core2.LoginParams.lookupValue("sessionId")) && TradeStorage.getAccountInfo() != null && TradeStorage.getPortfolio() != null && !MainHelper.getCodeList().isEmpty(), 20000);
        } catch (AssertionError e) { // which part of the login did not come, with the stand-in's requests since the click
            throw new AssertionError("login: session " + app.core2.LoginParams.lookupValue("sessionId") + ", socket " + app.msgtype.TradeConnection.isConnected()
                    + ", accounts " + MainHelper.getCodeList() + ", requests " + StandInServer.get().log.subList(sent, Math.min(sent + 8, StandInServer.get().log.size())), e);
        }
        MainScreen.open(screen, ModuleManager.TRADE);
        return (TradeMainFragment) ModuleManager.getFragment(ModuleManager.TRADE);
    }

    /** The main screen laid out at 1080x1920: whether the view is shown inside the window, with a height. */
    static boolean laidOut(View v) {
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return v.isShown() && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= 1080 && at[1] + v.getHeight() <= 1920;
    }

    /** A ticket field's caption beside it: its text shown whole, both unclipped inside the window. */
    static boolean captions(View root, int captionId, int text, View field) {
        TextView caption = root.findViewById(captionId);
        int[] at = new int[2], fieldAt = new int[2];
        Rect shown = new Rect();
        boolean placed = laidOut(caption) && laidOut(field) && testsupport.OnScreen.wholeWords(caption) && field.getGlobalVisibleRect(shown) && shown.height() == field.getHeight();
        caption.getLocationInWindow(at);
        field.getLocationInWindow(fieldAt);
        return placed && screen.getString(text).equals(caption.getText().toString()) && caption.getParent() == field.getParent() && at[0] + caption.getWidth() <= fieldAt[0];
    }

    static Order order(String secId) {
        for (Order o : TradeStorage.getOrders()) if (secId.equals(o.getSecId())) return o;
        return null;
    }

    /**
     * Place (HK ticket, conditional orders), list, modify and cancel orders, the order detail, the holdings and a US sell
     * from them, the trade book and the spread tables, in one start: each screen is a page of the trade tab.
     */
    @Test
    public void placesListsCancelsAndHoldsOrdersOnTheTradeTab() throws Exception {
        TradeMainFragment trade = tradeTab();
        // the tab's titles are laid out inside the window, each with room beside its text
        ViewGroup titles = (ViewGroup) ((ViewGroup) trade.getView().findViewById(R.id.id_tab)).getChildAt(0);
        for (int i = 0; i < 3; i++) {
            TextView title = (TextView) ((ViewGroup) titles.getChildAt(i)).getChildAt(0);
            assertTrue(laidOut(title));
            assertTrue(titles.getChildAt(i).getWidth() - title.getPaint().measureText(title.getText().toString()) >= title.getTextSize() / 2);
        }
        // an HK order on the first page, confirmed and sent to the stand-in, which fills it
        PlaceOrderHKFragment ticket = trade.marketFragment.localQuote; // page 0 after the trade login: the market switcher, on the local market
        ticket.stockCodeInput.requestFocus();
        ticket.stockCodeInput.setText("5");
        ticket.priceInput.requestFocus(); // leaving the code field enters the code
        MainScreen.waitFor(() -> ticket.stockNameText.getText().length() > 0, 10000);
        ticket.priceInput.setText("70.00");
        ticket.qtyInput.requestFocus();
        ticket.qtyInput.setText("400");
        MainScreen.idle();
        for (TextView input : new TextView[] {ticket.priceInput, ticket.qtyInput}) { // what is typed is drawn: the field holds its line, unscrolled
            assertTrue(input.getHeight() - input.getCompoundPaddingTop() - input.getCompoundPaddingBottom() >= input.getLineHeight());
            assertEquals(0, input.getScrollY());
        }
        // the keypad's "next" on the last field closes it: the whole ticket, its rows and its buy and sell buttons, is inside the window
        ticket.keypadHelper.popup.getContentView().findViewById(R.id.keyboard_search).performClick();
        MainScreen.idle();
        assertTrue(!ticket.keypadHelper.popup.isShowing());
        for (int id : new int[] {R.id.stockCode_row, R.id.stockPrice_row, R.id.stockQty_row, R.id.quote_LinearLayout, R.id.TableRow_OrdType, R.id.gtd_LinearLayout, R.id.bidButton, R.id.askButton}) {
            View row = ticket.rootView.findViewById(id);
            Rect shown = new Rect();
            assertTrue(laidOut(row) && row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight()); // not cut by the ticket's scrolling frame
        }
        for (int id : new int[] {R.id.OrdTypeSpinner_img, R.id.OrdGtdSpinner_img, R.id.ConditionTypeSpinner_img, R.id.ConditionOrderTypeSpinner_img, R.id.ConditionStopLoss_img})
            assertTrue(((android.widget.ImageView) ticket.rootView.findViewById(id)).getDrawable() != null); // the drop-downs' arrows have a picture
        for (TextView t : new TextView[] {ticket.nominalText, ticket.quoteDiffText, ticket.quoteDiffByText}) // the nominal box's price, change and percentage inside the window, each whole: (+0.08%), not (+0.08 / %)
            assertTrue(t.getText() + "", laidOut(t) && testsupport.OnScreen.wholeWords(t));
        for (TextView button : new TextView[] {ticket.bidButton, ticket.askButton}) { // the buttons' words are drawn: each holds its line
            assertTrue(button.getHeight() - button.getCompoundPaddingTop() - button.getCompoundPaddingBottom() >= button.getLineHeight());
        }
        ticket.bidButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("400", ((TextView) confirm.findViewById(R.id.Qty_Val)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> order("00005") != null && "F".equals(order("00005").getStatus()), 20000);
        assertEquals("0", ticket.lastReturnCode);
        assertEquals("E", order("00005").getOrderType()); // no type stored yet: the exchange's default (enhanced limit)
        // a conditional stop order (type 3) through newAlgoOrder, its trigger out of the price's reach (it waits)
        ticket.rootView.findViewById(R.id.conditionOrder).performClick();
        ticket.conditionTypePicker.setSelectedIndex(1);
        ticket.priceInput.setText("60.00");
        ticket.stopPriceInput.setText("99.00");
        ticket.qtyInput.requestFocus();
        ticket.qtyInput.setText("400");
        MainScreen.idle();
        assertTrue(captions(ticket.rootView, R.id.condition_stopPrice_caption, R.string.conditionTriggerPriceCaption, ticket.stopPriceInput)); // the typed trigger keeps its caption
        ticket.lastReturnCode = "";
        ticket.bidButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> "0".equals(ticket.lastReturnCode), 20000);
        // take-profit/stop-loss (type 1) and timed (type 5) conditional orders
        ticket.conditionTypePicker.setSelectedIndex(0);
        ticket.takeProfitTriggerInput.setText("74.00");
        ticket.takeProfitOrderInput.setText("75.00");
        ticket.stopLossTriggerInput.setText("55.00");
        ticket.stopLossOrderInput.setText("54.00");
        MainScreen.idle();
        int[][] legs = {{R.id.condition_takeProfitTriggerPrice_caption, R.string.conditionTakeProfitTriggerCaption}, {R.id.condition_takeProfitOrderPrice_caption, R.string.conditionTakeProfitPriceCaption},
                {R.id.condition_stopLossTriggerPrice_caption, R.string.conditionStopLossTriggerCaption}, {R.id.condition_stopLossOrderPrice_caption, R.string.conditionStopLossPriceCaption}};
        TextView[] prices = {ticket.takeProfitTriggerInput, ticket.takeProfitOrderInput, ticket.stopLossTriggerInput, ticket.stopLossOrderInput};
        for (int i = 0; i < 4; i++) assertTrue(captions(ticket.rootView, legs[i][0], legs[i][1], prices[i])); // the typed prices keep their captions
        ticket.lastReturnCode = "";
        ticket.bidButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> "0".equals(ticket.lastReturnCode), 20000);
        ticket.conditionTypePicker.setSelectedIndex(2);
        ticket.timeToSendInput.setText("23:59"); // later today: it waits
        ticket.lastReturnCode = "";
        ticket.bidButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> "0".equals(ticket.lastReturnCode), 20000);
        ticket.rootView.findViewById(R.id.basicOrder).performClick();
        // a buy below the market, good till a later date, stays open; the order status page lists it and cancels it from its row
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
        // modify opens the HK bid/ask ticket (MainActivity.startWithExtras), which sends the new quantity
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
        // a row opens the order detail with its fills and status (the filled HSBC order)
        status.orderAdapter.getView(1 - open, null, list).findViewById(R.id.linearLayout).performClick();
        MainScreen.idle();
        Fragment detail = trade.getChildFragmentManager().findFragmentById(R.id.detail_content);
        MainScreen.waitFor(() -> ((TextView) detail.getView().findViewById(R.id.tv_orderDetail_avgExePrice)).getText().length() > 0, 20000);
        assertEquals("400", ((TextView) detail.getView().findViewById(R.id.tv_orderDetail_totalQty)).getText().toString());
        assertTrue(laidOut(detail.getView().findViewById(R.id.tv_orderDetail_totalQty)) && !detail.getView().findViewById(R.id.tv_zero).isShown()); // "Executed 400 Shares", no stray "0"
        TextView detailStatus = detail.getView().findViewById(R.id.tv_orderDetail_status);
        assertEquals(screen.getString(R.string.order_status_F), detailStatus.getText().toString());
        assertTrue(laidOut(detailStatus));
        trade.getView().findViewById(R.id.trade_title_canBack).performClick();
        MainScreen.idle();
        // the portfolio page lists the holdings, now with the 400 HSBC bought above
        pages.setCurrentItem(2, false);
        PortfolioFragment portfolio = trade.tradeHistoryFragment;
        MainScreen.waitFor(() -> portfolio.adapter != null && portfolio.adapter.getCount() > 0, 20000);
        assertEquals(3, portfolio.adapter.getCount());
        // the header's figures (expanded) and each row's market value are laid out inside the window
        portfolio.getView().findViewById(R.id.btn_portfolio_expand).performClick();
        assertTrue(laidOut(portfolio.getView().findViewById(R.id.tv_cash_balance)));
        TextView total = portfolio.getView().findViewById(R.id.tv_total_market_value); // the holdings' total, in the first currency (ALL, in HKD)
        MainScreen.waitFor(() -> total.getText().toString().matches("[1-9][0-9,]*\\.[0-9]{2}"), 20000);
        assertTrue(laidOut(total) && total.getWidth() > 0);
        ViewGroup rows = portfolio.getView().findViewById(R.id.listView);
        assertTrue(laidOut(rows.getChildAt(0).findViewById(R.id.order_mkt_value)));
        // the US holding's name and market value come from the securities information (securities.example/i/sec/info)
        int us = 0;
        while (!"US".equals(((ClientPortfolioStruct) portfolio.adapter.getItem(us)).getExchangeCode())) us++;
        ClientPortfolioStruct aapl = (ClientPortfolioStruct) portfolio.adapter.getItem(us);
        MainScreen.waitFor(() -> "APPLE INC".equals(aapl.getStockName()), 20000);
        assertTrue(Double.parseDouble(aapl.getMktValue().replace(",", "")) > 0);
        // a row's sell opens the US/global OrderTicket (MainActivity.startWithExtras) with the stock's name and currency, and sends the order
        portfolio.adapter.getView(us, null, (ViewGroup) portfolio.getView().findViewById(R.id.listView)).findViewById(R.id.order_sell).performClick();
        MainScreen.idle();
        OrderTicket usTicket = screen.stockPopup;
        MainScreen.waitFor(() -> ((TextView) usTicket.popupWindow.getContentView().findViewById(R.id.stock_name)).getText().toString().equals("APPLE INC"), 20000); // in the app's language (English)
        assertTrue(((TextView) usTicket.popupWindow.getContentView().findViewById(R.id.currency)).getText().toString().contains("USD"));
        ((TextView) usTicket.popupWindow.getContentView().findViewById(R.id.trade_qty)).setText("10");
        ((TextView) usTicket.popupWindow.getContentView().findViewById(R.id.trade_price)).setText("999.00");
        usTicket.popupWindow.getContentView().findViewById(R.id.confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> order("AAPL") != null, 20000);
        assertEquals("S", order("AAPL").getOrderSide());
        assertEquals(10, order("AAPL").getQty());
        // the trade history page lists today's fill
        pages.setCurrentItem(3);
        TradeHistoryFragment history = trade.filterFragment;
        MainScreen.waitFor(() -> history.adapter != null && history.adapter.getCount() == 1, 20000);
        // the spread tables Welcome asked for at start (the stand-in's HK table 0), kept for offline use, and the
        // exchange setting the login asked for
        assertTrue(TradeUtil.isTickAligned(0, 64.35));
        assertTrue(!TradeUtil.isTickAligned(0, 64.351));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("PrefAll", 0).getString("spreadTableData", "").startsWith("1,108|"));
        assertEquals("E", TradeUtil.defaultOrderTypeMap.get("HKG"));
    }
}
