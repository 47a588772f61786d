package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;


import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.RequestUtils;

import connection.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.MainScreen;

/** Issue 7, job 1: the dashboard's streaming variant (status 3: the stand-in user "stream" holds module 7093), its blocks fed by the HK feed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class StreamingDashboardJobTest {

    @Test
    public void streamingDashboardFillsFromTheHkFeed() throws Exception {
        MainActivity screen = MainScreen.start();
        loginAsStream(screen);

        MainScreen.open(screen, 30);
        Fragment page = MainScreen.open(screen, 20);
        MarketOverviewFragment overview = find(page, MarketOverviewFragment.class);
        assertTrue(overview != null && find(page, StockListFragment.class) != null);
        TextView hsi = overview.getView().findViewById(R.id.hsi_price);
        MainScreen.waitFor(() -> hsi.getText().length() > 0, 20000);
        // the HSI came over the HK feed (the stand-in's previous close 18050.40, a few ticks' moves)
        assertTrue(ConnectionManager.dataSink.cache.containsKey("HSIS.HSI"));
        assertEquals(18050.4, Double.parseDouble(hsi.getText().toString()), 180);

        // the top-5 list: the feed's sort reply becomes the list's SortStruct (its request id, its codes in
        // order), whose codes then stream their rows
        StockListFragment top = find(page, StockListFragment.class);
        List<TextView> prices = new ArrayList<>();
        MainScreen.waitFor(() -> {
            prices.clear();
            DashboardJobTest.collect(top.getView(), R.id.priceText, prices);
            return top.codes.size() == 5 && prices.size() >= 5 && prices.get(4).getText().length() > 0;
        }, 20000);
        String market = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/data/market.txt")), "UTF-8");
        for (String code : top.codes) assertTrue(code, market.contains("\nS|" + code + "|"));
    }

    /** The login popup as user stream: its quote-server login grants 7093 (status 3), its session step binds the HK feed. */
    public static void loginAsStream(MainActivity screen) throws InterruptedException {
        app.login.AppConfig.debugMode = true; // the socket's certificate pin is the code's own: skipped in debug mode only
        MainScreen.logIn(screen, "stream", "stream1234");
        MainScreen.waitFor(() -> AppStateFlags.isStatusThree() && RequestUtils.isConnected(), 30000);
    }

    static <T> T find(Fragment f, Class<T> type) {
        if (type.isInstance(f)) return type.cast(f);
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            T t = find(c, type);
            if (t != null) return t;
        }
        return null;
    }
}
