/*
 * Drives the market page end to end under Robolectric. Each test starts the main screen, seeds
 * prices on the shared StandInServer, opens menu 80 and then polls with MainScreen.waitFor until
 * the page's fragments show those prices in their code lists, result maps or laid-out rows. A menu
 * is switched with changeMenu and settled with MainScreen.idle before pageFragments is read,
 * because the pager's fragments belong to the current menu. The static find helper walks the
 * child-fragment tree to reach the nested IndexFragment2, which exists only once the page has
 * built its children.
 */
package app.market2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.quote6.QuotePageJobTest;
import app.raldelia.MarketPagerFragment;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.TabPagerFragment;

import java.util.Arrays;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;
import testsupport.MainScreen;
import testsupport.OnScreen;

/** The market page (menu 80, chain set): the local indices that the stand-in's index lists name, and every menu's rows with prices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MarketJobTest {

    /** Each test's screen leaves the window after it (MainScreen.leave). */
    @After
    public void leaveScreen() {
        // Runs after a test even when its assertion fails, so a failed test's screen is not left
        // in the window for the next test.
        MainScreen.leave();
    }

    @Test
    public void localIndexTabListsTheIndices() throws Exception {
        MainActivity screen = MainScreen.start();
        // Checked below as the text 6401.50, with the two decimals the row shows.
        StandInServer.get().setPrice("HSIS.CEI", 6401.5);
        Fragment page = MainScreen.open(screen, 80);
        assertTrue(page instanceof IndexFragment);
        // A one-element array lets the polling lambda keep the fragment it found, because a lambda
        // can capture only effectively final locals.
        IndexFragment2[] local = new IndexFragment2[1];
        // find returns null until the nested fragment has a view, so the check for the fragment
        // and the check on its code list sit in one condition that is polled.
        MainScreen.waitFor(() -> (local[0] = find(page)) != null
                && local[0].codes.containsAll(Arrays.asList("HSIS.HSI", "HSIS.CEI", "HSIS.AOI")), 20000);
        // the index rows show their prices (the index bar's reply may bring them first), and the tab's label is the quote server's
        // HK trading sessions (market.txt's R|HK line), which come with the local indices' own reply
        TextView[] price = new TextView[1];
        // Each poll lays the screen out before searching, so the price's text view has a measured
        // position when assertInWindow checks it next.
        MainScreen.waitFor(() -> { QuotePageJobTest.layOut(screen); return (price[0] = QuotePageJobTest.shown(local[0].getView(), "6401.50")) != null; }, 20000);
        QuotePageJobTest.assertInWindow(screen, price[0]);
        // tabLabelOne is a static view whose text stays empty until the sessions arrive, so the
        // wait has to come before the exact comparison.
        MainScreen.waitFor(() -> TabPagerFragment.tabLabelOne.getText().length() > 0, 20000);
        assertEquals("HK 930-1200 1300-1600", TabPagerFragment.tabLabelOne.getText().toString());
    }

    /**
     * The ranking menu: stocks, warrants and CBBCs each list their own category, the default ranking keeps the risers (36>0)
     * in order of their change, the turnover ranking sorts by turnover; the sector menu's ETF and REIT lists.
     */
    @Test
    public void rankingsListTheirCategoryFilteredAndSorted() throws Exception {
        MainActivity screen = MainScreen.start();
        StandInServer srv = StandInServer.get();
        // against market.txt's previous closes: 02318 +2.14%, 00001 +1.67%, 00941 +1.18%, 00700 +0.48%, 00388 +0.004% (a riser, though
        // its change shows 0.00%); the other stocks fall;
        // warrant 10001 rises and 10002 and 47001 fall, CBBC 60001 rises
        String[][] prices = {{"02318", "43.0"}, {"00001", "42.5"}, {"00941", "73.0"}, {"00700", "380.0"}, {"00005", "64.0"}, {"00388", "242.61"},
                {"09988", "74.0"}, {"80700", "349.0"}, {"10001", "0.30"}, {"10002", "0.16"}, {"47001", "0.61"}, {"60001", "0.47"}};
        // Every price is set before the page opens, so the page's first requests already see them.
        for (String[] p : prices) srv.setPrice(p[0], Double.parseDouble(p[1]));
        IndexFragment page = (IndexFragment) MainScreen.open(screen, 80);
        // Menu 1 is the ranking menu; idle lets the switch create its page fragments before
        // pageFragments is read.
        page.changeMenu(1);
        MainScreen.idle();
        RankingFragment stocks = (RankingFragment) page.pageFragments.get(0);
        // The exact list checks both the filter and the order: only the five risers, largest
        // change first, with 00388 last because +0.004% is still above zero.
        MainScreen.waitFor(() -> Arrays.asList("02318", "00001", "00941", "00700", "00388").equals(stocks.codes), 20000);
        ListView rows = stocks.getView().findViewById(R.id.listView);
        MainScreen.waitFor(() -> { QuotePageJobTest.layOut(screen); return rows.getChildCount() > 1 && QuotePageJobTest.inWindow(screen, rows.getChildAt(0)); }, 5000); // a row, drawn inside the screen
        // the spinner's seven rankings; the turnover one: market.txt's volume x open, largest first
        stocks.getView().findViewById(R.id.typeSpinner).performClick();
        // The spinner shows its choices in a popup; the shadow application returns the latest
        // popup, whose content view is the list of rankings.
        ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(7, types.getCount());
        // Position 2 is the turnover ranking, the third of the seven choices.
        types.performItemClick(null, 2, 2);
        // All eight stocks appear here, fallers included, ordered by turnover alone.
        MainScreen.waitFor(() -> Arrays.asList("00700", "09988", "02318", "00005", "00941", "00388", "00001", "80700").equals(stocks.codes), 20000);
        // its rows' Turnover and Volume columns: 00700's field 37 (about 5.8B) and field 38 (15.23M shares)
        MainScreen.waitFor(() -> !OnScreen.shownTexts(rows, R.id.detailValue2).isEmpty(), 5000);
        // Only the first row's suffixes are checked, so the exact rounding of the amounts does not
        // affect the result.
        assertTrue(OnScreen.shownTexts(rows, R.id.detailValue1).get(0).endsWith("B") && OnScreen.shownTexts(rows, R.id.detailValue2).get(0).endsWith("M"));
        // and its P/E and Dividend yield columns: field 43 (the price over market.txt's EPS, 380 / 12.30) and 55 (its V line's 4.50 over the price)
        MainScreen.waitFor(() -> !OnScreen.shownTexts(rows, R.id.detailValue4).isEmpty(), 5000);
        // 380 / 12.30 is about 30.89, which matches 3, a digit and two decimals; 4.50 / 380 is
        // about 1.18%, which matches 1.dd%.
        assertTrue(OnScreen.shownTexts(rows, R.id.detailValue3).get(0).matches("3\\d\\.\\d\\d") && OnScreen.shownTexts(rows, R.id.detailValue4).get(0).matches("1\\.\\d\\d%"));
        // Each pair is a tab index and the single code its list must hold: tab 1 keeps only the
        // rising warrant 10001, and tab 2 keeps only the rising CBBC 60001.
        for (int[] tabCodes : new int[][]{{1, 10001}, {2, 60001}}) {
            page.viewPager.setCurrentItem(tabCodes[0]);
            RankingFragment list = (RankingFragment) page.pageFragments.get(tabCodes[0]);
            MainScreen.waitFor(() -> Arrays.asList(String.valueOf(tabCodes[1])).equals(list.codes), 20000);
        }
        // Menu 4 is the sector menu; its tabs 2 and 3 are the ETF and REIT lists checked below.
        page.changeMenu(4);
        MainScreen.idle();
        for (int[] tab : new int[][]{{2, 2800}, {3, 823}}) {
            page.viewPager.setCurrentItem(tab[0]);
            RefreshContentFragment list = (RefreshContentFragment) page.pageFragments.get(tab[0]);
            // The expected codes are written as ints and zero-padded to five digits to match the
            // list: 2800 becomes 02800 and 823 becomes 00823.
            MainScreen.waitFor(() -> Arrays.asList(String.format("%05d", tab[1])).equals(list.codes), 20000);
        }
    }

    /**
     * The spinner's menus fill their rows with prices: stock/warrant/CBBC rankings (1), the constituents of the HSI, HSCEI
     * and red-chip indices (2), the industry ranking and an industry's stocks (3), the DTDC premium (from the RMB rate), the
     * ADR list, the ETF/REIT lists and the hot sectors (4), forex and commodities (5); then the A-share menu's AH premium.
     */
    @Test
    public void rankingsAndSectorListsFillTheirRows() throws Exception {
        MainActivity screen = MainScreen.start();
        // financials (00005, 00388, 02318) rise 10.00% on average; warrant 10001 and CBBC 60001 rise (the rankings keep risers)
        for (String[] p : new String[][]{{"00005", "70.85"}, {"00388", "266.40"}, {"02318", "46.35"}, {"10001", "0.30"}, {"60001", "0.47"}}) StandInServer.get().setPrice(p[0], Double.parseDouble(p[1]));
        IndexFragment page = (IndexFragment) MainScreen.open(screen, 80);
        // Each pair is a menu and a page within it, covering every page of menus 1 to 5 that the
        // test's description names.
        for (int[] menuPage : new int[][]{{1, 0}, {1, 1}, {1, 2}, {2, 0}, {2, 1}, {2, 2}, {3, 0}, {3, 1},
                {4, 0}, {4, 1}, {4, 2}, {4, 3}, {4, 4}, {5, 0}, {5, 1}}) {
            // Switching the menu rebuilds pageFragments, so idle must run before a page is chosen
            // and read.
            page.changeMenu(menuPage[0]);
            MainScreen.idle();
            page.viewPager.setCurrentItem(menuPage[1]);
            RefreshContentFragment list = (RefreshContentFragment) page.pageFragments.get(menuPage[1]);
            // Picks the field that proves a page has filled: the industry change for menu 3 page
            // 0, the premium for menu 4 page 0, the last display for every page of menu 5, and the
            // nominal price for all other pages.
            Function<PorDataStruct, String> shown = menuPage[0] == 3 && menuPage[1] == 0 ? PorDataStruct::getIndustryChange
                    : menuPage[0] == 4 && menuPage[1] == 0 ? PorDataStruct::getS_Premium
                    : menuPage[0] == 5 ? PorDataStruct::getLastDisplay : PorDataStruct::getNominal;
            try {
                // A page passes once any value in resultMap is a PorDataStruct whose chosen field
                // is neither null nor empty; values of other types are ignored.
                MainScreen.waitFor(() -> list.resultMap.values().stream().anyMatch(o -> o instanceof PorDataStruct
                        && shown.apply((PorDataStruct) o) != null && !shown.apply((PorDataStruct) o).isEmpty()), 15000);
            } catch (AssertionError e) {
                // Rethrows with the menu, the page and the list's codes, so a timeout names the
                // page that stayed empty and keeps the original error as its cause.
                throw new AssertionError("menu " + menuPage[0] + " page " + menuPage[1] + ": " + list.codes, e);
            }
            // For the industry ranking, the rendered text is checked as well as the data.
            if (menuPage[0] == 3 && menuPage[1] == 0) MainScreen.waitFor(() -> { QuotePageJobTest.layOut(screen); return QuotePageJobTest.shown(list.getView(), "+10.00%") != null; }, 15000);
        }
        // the AH premium: the A-share menu's (92) sixth menu, from the same RMB rate
        MarketPagerFragment aShare = (MarketPagerFragment) MainScreen.open(screen, ModuleManager.A_SHARE);
        aShare.changeMenu(6);
        MainScreen.idle();
        // The AH list is page 0 of menu 6, and it passes once any row has a non-empty premium.
        RefreshContentFragment ah = (RefreshContentFragment) aShare.pageFragments.get(0);
        MainScreen.waitFor(() -> ah.resultMap.values().stream().anyMatch(o -> o instanceof PorDataStruct
                && ((PorDataStruct) o).getS_Premium() != null && !((PorDataStruct) o).getS_Premium().isEmpty()), 15000);
    }

    /**
     * Searches depth-first and returns the first IndexFragment2 that already has a view, recursing
     * into each child manager's fragments otherwise. It returns null while none has a view, which
     * the polling caller treats as not ready yet.
     */
    static IndexFragment2 find(Fragment f) {
        if (f instanceof IndexFragment2 && f.getView() != null) return (IndexFragment2) f;
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            IndexFragment2 p = find(c);
            if (p != null) return p;
        }
        return null;
    }
}
