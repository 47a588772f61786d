/*
 * Drives a SecuritiesAdapter on the started main screen. It sets the exchange to US, runs the
 * adapter's filter on a typed prefix and waits for results. It then checks the single match and
 * that the search left a stock record with a currency in AppHelper.
 */
package app.search;

import static org.junit.Assert.assertEquals;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.android.iq.trade.globalsearch.Securities;
import com.talrotia.library.android.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.MainScreen;

/** The tickets' global securities search returns the stand-in's matches and caches them for the ticket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SecuritiesAdapterJobTest {

    @Test
    public void typedTextListsTheMatchesOfTheTicketsExchange() throws Exception {
        MainActivity screen = MainScreen.start();
        SecuritiesAdapter adapter = new SecuritiesAdapter(screen); // as the US ticket sets up its code field
        adapter.setExchange("US");
        adapter.getFilter().filter("AA");
        // Filtering runs asynchronously, so the test polls getCount for up to ten seconds instead
        // of asserting right after filter().
        MainScreen.waitFor(() -> adapter.getCount() > 0, 10000);
        assertEquals(1, adapter.getCount());
        Securities hit = (Securities) adapter.getItem(0);
        assertEquals("AAPL", hit.secId);
        // The record key joins exchange and code with a dot, as in US.AAPL, and the test expects
        // the search to have stored that record.
        assertEquals("USD", AppHelper.getStockRecord("US.AAPL").getCurrency());
    }
}
