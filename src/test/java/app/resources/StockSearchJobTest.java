package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.home.MarketFragment;
import testsupport.MainScreen;

/** Job 4: the dashboard's search popup finds a code and opens its quote page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class StockSearchJobTest {

    @Test
    public void searchFindsACodeAndOpensItsQuote() throws Exception {
        MainActivity screen = MainScreen.start();
        MarketFragment page = (MarketFragment) MainScreen.open(screen, 20);
        page.getView().findViewById(R.id.search).performClick();
        MainScreen.idle();
        StockSearchPopup popup = page.keyboard;
        assertTrue(popup.isShowing());
        popup.getSearchInput().setText("941");
        ListView results = popup.getContentView().findViewById(R.id.codeResultList);
        MainScreen.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0, 20000);
        results.performItemClick(results.getChildCount() > 0 ? results.getChildAt(0) : null, 0, 0);
        MainScreen.idle();
        assertEquals(40, ModuleManager.curMenuId);
        assertEquals("941", AppHelper.primaryQuoteCode);
    }
}
