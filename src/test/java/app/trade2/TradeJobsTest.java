package app.trade2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.callback.DialogHost;
import app.core2.TfaLoginHelper;
import app.log.AppFacade;
import app.login.AppConfig;
import app.msgtype.TradeStorage;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.trade.struct.OrderStruct;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.external.utils.MainHelper;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

    /** Main screen, trade login (the stand-in's reply through TfaLoginHelper's handler, which opens the trading socket), trade tab. */
    static MainActivity screen;

    static TradeMainFragment tradeTab() throws Exception {
        screen = MainScreen.start();
        AppConfig.debugMode = true; // the socket's certificate pin is the code's own: skipped in debug mode only
        if (LoginManager.loginCallback == null) MainHelper.setOnDismissListener(new DialogHost() { // the login popup's host: nothing sets one
            public void setPageIndex(int i) {} public void show(Context c) {} public void setTitle(String p, String l) {}
            public void onConfirm() {} public void dismiss() {} public void onCancel() {} public void refresh() {}
        });
        HttpURLConnection c = (HttpURLConnection) new URL(AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName) + "login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("loginId=demo&password=demo1234".getBytes(StandardCharsets.UTF_8));
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Method handle = TfaLoginHelper.class.getDeclaredMethod("handleLoginResponse", SharedPreferences.class, String.class, String.class, String.class);
        handle.setAccessible(true);
        handle.invoke(null, RuntimeEnvironment.getApplication().getSharedPreferences("PrefsETrade", 0), reply, "demo", "tfaLogin");
        MainScreen.waitFor(() -> TradeStorage.getAccountInfo() != null && TradeStorage.getPortfolio() != null && !MainHelper.getCodeList().isEmpty(), 20000);
        MainScreen.open(screen, ModuleManager.TRADE);
        return (TradeMainFragment) ModuleManager.getFragment(ModuleManager.TRADE);
    }

    static Order order(String secId) {
        for (Order o : TradeStorage.getOrders()) if (secId.equals(o.getSecId())) return o;
        return null;
    }

    /** Jobs 1, 4, 3 (through 2's HK ticket), 6 and 9 in one start: each screen is a page of the trade tab. */
    @Test
    public void placesListsCancelsAndHoldsOrdersOnTheTradeTab() throws Exception {
        TradeMainFragment trade = tradeTab();
        // 1: an HK order on the first page, confirmed and sent to the stand-in, which fills it
        PlaceOrderHKFragment ticket = trade.placeOrderFragment;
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
        // 4 and 3: a buy below the market stays open; the order status page lists it and cancels it from its row
        ticket.stockCodeInput.requestFocus();
        ticket.stockCodeInput.setText("700");
        ticket.priceInput.requestFocus();
        MainScreen.waitFor(() -> ticket.stockNameText.getText().toString().contains("TENCENT"), 10000);
        ticket.priceInput.setText("300.00");
        ticket.qtyInput.requestFocus();
        ticket.qtyInput.setText("100");
        ticket.bidButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MainScreen.waitFor(() -> order("00700") != null, 20000);
        ViewPager pages = trade.getView().findViewById(R.id.viewpage);
        pages.setCurrentItem(1);
        OrderStatusFragment status = trade.portfolioFragment;
        MainScreen.waitFor(() -> status.orderAdapter != null && status.orderAdapter.getCount() == 2, 20000);
        int open = "00700".equals(((OrderStruct) status.orderAdapter.getItem(0)).getStockCode().replaceFirst("^0*", "00")) ? 0 : 1;
        android.view.ViewGroup list = status.getView().findViewById(R.id.listView);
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
        // 6: the portfolio page lists the holdings, now with the 400 HSBC bought above
        pages.setCurrentItem(2);
        PortfolioFragment portfolio = trade.tradeHistoryFragment;
        MainScreen.waitFor(() -> portfolio.adapter != null && portfolio.adapter.getCount() > 0, 20000);
        assertEquals(3, portfolio.adapter.getCount());
        // 9: the spread tables Welcome asked for at start (the stand-in's HK table 0), kept for offline use, and the
        // exchange setting the login asked for
        assertTrue(TradeUtil.isTickAligned(0, 64.35));
        assertTrue(!TradeUtil.isTickAligned(0, 64.351));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("PrefAll", 0).getString("spreadTableData", "").startsWith("1,108|"));
        assertEquals("E", TradeUtil.defaultOrderTypeMap.get("HKG"));
    }
}
