/*
 * Drives the A-share menu in one Robolectric test against the StandInServer. It sets quote prices
 * on that server and opens menu A_SHARE. It then switches the MarketPagerFragment's menu entries
 * (1, 2, 3 and 5) and its page, and after each switch it waits with await until the laid-out views
 * show the expected texts. The helpers await, cells, history and find all lay the decor view out
 * at 1080x1920 and walk the view tree, so values are read from what is drawn. The steps depend on
 * their order: each menu change reuses the same page, and each relies on the prices set just
 * before it.
 */
package app.raldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StandInServer;
import testsupport.MainScreen;

/**
 * The A-share menu (92) opens on the Stock Connect quota page: the quota balance and its share of the daily limit come from
 * the quota and limit codes of the stand-in's market (the balance set here), each quota tab lists its own history below the
 * limit; the Shanghai Connect list then shows its rows inside the window, on menu 92; the ranking's and the industry list's rows show their P/E
 * and market cap; the industries page ranks the Shanghai industries by their stocks' mean change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AShareMenuJobTest {

    /**
     * Stops the StandInServer once, after every test in the class has run.
     */
    @AfterClass
    public static void down() { StandInServer.stop(); }

    /** Runs the main looper with its clock moving, a frame laid out at each turn, until the condition holds. */
    private static void await(MainActivity screen, BooleanSupplier done) throws InterruptedException {
        // The decor view is fetched once, but it is measured and laid out again on every check of
        // the condition.
        View root = screen.getWindow().getDecorView();
        BooleanSupplier framed = () -> {
            // An exact 1080x1920 measure and layout acts as a device frame. Without it, views
            // added by pagers and adapters would keep zero size, and the x-offset filters in
            // history and find would see nothing.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920); // a frame: the pagers build their pages
            return done.getAsBoolean();
        };
        // Allows up to 200 turns. Each turn moves the paused main looper's clock 50 ms and also
        // sleeps 50 ms of real time, so delayed posts and work finished on other threads both get
        // a chance to land, about 10 s in all.
        for (int i = 0; i < 200 && !framed.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The loop ends silently when its turns run out, so the final MainScreen.waitFor with the
        // same framed check is left to decide the outcome.
        MainScreen.waitFor(framed, 100);
    }

    /**
     * Returns the first child fragment that is a StockConnectFragment and already has a view, or
     * null before one is built. Skipping fragments without a view keeps text from calling
     * findViewById on null.
     */
    private static StockConnectFragment quotaPage(Fragment page) {
        for (Fragment f : page.getChildFragmentManager().getFragments())
            if (f instanceof StockConnectFragment && f.getView() != null) return (StockConnectFragment) f;
        return null;
    }

    /**
     * Returns an empty string while no quota page exists, so await conditions stay false instead
     * of throwing.
     */
    private static String text(Fragment page, int id) {
        StockConnectFragment quota = quotaPage(page);
        return quota == null ? "" : ((TextView) quota.getView().findViewById(id)).getText().toString();
    }

    /** The percentages of the quota history rows of the tab shown (the quota pager's page at the window's left edge). */
    private static List<String> history() {
        List<String> out = new ArrayList<>();
        // StockConnectFragment.viewPager is static and is read on every pass. It may be null
        // before the quota page exists, and then the list stays empty.
        for (int i = 0; StockConnectFragment.viewPager != null && i < StockConnectFragment.viewPager.getChildCount(); i++) {
            View p = StockConnectFragment.viewPager.getChildAt(i);
            int[] at = new int[2];
            p.getLocationInWindow(at);
            // Only the child whose left edge is at window x 0 is the tab on screen. The pager's
            // other children sit at other x offsets, and their rows would otherwise be mixed in.
            if (at[0] == 0) cells(p, R.id.recordPercent, out);
        }
        return out;
    }

    /**
     * Depth-first walk that appends the text of every view with the id, in tree order. A view with
     * that id that is not a TextView would throw ClassCastException.
     */
    private static void cells(View v, int id, List<String> out) {
        if (v.getId() == id) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) cells(((android.view.ViewGroup) v).getChildAt(i), id, out);
    }

    @Test
    public void theAShareMenuShowsTheQuotaAgainstItsDailyLimit() throws Exception {
        MainActivity screen = MainScreen.start();
        // A balance of 39000 against the 52000 limit gives 39000 / 52000 = 0.75, which is the 75%
        // awaited below.
        StandInServer.get().setPrice("HSIS.SDQ", 39000); // the northbound (SH) balance, CNY mn, of a 52000 limit (GLOBAL.SDL)
        StandInServer.get().setPrice("HSIS.HSI", 18000); // the index bar's Hang Seng Index
        // System.err is captured while the menu opens, so an exception that is only printed, not
        // thrown, still fails the test. The finally puts the real stream back even if open throws.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        Fragment page;
        try {
            page = MainScreen.open(screen, ModuleManager.A_SHARE);
        } finally {
            System.setErr(stderr);
        }
        assertFalse(err.toString(), err.toString().contains("Exception")); // the page set without tabs selects no tab icon

        String balance = StringUtil.formatUnitsByLanguage(39000L * 1000000, 2);
        await(screen, () -> balance.equals(text(page, R.id.sdqTurnover)) && "75%".equals(text(page, R.id.sdqRatio)));
        // the index bar above the pages shows the index's price from its own (delayed) quote request
        await(screen, () -> "18000.00".equals(((TextView) page.getView().findViewById(R.id.hsiPrice)).getText().toString()));

        // the history of the tab shown: each day's balance against the daily limit, below 100%; the next tab has its own
        await(screen, () -> !history().isEmpty());
        // Kept so that, after the switch to tab 1, the await can tell the new tab's rows from
        // these.
        List<String> shanghai = history();
        // Strips the % sign and parses the rest. A cell without a number throws
        // NumberFormatException and fails the test.
        for (String pct : shanghai) assertTrue(pct, Double.parseDouble(pct.replace("%", "")) < 100);
        List<String> balances = new ArrayList<>(); // in CNY, as the quota rows: billions, not a few thousand
        // Walks the whole pager, not only the tab shown, so balances.get(0) is the first
        // recordAmount in tree order.
        cells(StockConnectFragment.viewPager, R.id.recordAmount, balances);
        assertTrue(balances.toString(), balances.get(0).endsWith("B") && !balances.get(0).startsWith("0."));
        // The false argument switches without animation, so the next frame already places tab 1 at
        // x 0.
        StockConnectFragment.viewPager.setCurrentItem(1, false);
        await(screen, () -> !history().isEmpty() && !history().equals(shanghai));

        // the Shanghai Connect list (menu 92's second page) shows its rows inside the window and stays on menu 92
        StandInServer.get().setPrice("SH.600519", 1856.80); // at its daily limit: 1688.00 +10%
        ((MarketPagerFragment) page).changeMenu(1);
        List<ListView> lists = new ArrayList<>();
        // lists is cleared on each try because find appends. It must hold a market list at x 0
        // with at least one drawn row.
        await(screen, () -> {
            lists.clear();
            find(page.getView(), lists);
            return !lists.isEmpty() && lists.get(0).getChildCount() > 0;
        });
        View row = lists.get(0).getChildAt(0);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The first row must have a height and lie wholly within the 1920 px window.
        assertTrue(row.getHeight() > 0 && at[1] >= 0 && at[1] + row.getHeight() <= 1920);
        assertEquals(ModuleManager.A_SHARE, ModuleManager.curMenuId);
        assertEquals("Market cap", ((TextView) row.findViewById(R.id.statLabel4)).getText().toString()); // the fourth figure's caption names it (field 18)
        // a four-digit price and a limit-up change each on one line, drawn whole (1856.80, +168.80, (+10.00%))
        for (String cell : new String[] {"1856.80", "+168.80", "(+10.00%)"}) {
            TextView[] shown = new TextView[1];
            // A one-element array carries the found TextView out of the lambda, because a lambda
            // may only capture effectively final locals.
            await(screen, () -> (shown[0] = app.quote6.QuotePageJobTest.shown(page.getView(), cell)) != null);
            assertTrue(cell, shown[0].getLineCount() == 1 && testsupport.OnScreen.wholeWords(shown[0]));
        }
        // the header's search and refresh buttons: pictures with their words, inside the window
        for (int id : new int[] {R.id.searchButton, R.id.refreshButton}) {
            android.widget.ImageView button = page.getView().findViewById(id);
            button.getLocationInWindow(at);
            // The at[0] + width <= 1080 check keeps the button inside the right edge, and the
            // BitmapDrawable check requires a decoded picture.
            assertTrue(button.isShown() && button.getHeight() > 0 && at[0] + button.getWidth() <= 1080 && button.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        }
        // the Connect header's filter control and the shown tab's style icon: pictures with their words (not bare squares)
        View spinner = page.getView().findViewById(R.id.filter_spinner);
        assertTrue(app.trade2.TradeMarketTicketsTest.first(spinner, android.widget.ImageView.class).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        List<android.widget.ImageView> icons = new ArrayList<>();
        // The tab strip's first child holds the tabs. A tab whose second child is shown gives that
        // child as its icon, and tabs with fewer than two children are skipped.
        for (int i = 0; i < ((android.view.ViewGroup) ((android.view.ViewGroup) page.getView().findViewById(R.id.tabStrip)).getChildAt(0)).getChildCount(); i++) {
            View tab = ((android.view.ViewGroup) ((android.view.ViewGroup) page.getView().findViewById(R.id.tabStrip)).getChildAt(0)).getChildAt(i);
            if (tab instanceof android.view.ViewGroup && ((android.view.ViewGroup) tab).getChildCount() > 1 && ((android.view.ViewGroup) tab).getChildAt(1).isShown()) icons.add((android.widget.ImageView) ((android.view.ViewGroup) tab).getChildAt(1));
        }
        assertTrue(!icons.isEmpty() && icons.get(0).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        List<String> turnover = new ArrayList<>(); // the list's header: the Connect's balance in CNY, as the quota page shows it (B, not K)
        // remove("") drops only the first empty string. The check then needs at least one text,
        // and every remaining text must end in B.
        await(screen, () -> { turnover.clear(); cells(page.getView(), R.id.turnover_value, turnover); turnover.remove(""); return !turnover.isEmpty() && turnover.stream().allMatch(t -> t.endsWith("B")); });
        // the Shenzhen Connect list's rows show a name whole: WULIANGYE on one line, not broken across two
        ((MarketPagerFragment) page).changeMenu(2);
        TextView[] name = new TextView[1];
        // Waits for the name as a single drawn TextView; its line count is checked next.
        await(screen, () -> (name[0] = app.quote6.QuotePageJobTest.shown(page.getView(), "WULIANGYE")) != null);
        assertEquals(1, name[0].getLineCount());
        // and a long name whole, each word on its line (CONTEMPORARY / AMPEREX / TECHNOLOGY), none broken or dropped
        await(screen, () -> (name[0] = app.quote6.QuotePageJobTest.shown(page.getView(), "CONTEMPORARY AMPEREX TECHNOLOGY")) != null);
        assertTrue(testsupport.OnScreen.wholeWords(name[0]));
        // the ranking (menu 92's fourth entry, the Shanghai gainers): a row's P/E and fourth figure, the market cap, from
        // market.txt's eps and shares at 1856.80 (1856.80 / 59.49 and 1856.80 x 1256197800)
        ((MarketPagerFragment) page).changeMenu(3);
        List<String> figures = new ArrayList<>();
        await(screen, () -> {
            figures.clear();
            // Yields null while the ranking's list is absent, so the loop below and the cell reads
            // are skipped.
            View ranked = page.getView().findViewById(R.id.stock_list) == null ? null : app.quote6.QuotePageJobTest.shown(page.getView().findViewById(R.id.stock_list), "KWEICHOW MOUTAI");
            while (ranked != null && !(ranked.getParent() instanceof ListView)) ranked = (View) ranked.getParent(); // the name's row
            if (ranked != null) { cells(ranked, R.id.statValue3, figures); cells(ranked, R.id.statValue4, figures); }
            return figures.size() == 2 && !figures.contains("");
        });
        // Order follows the cells calls: statValue3, the P/E, then statValue4, the market cap.
        assertEquals(java.util.Arrays.asList("31.21", "2332.51B"), figures);

        // the industries page (menu 92's sixth entry) ranks the Shanghai industries (market.txt's G lines that name an A
        // share) by their stocks' mean change: the rising one among the gainers, the falling one among the losers
        StandInServer.get().setPrice("SH.600519", 1721.76); // food & beverage: 1688.00 +2%
        StandInServer.get().setPrice("SH.601318", 41.04); // financials: 43.20 -5%
        ((MarketPagerFragment) page).changeMenu(5);
        List<String> gainers = new ArrayList<>(), losers = new ArrayList<>();
        await(screen, () -> {
            gainers.clear();
            losers.clear();
            View g = page.getView().findViewById(R.id.shGainersSection), l = page.getView().findViewById(R.id.shLosersSection);
            // Both sections must exist before any cell is read.
            if (g == null || l == null) return false;
            cells(g, R.id.itemLabel, gainers);
            cells(g, R.id.itemValue, gainers);
            cells(l, R.id.itemLabel, losers);
            cells(l, R.id.itemValue, losers);
            // Each list holds the label then the value, one row per section, and the first entry
            // must be non-empty.
            return gainers.size() == 2 && losers.size() == 2 && !gainers.get(0).isEmpty() && !losers.get(0).isEmpty();
        });
        assertEquals(java.util.Arrays.asList("FOOD & BEVERAGE", "+2.00%"), gainers);
        assertEquals(java.util.Arrays.asList("FINANCIALS", "-5.00%"), losers);
        String updated = ((TextView) page.getView().findViewById(R.id.shTimeBar).findViewById(R.id.updateTime)).getText().toString();
        // The text must end with ": " and a stamp of the form yyyy/MM/dd HH:mm.
        assertTrue(updated, updated.matches(".*: \\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}")); // one update time, as the list's reply dates it
        View label = ((android.view.ViewGroup) page.getView().findViewById(R.id.shGainersSection)).findViewById(R.id.itemLabel);
        label.getLocationInWindow(at);
        // The top gainer's label must have a height and lie fully inside the window.
        assertTrue(label.getHeight() > 0 && at[0] >= 0 && at[1] >= 0 && at[1] + label.getHeight() <= 1920);
        // its second tab, the Shanghai industry list (stock_list): a row's P/E and market cap filled, as the ranking's
        ((MarketPagerFragment) page).selectPage(1);
        await(screen, () -> {
            figures.clear();
            // The list is looked up by R.id.stockList on each try, and only its first row's two
            // figures are read.
            ListView industry = page.getView().findViewById(R.id.stockList);
            if (industry != null && industry.getChildCount() > 0) { cells(industry.getChildAt(0), R.id.statValue3, figures); cells(industry.getChildAt(0), R.id.statValue4, figures); }
            return figures.size() == 2 && !figures.contains("");
        });
    }

    /** The market lists (id marketlistview) of the page shown. */
    private static void find(View v, List<ListView> into) {
        // Filters like history does: only a marketlistview whose left edge is at x 0 belongs to
        // the page shown.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (v.getId() == R.id.marketlistview && at[0] == 0) into.add((ListView) v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) find(((android.view.ViewGroup) v).getChildAt(i), into);
    }
}
