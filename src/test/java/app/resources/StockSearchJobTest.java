package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.components.TabPagerStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.home.MarketFragment;
import app.quote6.QuoteInfoFragment;
import testsupport.MainScreen;

/** The search popup finds a code and opens its quote page: the dashboard's (an HK code on the first tab, after the login a US
 * stock on the US tab), and the quote page's, first opened before the login, takes an A-share code after it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class StockSearchJobTest {

    @Test
    public void searchFindsACodeAndOpensItsQuote() throws Exception {
        MainActivity screen = MainScreen.start();
        QuoteInfoFragment quotePage = (QuoteInfoFragment) MainScreen.open(screen, 40);
        quotePage.getView().findViewById(R.id.btn_search).performClick(); // the quote page's popup, built before the login
        MainScreen.idle();
        quotePage.keyboard.dismiss();
        app.login.AppConfig.debugMode = true; // the trading socket's certificate pin is the code's own: skipped in debug mode only
        MainScreen.logIn(screen, "demo", "demo1234"); // the quote-server login's US module gives the popup its US tab
        MainScreen.waitFor(() -> LoginManager.quoteServerLoggedIn && AppStateFlags.isModeSet() && !LoginManager.progressDialog.isShowing()
                && quotePage.keyboard == null, 30000); // the login's cleanup drops the popup built before it
        // the same page's popup, now with the login's modules (tapped again if the login's last cleanup, on its own thread,
        // dropped the popup after the tap)
        MainScreen.waitFor(() -> {
            if (quotePage.keyboard == null) quotePage.getView().findViewById(R.id.btn_search).performClick();
            return quotePage.keyboard != null;
        }, 10000);
        StockSearchPopup popup = quotePage.keyboard;
        popup.getSearchInput().setText("600519");
        popup.getContentView().findViewById(R.id.keySubmit).performClick(); // the keypad's confirm key
        MainScreen.idle();
        assertEquals("SH.600519", AppHelper.primaryQuoteCode);
        pick(screen, 0, "941");
        assertEquals("941", AppHelper.primaryQuoteCode);
        pick(screen, 1, "AAPL");
        assertEquals("US.AAPL", AppHelper.primaryQuoteCode); // the search reply's quote code, as the US quote page asks for it
    }

    /** Opens the popup on the dashboard, searches on the tab and picks the first result: the quote page (menu 40) opens. */
    private static void pick(MainActivity screen, int tab, String query) throws Exception {
        MarketFragment page = (MarketFragment) MainScreen.open(screen, 20);
        page.getView().findViewById(R.id.search).performClick();
        MainScreen.idle();
        StockSearchPopup popup = page.keyboard;
        assertTrue(popup.isShowing());
        ((TabPagerStrip) popup.getContentView().findViewById(R.id.tabStrip)).setCurrentItem(tab);
        popup.getSearchInput().setText(query);
        ListView results = popup.getContentView().findViewById(R.id.codeResultList);
        MainScreen.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0
                && ((app.stock.StockItem) results.getAdapter().getItem(0)).getCode().contains(query), 20000);
        // the popup's window at 1080x1920: the field's text whole in its row, the hits list with a height inside the window
        // under that row; the first hit is tapped where it is drawn
        View root = popup.getContentView().getRootView(), input = popup.getSearchInput();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        int[] in = new int[2], at = new int[2];
        input.getLocationInWindow(in);
        results.getLocationInWindow(at);
        assertTrue(input.getHeight() - input.getPaddingTop() - input.getPaddingBottom() >= popup.getSearchInput().getLineHeight());
        assertTrue(results.isShown() && results.getHeight() > 0 && at[1] >= in[1] + input.getHeight() && at[1] + results.getHeight() <= 1920);
        View hit = results.getChildAt(0);
        hit.getLocationInWindow(at);
        float x = at[0] + hit.getWidth() / 2f, y = at[1] + hit.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the list's click follows its pressed state's moment
        assertEquals(40, ModuleManager.curMenuId);
        MainScreen.waitFor(() -> !popup.searchThread.isAlive(), 5000); // the dashboard's view is gone, and with it its popup's search thread
    }
}
