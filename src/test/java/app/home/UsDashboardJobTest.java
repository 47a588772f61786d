package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.login.AppConfig;
import app.msgtype.TradeStorage;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;
import testsupport.MainScreen;

/**
 * The US dashboard, menu 20's second tab (there once the login turns the US feed on): the movers rank the US industries
 * by their mean change and show each one's lead stock by name, the rankings of all US stocks and of each exchange fill
 * from the US stream, a mover's cell is laid out inside the window, and the
 * industries are named by table 90_US, which the start loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UsDashboardJobTest {

    @AfterClass
    public static void down() { StandInServer.stop(); }

    @Test
    public void moversAndRankingsFillFromTheUsStream() throws Exception {
        MainActivity screen = MainScreen.start();
        AppConfig.debugMode = true; // the socket's certificate pin is the code's own: skipped in debug mode only
        MainScreen.logIn(screen, "demo", "demo1234"); // the quote-server login that follows turns the US feed on
        MainScreen.waitFor(() -> TradeStorage.getAccountInfo() != null && AppStateFlags.isModeSet(), 30000);
        // Technology rises (AAPL the most); Consumer Cyclical falls by 25%, 20% and 15% (TSLA the most): -20.00% on average
        StandInServer srv = StandInServer.get();
        srv.setPrice("AAPL", 195.00);
        srv.setPrice("MSFT", 418.00);
        srv.setPrice("TSLA", 133.13);
        srv.setPrice("AMZN", 145.92);
        srv.setPrice("BABA", 65.54);
        MainScreen.open(screen, 30); // the dashboard built before the login has no US tab: opened from another page, it is built with it
        Fragment page = MainScreen.open(screen, 20);
        ((ViewPager) page.getView().findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(1, false);
        // the rankings of all US stocks and of NASDAQ's gainers (page types 0-1; NYSE's gainers, type 2, are none: its one stock falls)
        MainScreen.waitFor(() -> filled(page, MoversFragment.class, -1) && IntStream.of(0, 1).allMatch(t -> filled(page, MarketRankingFragment.class, t)), 20000);
        for (String code : new ArrayList<>(ranking(page, 0).codes)) assertTrue(code, code.startsWith("US.")); // the US feed's category 16: US listings only
        List<TextView> names = new ArrayList<>(); // a two-word name is shown whole on its row's one line, not cut to its first word
        MainScreen.waitFor(() -> {
            View root = screen.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            names.clear();
            DashboardJobTest.collect(ranking(page, 0).getView(), R.id.nameText, names);
            names.removeIf(t -> !t.getText().toString().equals("MICROSOFT CORP"));
            return !names.isEmpty();
        }, 20000);
        assertTrue(names.get(0).getLineCount() <= names.get(0).getMaxLines());
        // the movers rank the US industries: rising ones (filter 153>0) lead with their biggest riser, falling ones
        // (153<0) with their biggest faller; no HK code among them
        MoversFragment movers = find(page, MoversFragment.class);
        MainScreen.waitFor(() -> lead(movers, "US.IND.TECHNOLOGY") != null && lead(movers, "US.IND.CONSUMER_CYCLICAL") != null, 20000);
        assertEquals("US.AAPL", lead(movers, "US.IND.TECHNOLOGY").getLeadCode());
        assertTrue(lead(movers, "US.IND.TECHNOLOGY").getIndustryChgPercent().startsWith("+"));
        assertEquals("US.TSLA", lead(movers, "US.IND.CONSUMER_CYCLICAL").getLeadCode());
        assertEquals("-20.00%", lead(movers, "US.IND.CONSUMER_CYCLICAL").getIndustryChgPercent());
        // the lead stock is shown by its name (field 4 of market.txt, English by default), not in the change slot
        String market = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/data/market.txt")), "UTF-8");
        String name = market.split("\nS\\|US\\.TSLA\\|")[1].split("\\|")[4];
        MainScreen.waitFor(() -> movers.resultMap.get("US.TSLA") != null && name.equals(((PorDataStruct) movers.resultMap.get("US.TSLA")).getName()), 20000);
        assertTrue(((PorDataStruct) movers.resultMap.get("US.TSLA")).getChg() == null);
        // the falling industry's cell is laid out inside the window
        List<TextView> cells = new ArrayList<>();
        MainScreen.waitFor(() -> {
            View root = screen.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            cells.clear();
            DashboardJobTest.collect(movers.getView(), R.id.moverPrice, cells);
            cells.removeIf(t -> !t.getText().toString().equals("-20.00%"));
            return !cells.isEmpty() && cells.get(0).getHeight() > 0;
        }, 20000);
        int[] at = new int[2];
        cells.get(0).getLocationInWindow(at);
        assertTrue(at[0] >= 0 && at[0] < 1080 && at[1] >= 0 && at[1] + cells.get(0).getHeight() <= 1920);
        for (int id : new int[] {R.id.constituentShortcut, R.id.adrShortcut, R.id.educationShortcut}) { // each shortcut tile's word, shown whole
            TextView word = (TextView) ((android.view.ViewGroup) page.getView().findViewById(id)).getChildAt(1);
            assertTrue(word.isShown() && word.getText().length() > 0 && word.getLineCount() * word.getLineHeight() <= word.getHeight());
        }
        android.widget.ImageView toggle = find(page, com.talrotia.library.external.IndexSummaryFragment.class).getView().findViewById(R.id.toggleImage); // the index bar's live/paused toggle: each state its word
        android.graphics.drawable.Drawable live = toggle.getDrawable();
        toggle.performClick();
        assertTrue(live instanceof android.graphics.drawable.BitmapDrawable && !((android.graphics.drawable.BitmapDrawable) live).getBitmap().sameAs(((android.graphics.drawable.BitmapDrawable) toggle.getDrawable()).getBitmap()));
        toggle.performClick();
        View cell = (View) cells.get(0).getParent(); // its industry's and its lead stock's names are shown whole: two lines where narrow, each line's baseline in view
        for (int id : new int[]{R.id.moverCode, R.id.moverName}) {
            TextView t = cell.findViewById(id);
            android.graphics.Rect shown = new android.graphics.Rect();
            assertTrue(t.getText() + "", t.getLineCount() <= t.getMaxLines() && t.getLayout().getLineBaseline(t.getLineCount() - 1) <= t.getHeight() && t.getLocalVisibleRect(shown) && shown.height() == t.getHeight());
        }
        ((TextView) cell.findViewById(R.id.moverCode)).setText("Communication Services"); // a long industry and a three-word name wrap at their spaces, each word shown
        ((TextView) cell.findViewById(R.id.moverName)).setText("HARBORSIDE MACHINE WORKS");
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        for (int id : new int[]{R.id.moverCode, R.id.moverName}) {
            TextView t = cell.findViewById(id);
            assertTrue(t.getText() + "", testsupport.OnScreen.wholeWords(t));
        }
        assertEquals("Technology", lead(movers, "US.IND.TECHNOLOGY").getIndustryName()); // named by table 90_US (the US core's commonList)
        for (String code : movers.codes) assertTrue(code, code.startsWith("US."));
        // swiped away and back, the movers ask again and quote their lead stocks anew: TSLA, now 30% down
        ViewPager home = page.getView().findViewById(R.id.id_stickynavlayout_viewpager);
        MainScreen.waitFor(() -> "(-25.00%)".equals(((PorDataStruct) movers.resultMap.get("US.TSLA")).getChgPercent()), 20000);
        home.setCurrentItem(0, false);
        MainScreen.idle();
        com.talrotia.library.external.utils.SettingHelper.changeUpdateType(0); // the settings' "refreshed by hand"
        srv.setPrice("TSLA", 124.25);
        home.setCurrentItem(1, false);
        MainScreen.waitFor(() -> "(-30.00%)".equals(((PorDataStruct) movers.resultMap.get("US.TSLA")).getChgPercent()), 20000);
        // Technology falls too: its reply, handled on the reply's thread, reaches the falling grid's rows only through the UI thread
        srv.setPrice("AAPL", 100.00);
        srv.setPrice("MSFT", 200.00);
        home.setCurrentItem(0, false);
        MainScreen.idle();
        home.setCurrentItem(1, false);
        for (long end = System.currentTimeMillis() + 20000; !((PorDataStruct) movers.resultMap.get("US.IND.TECHNOLOGY")).getIndustryChgPercent().startsWith("-"); Thread.sleep(50))
            assertTrue(System.currentTimeMillis() < end);
        android.widget.GridView down = movers.getView().findViewById(R.id.moversDownGrid);
        assertEquals("", ((TextView) down.getAdapter().getView(1, null, down).findViewById(R.id.moverCode)).getText().toString());
        MainScreen.waitFor(() -> ((TextView) down.getAdapter().getView(1, null, down).findViewById(R.id.moverCode)).getText().length() > 0, 5000);
    }

    private static PorDataStruct lead(MoversFragment movers, String industry) {
        PorDataStruct row = (PorDataStruct) movers.resultMap.get(industry);
        return row == null || row.getLeadCode() == null || row.getLeadCode().equals(industry) ? null : row;
    }

    private static MarketRankingFragment ranking(Fragment f, int pageType) {
        if (f instanceof MarketRankingFragment && ((MarketRankingFragment) f).pageType == pageType) return (MarketRankingFragment) f;
        for (Fragment c : f.getChildFragmentManager().getFragments()) { MarketRankingFragment r = ranking(c, pageType); if (r != null) return r; }
        return null;
    }

    private static <T> T find(Fragment f, Class<T> type) {
        if (type.isInstance(f)) return type.cast(f);
        for (Fragment c : f.getChildFragmentManager().getFragments()) { T t = find(c, type); if (t != null) return t; }
        return null;
    }

    private static boolean filled(Fragment f, Class<?> type, int pageType) {
        if (type.isInstance(f) && !((RefreshContentFragment) f).codes.isEmpty() && (pageType < 0 || ((MarketRankingFragment) f).pageType == pageType)) return true;
        for (Fragment c : f.getChildFragmentManager().getFragments()) if (filled(c, type, pageType)) return true;
        return false;
    }
}
