package app.quote6;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.login.AppConfig;
import app.login.LoginView;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LoginManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;
import testsupport.MainScreen;

/** Job 2: the quote page (menu 40) for an HK warrant, a Shanghai and a Shenzhen A-share, a US stock and a US fund: each market's tabs and its price. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class QuoteMarketsJobTest {

    @Test
    public void eachMarketBuildsItsTabsAndShowsItsPrice() throws Exception {
        MainActivity screen = MainScreen.start();
        // the US quotes come from the US feed, which the login popup's login (quote-server login) opens
        AppConfig.debugMode = true; // the trading socket's certificate pin is the code's own: skipped in debug mode only
        LoginView.show(screen);
        MainScreen.idle();
        AlertDialog popup = (AlertDialog) LoginView.loginDialog;
        ViewGroup form = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("demo");
        ((EditText) form.getChildAt(1)).setText("demo1234");
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.waitFor(() -> LoginManager.quoteServerLoggedIn, 20000);

        StandInServer srv = StandInServer.get();
        srv.setPrice("10001", 0.31);
        srv.setPrice("SH.600519", 1701.5);
        srv.setPrice("SZ.000858", 150.9);
        srv.setPrice("AAPL", 192.25);
        srv.setPrice("SPY", 530.1);
        AppHelper.setPrimaryQuoteCode("10001");
        Fragment host = MainScreen.open(screen, 40);
        // a warrant (market 1): quote and related news; its quote tab shows the underlying's price too
        QuotePageFragment page = show(host, "10001", 1, R.id.nominal, "0.310");
        assertEquals(Arrays.asList("Tab quote", "Tab news"), Arrays.asList(page.tabTitles));
        TextView underlying = page.getView().findViewById(R.id.underlying_nominal);
        MainScreen.waitFor(() -> underlying.getText().length() > 0, 20000);
        // A-shares (102 Shanghai, 103 Shenzhen): quote panel, detail and company pages
        page = show(host, "SH.600519", 102, R.id.last_price, "1701.50");
        assertEquals(Arrays.asList("Tab quote", "Tab detail", "Tab company"), Arrays.asList(page.tabTitles));
        page = show(host, "SZ.000858", 103, R.id.last_price, "150.90");
        assertEquals(Arrays.asList("Tab quote", "Tab detail", "Tab company"), Arrays.asList(page.tabTitles));
        // a US stock (104): the quote panel from the US feed, the industry list and three web pages
        page = show(host, "US.AAPL", 104, R.id.last_price_text, "192.250");
        assertEquals(Arrays.asList("Tab quote", "Tab US list", "Tab US web 4", "Tab US web 3", "Tab US web 2"), Arrays.asList(page.tabTitles));
        // a US fund (15, one of the US feed's ETF list): the quote panel and the fund's web page
        page = show(host, "US.SPY", 15, R.id.last_price_text, "530.100");
        assertEquals(Arrays.asList("Tab quote", "Tab US web 5"), Arrays.asList(page.tabTitles));
    }

    /** Selects a code as a list row does (the host's onCodeSelected) and waits for its quote tab to show the price. */
    static QuotePageFragment show(Fragment host, String code, int marketType, int priceId, String price) throws Exception {
        ((QuoteInfoFragment) host).onCodeSelected(code);
        QuotePageFragment[] page = new QuotePageFragment[1];
        MainScreen.waitFor(() -> {
            page[0] = QuotePageJobTest.find(host);
            if (page[0] == null || QuotePageFragment.marketType != marketType || page[0].child == null || page[0].child.getView() == null) return false;
            TextView t = page[0].child.getView().findViewById(priceId);
            return t != null && price.equals(t.getText().toString());
        }, 20000);
        return page[0];
    }
}
