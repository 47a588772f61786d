package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.MainScreen;

/** Job 4: the futures menu (60) shows its three pages from the spinner and the watchlist editor from its icon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class FuturesMenuJobTest {

    @Test
    public void futuresMenuSwitchesItsPagesAndOpensTheEditor() throws Exception {
        MainActivity main = MainScreen.start();
        QuoteMenuFragment menu = (QuoteMenuFragment) MainScreen.open(main, 60);
        Class<?>[] pages = {FuturesQuoteFragment.class, HkFuturesWatchlistFragment.class, FuturesIntervalFragment.class};
        for (int i = 0; i < pages.length; i++) {
            menu.changeMenu(i); // what the spinner's item click calls
            MainScreen.idle();
            assertEquals(pages[i], page(menu).getClass());
        }
        menu.getView().findViewById(R.id.chartIcon).performClick();
        MainScreen.idle();
        assertTrue(page(menu) instanceof EditWatchlistFragment);
    }

    @Test
    public void futuresQuotesAndWatchlistFillTheirRowsFromTheStandIn() throws Exception {
        QuoteMenuFragment menu = (QuoteMenuFragment) MainScreen.open(MainScreen.start(), 60);
        for (int i = 0; i < 2; i++) {
            menu.changeMenu(i);
            MainScreen.idle();
            QuoteListFragment list = (QuoteListFragment) page(menu);
            MainScreen.waitFor(() -> list.leftCodes.size() == 4 && list.rightCodes.size() == 4
                    && !TextUtils.isEmpty(list.itemMap.get(list.leftCodes.get(0)).getNominal()), 20000);
            if (i == 0) MainScreen.waitFor(() -> ((FuturesQuoteFragment) list).lastPrice != null, 20000); // the underlying index
        }
    }

    private static Fragment page(QuoteMenuFragment menu) {
        return menu.getChildFragmentManager().findFragmentById(R.id.contentFrame);
    }
}
