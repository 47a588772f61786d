/*
 * Logs in as "stream" and sets eight HK prices on StandInServer. It then opens the dashboard and
 * uses the recursive find helper to reach its child fragments and check the HSI price, the hidden
 * futures column, the five-code top list, the advance and decline counts, and the top industry's
 * name. The expected counts come from the same moves array that sets the prices, so flipping a
 * move's sign changes the expected text. loginAsStream and find are static and reused by other
 * tests; the login must finish before any page is opened.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;


import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.RequestUtils;

import connection.ConnectionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;
import testsupport.MainScreen;

/**
 * The dashboard's streaming variant (status 3: the stand-in user "stream" holds module 7093), its blocks fed by the HK
 * feed: the HSI, the top 5, and the market overview's advances, declines and top rising industry, from the prices set here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class StreamingDashboardJobTest {

    @Test
    public void streamingDashboardFillsFromTheHkFeed() throws Exception {
        MainActivity screen = MainScreen.start();
        loginAsStream(screen);

        // the HK stocks' moves: four up, four down; the IT industry (00700, 09988) rises most
        double[][] moves = {{378.20, 5}, {74.90, 5}, {72.15, 1}, {64.35, 1}, {242.60, -2}, {42.10, -1}, {41.80, -3}, {350.40, -1}};
        String[] hk = {"00700", "09988", "00941", "00005", "00388", "02318", "00001", "80700"};
        // Only positive moves count as up. The moves 5, 5, 1 and 1 give 4, so the expected
        // advances are "4" and the declines 8 - 4 = "4".
        int up = 0;
        for (int i = 0; i < hk.length; i++) {
            StandInServer.get().setPrice(hk[i], moves[i][0] * (1 + moves[i][1] / 100));
            if (moves[i][1] > 0) up++;
        }
        // Menu 30 is opened first, so menu 20 is then opened from another page, after the login.
        MainScreen.open(screen, 30);
        Fragment page = MainScreen.open(screen, 20);
        MarketOverviewFragment overview = find(page, MarketOverviewFragment.class);
        assertTrue(overview != null && find(page, StockListFragment.class) != null);
        TextView hsi = overview.getView().findViewById(R.id.hsi_price);
        MainScreen.waitFor(() -> hsi.getText().length() > 0, 20000);
        // the HSI came over the HK feed (the stand-in's previous close 18050.40, a few ticks' moves)
        assertTrue(ConnectionManager.dataSink.cache.containsKey("HSIS.HSI"));
        assertEquals(18050.4, Double.parseDouble(hsi.getText().toString()), 180);
        // the futures column (its caption set by HSI's 292, its figures kept only under isFeatureDisabled) stays hidden here
        TextView futuresTitle = overview.getView().findViewById(R.id.hsi_title);
        // The test waits for the caption first so that the hidden check cannot pass just because
        // the column has not been built yet.
        MainScreen.waitFor(() -> futuresTitle.getText().length() > 0, 20000);
        assertTrue(!futuresTitle.isShown() && overview.getView().findViewById(R.id.csi_chart).isShown());

        // the top-5 list: the feed's sort reply becomes the list's SortStruct (its request id, its codes in
        // order), whose codes then stream their rows
        StockListFragment top = find(page, StockListFragment.class);
        List<TextView> prices = new ArrayList<>();
        MainScreen.waitFor(() -> {
            prices.clear();
            DashboardJobTest.collect(top.getView(), R.id.priceText, prices);
            // The wait needs exactly five codes in the fragment and the fifth collected price
            // filled.
            return top.codes.size() == 5 && prices.size() >= 5 && prices.get(4).getText().length() > 0;
        }, 20000);
        String market = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/data/market.txt")), "UTF-8");
        // Each code must appear as a "\nS|code|" line. Because the pattern begins with a newline,
        // a stock on the file's very first line would not match.
        for (String code : top.codes) assertTrue(code, market.contains("\nS|" + code + "|"));

        // the overview block: the advance and decline counts and the top rising industry, named as market.txt's G| line names it
        MarketOverviewFragment3 block = find(page, MarketOverviewFragment3.class);
        List<TextView> ups = new ArrayList<>(), names = new ArrayList<>();
        String advances = String.valueOf(up), declines = String.valueOf(hk.length - up);
        // advances is checked inside the poll and declines only after it, so both counts are
        // expected to arrive together.
        MainScreen.waitFor(() -> {
            ups.clear();
            names.clear();
            DashboardJobTest.collect(block.getView(), R.id.upCountText, ups);
            DashboardJobTest.collect(block.getView(), R.id.topUpName, names);
            return advances.equals(ups.get(0).getText().toString()) && names.get(0).getText().length() > 0;
        }, 20000);
        List<TextView> downs = new ArrayList<>();
        DashboardJobTest.collect(block.getView(), R.id.downCountText, downs);
        assertEquals(declines, downs.get(0).getText().toString());
        // This takes the rest of the line that starts "G|IND.IT|", whose pipe-separated fields are
        // the names the shown industry name may equal. split()[1] throws if the file has no such
        // line.
        String it = market.split("\nG\\|IND\\.IT\\|")[1].split("\n")[0];
        assertTrue(names.get(0).getText() + "", java.util.Arrays.asList(it.split("\\|")).contains(names.get(0).getText().toString()));
    }

    /** The login popup as user stream: its quote-server login grants 7093 (status 3), its session step binds the HK feed. */
    public static void loginAsStream(MainActivity screen) throws InterruptedException {
        app.login.AppConfig.debugMode = true; // the socket's certificate pin is the code's own: skipped in debug mode only
        // debugMode must be set before logIn because the socket connects during the login.
        MainScreen.logIn(screen, "stream", "stream1234");
        MainScreen.waitFor(() -> AppStateFlags.isStatusThree() && RequestUtils.isConnected(), 30000);
        // the login ends on the feeds' threads: each step's end (the HK session, then the US core) runs
        // LoginManager.checkLoginCompletion, whose cleanup clears the stores and shows the menu's page again
        MainScreen.waitFor(() -> LoginManager.loginStepsDone[0] && LoginManager.loginStepsDone[1] && Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream).noneMatch(e -> e.getClassName().startsWith(LoginManager.class.getName()) || e.getMethodName().equals("handleCoreEvent")), 30000);
    }

    /**
     * Checks the fragment itself, then its children depth-first, and returns the first match. It
     * returns null when the tree holds none.
     */
    static <T> T find(Fragment f, Class<T> type) {
        if (type.isInstance(f)) return type.cast(f);
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            T t = find(c, type);
            if (t != null) return t;
        }
        return null;
    }
}
