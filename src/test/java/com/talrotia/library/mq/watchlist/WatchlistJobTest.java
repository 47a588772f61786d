package com.talrotia.library.mq.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ettrade.ssplus.android.mib.R;
import com.mobeta.android.dslv.DragSortListView;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.MainScreen;

/** The watchlist (menu 30, chain set) from the program's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class WatchlistJobTest {

    /** Each test's screen leaves the window after it (MainScreen.leave). */
    @After
    public void leaveScreen() {
        MainScreen.leave();
    }

    @Test
    public void hkWatchlistShowsTheSavedCodesWithPrices() throws Exception {
        MainActivity screen = MainScreen.start();
        WatchlistManager.addWatchItem("941");
        WatchlistManager.addWatchItem("5"); // its day's range lies inside its month's and its 52 weeks' (market.txt's D line)
        WatchlistManager.addWatchItem("700"); // its day's high (382.0, market.txt's I line) tops its earlier sessions' (380.4)
        HkWatchlistFragment list = openList(screen, 1, HkWatchlistFragment.class);
        MainScreen.waitFor(() -> list.resultMap.get("941") != null && ((PorDataStruct) list.resultMap.get("941")).getNominal() != null, 20000);
        assertTrue(list.codes.containsAll(WatchlistManager.getWatchHistory())); // in the order of the sort last chosen
        list.recyclerView.scrollToPosition(2 + list.codes.indexOf("941")); // below the header and the group's label
        MainScreen.waitFor(() -> shows(list.recyclerView, ((PorDataStruct) list.resultMap.get("941")).getNominal()), 5000); // its row
        // the row's price is laid out inside the 1080x1920 screen
        MainScreen.waitFor(() -> {
            app.quote6.QuotePageJobTest.layOut(screen);
            android.widget.TextView price = app.quote6.QuotePageJobTest.shown(list.recyclerView, ((PorDataStruct) list.resultMap.get("941")).getNominal());
            return price != null && app.quote6.QuotePageJobTest.inWindow(screen, price);
        }, 5000);
        View row = app.quote6.QuotePageJobTest.shown(list.recyclerView, ((PorDataStruct) list.resultMap.get("941")).getNominal());
        while (row.findViewById(R.id.volumeValue) == null) row = (View) row.getParent();
        String volume = ((TextView) row.findViewById(R.id.volumeValue)).getText().toString();
        assertTrue(volume, volume.endsWith("M")); // its Volume column: field 38, about 13M shares (not a price)
        // 00005's row: its day's high and low (fields 41, 42) inside its 52 weeks' (11, 12) show no 52-week badge
        list.recyclerView.scrollToPosition(2 + list.codes.indexOf("5"));
        MainScreen.waitFor(() -> { app.quote6.QuotePageJobTest.layOut(screen); return app.quote6.QuotePageJobTest.shown(list.recyclerView, "HSBC HOLDINGS") != null; }, 5000);
        assertTrue(app.quote6.QuotePageJobTest.shown(list.recyclerView, "52W high") == null && app.quote6.QuotePageJobTest.shown(list.recyclerView, "52W low") == null);
        // 00700's row: a new high, over its 52 weeks' and its month's (fields 11 and 9, the sessions before today), shows the
        // high badge, labelled as the app labels a price over both
        list.recyclerView.scrollToPosition(2 + list.codes.indexOf("700"));
        MainScreen.waitFor(() -> { app.quote6.QuotePageJobTest.layOut(screen); return app.quote6.QuotePageJobTest.shown(list.recyclerView, "Record high") != null; }, 5000);
        assertTrue(app.quote6.QuotePageJobTest.inWindow(screen, app.quote6.QuotePageJobTest.shown(list.recyclerView, "Record high")));
        // and its third column: field 223, the event reminder, under its caption: market.txt's coming final dividend (one coming, type 2, its ex-date)
        View tencent = app.quote6.QuotePageJobTest.shown(list.recyclerView, "Record high");
        while (tencent.findViewById(R.id.thirdValue) == null) tencent = (View) tencent.getParent();
        TextView event = tencent.findViewById(R.id.thirdValue);
        assertEquals("Event", ((TextView) tencent.findViewById(R.id.thirdLabel)).getText().toString());
        MainScreen.waitFor(() -> event.getText().length() > 0, 5000);
        assertEquals("1|2|" + java.time.LocalDate.now(java.time.ZoneId.of("Asia/Hong_Kong")).plusDays(60).format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd")), event.getText().toString()); // its ex-date, 60 days on
        // the list is kept in SharedPreferences across restarts
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("PrefAll", Context.MODE_PRIVATE).getString("watchListHistory", "");
        assertTrue(saved, saved.contains("941"));
    }

    /** Sort by a field from the sort popup (the stand-in's sorted codes), then list -> chart -> grid by tapping the shown tab again. */
    @Test
    public void sortsByAColumnAndSwitchesViewModes() throws Exception {
        MainActivity screen = MainScreen.start();
        WatchlistManager.setWatchHistory(Arrays.asList("5", "941", "700", "388"), 0);
        HkWatchlistFragment list = openList(screen, 1, HkWatchlistFragment.class);
        WatchlistFragment.instance.getView().findViewById(R.id.FILTER_ICON).performClick(); // the sort popup
        Dialog sort = list.popupWindow;
        ((ListView) sort.findViewById(R.id.sort_field_list)).performItemClick(null, 3, 3); // field 34, the price
        sort.findViewById(R.id.sort_desc).performClick();
        sort.findViewById(R.id.sort_confirm).performClick();
        MainScreen.waitFor(() -> list.codes.equals(Arrays.asList("700", "388", "941", "5")), 20000);
        // the list's own column header: its price column is the popup's field 34; tapped, it turns ascending
        MainScreen.waitFor(() -> list.recyclerView.findViewHolderForAdapterPosition(0) != null, 5000);
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thirdSortColumn).performClick();
        MainScreen.waitFor(() -> list.codes.equals(Arrays.asList("5", "941", "388", "700")), 20000);
        View shownTab = ((ViewGroup) WatchlistFragment.instance.contentFragment.tabStrip.getChildAt(0)).getChildAt(1);
        int mode = WatchlistManager.watchlistMode;
        assertTrue(((android.widget.ImageView) ((ViewGroup) shownTab).getChildAt(1)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable); // its view-style icon: a picture with its word
        shownTab.performClick();
        MainScreen.waitFor(() -> list.adapter.getViewMode() == (mode + 1) % 3, 5000);
        shownTab.performClick();
        MainScreen.waitFor(() -> list.adapter.getViewMode() == (mode + 2) % 3, 5000);
    }

    /** A row deleted (long press, its delete button) while a column sort is shown: the saved list loses that code and keeps its own order. */
    @Test
    public void deletingARowUnderAColumnSortKeepsTheSavedOrder() throws Exception {
        MainActivity screen = MainScreen.start();
        WatchlistManager.setWatchHistory(Arrays.asList("5", "941", "700", "388"), 0);
        WatchlistManager.watchlistMode = 1; // the list view, where a long press opens a row's delete
        HkWatchlistFragment list = openList(screen, 1, HkWatchlistFragment.class);
        WatchlistFragment.instance.getView().findViewById(R.id.FILTER_ICON).performClick();
        Dialog sort = list.popupWindow;
        ((ListView) sort.findViewById(R.id.sort_field_list)).performItemClick(null, 3, 3); // field 34, the price
        sort.findViewById(R.id.sort_desc).performClick();
        sort.findViewById(R.id.sort_confirm).performClick();
        MainScreen.waitFor(() -> list.codes.equals(Arrays.asList("700", "388", "941", "5")), 20000);
        list.recyclerView.scrollToPosition(2 + list.codes.indexOf("941")); // below the header and the group's label
        MainScreen.waitFor(() -> { app.quote6.QuotePageJobTest.layOut(screen); return app.quote6.QuotePageJobTest.shown(list.recyclerView, "CHINA MOBILE") != null; }, 5000);
        View row = app.quote6.QuotePageJobTest.shown(list.recyclerView, "CHINA MOBILE");
        while (row.findViewById(R.id.clickArea) == null) row = (View) row.getParent();
        row.findViewById(R.id.clickArea).performLongClick();
        row.findViewById(R.id.deleteButton).performClick();
        assertEquals(Arrays.asList("700", "388", "5"), list.codes);
        assertEquals(Arrays.asList("5", "700", "388"), WatchlistManager.getWatchHistory());
        WatchlistManager.getTitleSortPrefs().edit().clear().commit(); // the kept sort outlives a test in its static; the next test opens in the own order
    }

    /** Edit mode (the sort icon): add by code, delete, drag; the new order is saved and comes back at the next start. */
    @Test
    public void editModeAddsDeletesAndReordersAndTheListComesBackAfterARestart() throws Exception {
        MainActivity screen = MainScreen.start();
        WatchlistManager.setWatchHistory(Arrays.asList("700", "388", "5"), 0);
        openList(screen, 1, HkWatchlistFragment.class);
        WatchlistFragment.instance.getView().findViewById(R.id.SORT_ICON).performClick();
        MainScreen.idle();
        WatchlistFragment2 edit = WatchlistFragment.instance.resultFragment;
        DragSortListView rows = edit.getView().findViewById(R.id.dragList);
        ListAdapter adapter = rows.getInputAdapter();
        assertEquals(Arrays.asList("700", "388", "5"), items(adapter));
        edit.getView().findViewById(R.id.addLayout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.codeInput)).setText("941");
        popup.getContentView().findViewById(R.id.keyAction).performClick();
        MainScreen.idle();
        assertEquals(4, adapter.getCount());
        View row = adapter.getView(items(adapter).indexOf("388"), null, rows);
        row.findViewById(R.id.checkDelete).performClick();
        row.findViewById(R.id.deleteText).performClick();
        ((DragSortListView.DropListener) adapter).drop(items(adapter).indexOf("5"), 0);
        List<String> edited = items(adapter);
        assertEquals(Arrays.asList("5", "941", "700"), edited); // 941 added first (sort order D), 388 deleted, 5 dragged to the top
        MainScreen.open(screen, 20); // leaving the page saves the edit
        assertEquals(edited, WatchlistManager.getWatchHistory());
        WatchlistManager.getWatchHistory().clear();
        MainActivity again = MainScreen.start();
        HkWatchlistFragment list = openList(again, 1, HkWatchlistFragment.class);
        assertEquals(edited, list.codes);
    }

    /** The A-share edit page (SH and SZ sections), its view made again: each code shows once, and once is saved. */
    @Test
    public void aShareEditPageMadeAgainListsAndSavesEachCodeOnce() throws Exception {
        MainActivity screen = MainScreen.start();
        WatchlistManager.setWatchHistory(Arrays.asList("SH.600519", "SH.601318"), 1);
        WatchlistManager.setWatchHistory(Arrays.asList("SZ.000001"), 2);
        openList(screen, 1, HkWatchlistFragment.class);
        WatchlistFragment.instance.contentFragment.secondSelected = 1; // the A-share list, as its tag picks it
        WatchlistFragment.instance.getView().findViewById(R.id.SORT_ICON).performClick();
        MainScreen.idle();
        WatchlistFragment2 edit = WatchlistFragment.instance.resultFragment;
        edit.getParentFragmentManager().beginTransaction().detach(edit).commitNow();
        edit.getParentFragmentManager().beginTransaction().attach(edit).commitNow();
        DragSortListView rows = edit.getView().findViewById(R.id.dragList);
        assertEquals(Arrays.asList("SH.", "SH.600519", "SH.601318", "SZ.", "SZ.000001"), items(rows.getInputAdapter()));
        MainScreen.open(screen, 20); // leaving the page saves the edit
        assertEquals(Arrays.asList("SH.600519", "SH.601318"), WatchlistManager.getAShareWatchHistory());
        assertEquals(Arrays.asList("SZ.000001"), WatchlistManager.getSzWatchHistory());
    }

    /** The first tab lists the recent searches (what the search popup adds). */
    @Test
    public void recentSearchesTabListsTheSearchedCodes() throws Exception {
        MainActivity screen = MainScreen.start();
        WatchlistManager.addSearchHistory("5"); // codes of the start's warrant table are searchable
        HKRecentSearchFragment recent = openList(screen, 0, HKRecentSearchFragment.class);
        MainScreen.waitFor(() -> recent.codes.contains("5"), 10000);
    }

    /** Portfolio holdings kept on the stand-in's portfolio server: add, reorder, delete, read back. */
    @Test
    public void portfolioHoldingsAreSyncedWithThePortfolioServer() throws Exception {
        MainActivity screen = MainScreen.start();
        HkWatchlistFragment list = openList(screen, 1, HkWatchlistFragment.class);
        String auth = "&uid=" + AppHelper.altUserId + "&token=" + AppHelper.getAltToken();
        assertEquals(new ArrayList<String>(), load(auth));
        new WatchlistManager.PortfolioEditTask(null, 1, "700", "", "400", "50.0", "30", "20240102", WatchlistManager.ACTION_ADD, list).run();
        MainScreen.waitFor(() -> Arrays.asList("700").equals(loadQuietly(auth)), 10000);
        new WatchlistManager.PortfolioEditTask(null, 1, "5", "", "400", "50.0", "30", "20240102", WatchlistManager.ACTION_ADD, list).run();
        MainScreen.waitFor(() -> Arrays.asList("5", "700").equals(loadQuietly(auth)), 10000); // a new holding heads the list
        WatchlistManager.deleteHoldings(1, new ArrayList<>(Arrays.asList("700", "5")), null); // the edit page's reorder
        MainScreen.waitFor(() -> Arrays.asList("700", "5").equals(loadQuietly(auth)), 10000);
        WatchlistManager.verifyCode(1, auth, "700", null); // the edit page's delete
        MainScreen.waitFor(() -> Arrays.asList("5").equals(loadQuietly(auth)), 10000);
        assertEquals("400", ((PorDataStruct) WatchlistManager.getPortfolioData(1).get("5")).getShares());
    }

    /** The portfolio's edit page under sort order A (shown last stored first): each pause saves the same stored order. */
    @Test
    public void portfolioEditPageSavesTheSameOrderAtEachPause() throws Exception {
        MainActivity screen = MainScreen.start();
        java.util.Map<String, Object> held = new java.util.HashMap<>();
        for (String[] h : new String[][]{{"5", "1"}, {"700", "0"}}) {
            PorDataStruct s = new PorDataStruct(h[0]);
            s.setSortIndex(h[1]);
            held.put(h[0], s);
        }
        WatchlistManager.getPortfolioDataMap().put("2", held); // portfolio 2 as loaded: 5 first
        WatchlistManager.sortAndStoreCodes(held, "2");
        WatchlistManager.sortOrder = "A";
        try {
            WatchlistFragment2 edit = new WatchlistFragment2();
            edit.pageType = 3;
            edit.portfolioId = 2;
            androidx.fragment.app.FragmentManager fm = screen.getSupportFragmentManager();
            fm.beginTransaction().add(android.R.id.content, edit).commitNow();
            assertEquals(Arrays.asList("700", "5"), items(((DragSortListView) edit.getView().findViewById(R.id.dragList)).getInputAdapter()));
            for (int pause = 0; pause < 2; pause++) {
                fm.beginTransaction().setMaxLifecycle(edit, androidx.lifecycle.Lifecycle.State.STARTED).commitNow();
                assertEquals(Arrays.asList("5", "700"), WatchlistManager.getPortfolioCodes(2));
                fm.beginTransaction().setMaxLifecycle(edit, androidx.lifecycle.Lifecycle.State.RESUMED).commitNow();
            }
        } finally {
            WatchlistManager.sortOrder = "D";
        }
    }

    private static List<String> load(String auth) throws InterruptedException {
        WatchlistManager.getPortfolioDataMap().remove("1");
        int[] result = {1};
        WatchlistManager.loadPortfolio(auth, 1, r -> result[0] = r);
        MainScreen.waitFor(() -> result[0] == 0, 10000);
        return WatchlistManager.getPortfolioCodes(1);
    }

    private static List<String> loadQuietly(String auth) {
        try { return load(auth); } catch (Throwable e) { return null; }
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static List<String> items(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) out.add((String) adapter.getItem(i));
        return out;
    }

    /** Opens menu 30 on the given tab and waits for its list page of the given class. */
    static <T extends Fragment> T openList(MainActivity screen, int tab, Class<T> type) throws Exception {
        Fragment page = MainScreen.open(screen, 30);
        assertTrue(page instanceof WatchlistFragment);
        ((ViewPager) page.getView().findViewById(R.id.view_pager)).setCurrentItem(tab);
        Object[] found = new Object[1];
        MainScreen.waitFor(() -> (found[0] = find(page, type)) != null, 20000);
        return type.cast(found[0]);
    }

    static Fragment find(Fragment f, Class<?> type) {
        if (!f.isAdded()) return null;
        if (type.isInstance(f) && f.getView() != null) return f;
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            Fragment p = find(c, type);
            if (p != null) return p;
        }
        return null;
    }
}
