/*
 * Drives the new layout's watchlist page from start to finish, with every stage building on the
 * state the one before it left. A streaming login and a handed-over login state come first. The
 * watch history is then seeded and menu 30 opened. The test walks the second tab's type tags in
 * turn: the HK list and its sync prompt, the US list's quotes and columns, the A-share grouped
 * list after a second login, and the A-share portfolio's add flow that ends in a confirm dialog.
 * Fragments are reached through the static WatchlistFragment3.instance and found again after each
 * rebuild. Single-element arrays carry values out of the waitFor lambdas.
 */
package com.talrotia.library.mq.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.home.StreamingDashboardJobTest;
import app.ui2.NamePair;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testsupport.MainScreen;

/** The watchlist (menu 30) in the new layout's ("switch") set: WatchlistFragment3 and its typed lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class WatchlistNewLayoutJobTest {

    /** The new layout's set (a launcher's loginState, user stream's tier 7093): the second tab's US list, its prices from the US feed; its A-share list and portfolio. */
    @Test
    public void usWatchlistOfTheNewLayoutFillsFromTheUsFeed() throws Exception {
        MainActivity screen = MainScreen.start();
        StreamingDashboardJobTest.loginAsStream(screen);
        MainHelper.applyLoginState(new Intent().putExtra("loginState", true)); // as a launcher hands it over
        MainScreen.waitFor(AppStateFlags::isModeSet, 30000); // the US feed's module (11091)
        WatchlistManager.setWatchHistory(Arrays.asList("US.AAPL", "US.BABA"), 3);
        MainScreen.open(screen, 30);
        // WatchlistFragment3.instance is static, so it is read only after menu 30 has opened; the
        // isAdded check rules out a page left over from an earlier screen.
        WatchlistFragment3 page = WatchlistFragment3.instance; // the switch set's page (the chain set's is WatchlistFragment)
        assertTrue(page != null && page.isAdded());
        WatchlistTabFragment2 tabs = page.pagerFragment;
        // the second tab's first list, HK (built beside the first tab's page): its rows wait for their quotes with no "null" name,
        // and take them once the tab is picked
        HkWatchlistFragment2 hk = (HkWatchlistFragment2) WatchlistJobTest.find(page, HkWatchlistFragment2.class);
        // More than one child is required, so the list must show rows beyond a single header or
        // placeholder before any quote has arrived.
        assertTrue(hk.recyclerView.getChildCount() > 1 && !WatchlistJobTest.shows(hk.recyclerView, "null"));
        ((ViewPager) tabs.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        MainScreen.idle();
        // the HK list's sync prompt (DoubleButtonDialog): its title and message over its two buttons in a row, each with words, inside its window
        MainScreen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DoubleButtonDialog && ShadowDialog.getLatestDialog().isShowing(), 20000);
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The prompt's window must fit within a 1080 x 1920 screen; the loop below then checks
        // each view against that window's bounds.
        assertTrue(prompt.getWidth() <= 1080 && prompt.getHeight() <= 1920);
        // promptTop keeps each view's y position in window coordinates, in the same order as
        // promptIds, for the row check after the loop.
        int[] promptIds = {R.id.dialogTitle, R.id.dialogMessage, R.id.confirmButton, R.id.cancelButton}, promptTop = new int[4], promptAt = new int[2];
        for (int i = 0; i < promptIds.length; i++) {
            TextView v = prompt.findViewById(promptIds[i]);
            // On a null view promptAt keeps the previous view's position, but the assertion still
            // fails because it requires v != null; the message prints null instead of throwing.
            if (v != null) v.getLocationInWindow(promptAt);
            promptTop[i] = promptAt[1];
            assertTrue(i + ": " + (v == null ? null : v.getText() + " at " + promptAt[0] + "," + promptAt[1]), v != null && v.isShown() && v.getText().length() > 0
                    && v.getWidth() > 0 && promptAt[0] >= 0 && promptAt[1] >= 0 && promptAt[0] + v.getWidth() <= prompt.getWidth() && promptAt[1] + v.getHeight() <= prompt.getHeight());
        }
        // Title above message, message above the buttons, and both buttons at the same y: the
        // buttons share one row under the text.
        assertTrue(promptTop[0] < promptTop[1] && promptTop[1] < promptTop[2] && promptTop[2] == promptTop[3]);
        // The HK list is keyed by its plain code, so "5" is that row's entry, while the US list
        // below uses exchange-prefixed keys.
        MainScreen.waitFor(() -> WatchlistJobTest.shows(hk.recyclerView, "HSBC HOLDINGS") && ((PorDataStruct) hk.resultMap.get("5")).getNominal() != null, 20000);
        List<String> types = new ArrayList<>();
        // Tag views in the second flow layout are taken to follow the order of
        // getFavouriteEntries, so a type code's index in this list picks its tag; if the code is
        // absent, indexOf gives -1 and get throws.
        for (NamePair p : WatchlistManager.getFavouriteEntries()) types.add(p.getCode());
        WatchlistFlowLayout second = tabs.getView().findViewById(R.id.second_type_flow);
        second.tagViews.get(types.indexOf("2")).performClick();
        // The lambda passed to waitFor can only capture effectively final locals, so the fragment
        // it finds is stored in this one-slot array and read out afterwards.
        Object[] found = new Object[1];
        MainScreen.waitFor(() -> (found[0] = WatchlistJobTest.find(page, USWatchlistFragment.class)) != null, 20000);
        USWatchlistFragment us = (USWatchlistFragment) found[0];
        MainScreen.waitFor(() -> us.resultMap.get("US.AAPL") != null && ((PorDataStruct) us.resultMap.get("US.AAPL")).getNominal() != null, 20000);
        // The codes are compared as sets, so the list's order does not matter, only that exactly
        // the two seeded codes are shown.
        assertEquals(new HashSet<>(Arrays.asList("US.AAPL", "US.BABA")), new HashSet<>(us.codes));
        // With a delta of 10 the price passes anywhere from 179.3 to 199.3.
        assertEquals(189.3, Double.parseDouble(((PorDataStruct) us.resultMap.get("US.AAPL")).getNominal()), 10); // the stand-in's last, a few ticks' moves
        // every row, not only the first, takes the feed's numbers: the price and the turnover (field 37, market.txt's volume x open: about 1.19B for BABA)
        MainScreen.waitFor(() -> us.resultMap.get("US.BABA") != null && ((PorDataStruct) us.resultMap.get("US.BABA")).getNominal() != null
                && ((PorDataStruct) us.resultMap.get("US.BABA")).getTurnover() != null, 20000);
        // The turnover is checked as formatted text, so a value of about 1.19 billion must be
        // shown starting with "1.19".
        assertTrue(((PorDataStruct) us.resultMap.get("US.BABA")).getTurnover().startsWith("1.19"));
        // AAPL's row: its Turnover column field 37 (about 9.89B), its Volume column field 38 (52.10M shares)
        android.view.View[] row = new android.view.View[1];
        MainScreen.waitFor(() -> {
            // The layout pass is repeated on every poll so that rows bound after a quote arrives
            // have real positions before they are searched.
            app.quote6.QuotePageJobTest.layOut(screen);
            row[0] = app.quote6.QuotePageJobTest.shown(us.recyclerView, "APPLE INC");
            while (row[0] != null && row[0].findViewById(R.id.turnoverValue) == null) row[0] = (android.view.View) row[0].getParent();
            return row[0] != null;
        }, 20000);
        String columns = ((android.widget.TextView) row[0].findViewById(R.id.turnoverValue)).getText() + " " + ((android.widget.TextView) row[0].findViewById(R.id.volumeValue)).getText();
        // For example, "9.89B 52.10M" matches: turnover in billions first, then volume in
        // millions, with a single space between them.
        assertTrue(columns, columns.matches("9\\.\\d+B 52\\.\\d+M"));

        // the A-share list (type 1): the plain quote login (LoginManager.login, as LoginJobTest calls it: the app calls it only under
        // AppHelper.isFeatureDisabled()) of a user whose quote module is 8000 turns panel mode 2 on; the page, opened again, keeps type 1
        LoginManager.login("ashare", "ashare1234");
        MainScreen.waitFor(() -> "ashare".equals(AppHelper.userId), 20000);
        // Panel mode two must be on before the A-share type is picked, because the type 1 list
        // below is expected to open under it.
        assertTrue(AppStateFlags.isPanelModeTwo());
        // The second argument is the watch history's type; this seeds the A-share list, where 3
        // seeded the US list above.
        WatchlistManager.setWatchHistory(Arrays.asList("SH.600519", "SH.601318"), 1);
        // Going to menu 20 and back to 30 opens the watchlist again, so the page and its pager
        // fragment are read afresh below rather than reusing tabs.
        MainScreen.open(screen, 20);
        MainScreen.open(screen, 30);
        WatchlistTabFragment2 tabs2 = WatchlistFragment3.instance.pagerFragment;
        ((ViewPager) tabs2.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        MainScreen.idle();
        // The favourite entries are read again after the new login, so the tag indexes below come
        // from the current list.
        types.clear();
        for (NamePair p : WatchlistManager.getFavouriteEntries()) types.add(p.getCode());
        ((WatchlistFlowLayout) tabs2.getView().findViewById(R.id.second_type_flow)).tagViews.get(types.indexOf("1")).performClick();
        MainScreen.waitFor(() -> (found[0] = WatchlistJobTest.find(WatchlistFragment3.instance, GroupedWatchlistFragment.class)) != null, 20000);
        GroupedWatchlistFragment ashare = (GroupedWatchlistFragment) found[0];
        MainScreen.waitFor(() -> ashare.resultMap.get("SH.601318") != null && ((PorDataStruct) ashare.resultMap.get("SH.601318")).getNominal() != null, 20000);
        assertEquals(new HashSet<>(Arrays.asList("SH.600519", "SH.601318")), new HashSet<>(ashare.codes));
        // With a delta of 5 the price passes anywhere from 38.2 to 48.2.
        assertEquals(43.2, Double.parseDouble(((PorDataStruct) ashare.resultMap.get("SH.601318")).getNominal()), 5);
        // The two leading positions are the header and the group label; if this code is second in
        // codes, the scroll goes to position 3.
        ashare.recyclerView.scrollToPosition(2 + ashare.codes.indexOf("SH.601318")); // below the header and the group's label
        // Matching the row by the map's own price string ties the shown row to the quote received
        // for that code.
        MainScreen.waitFor(() -> WatchlistJobTest.shows(ashare.recyclerView, ((PorDataStruct) ashare.resultMap.get("SH.601318")).getNominal()), 5000); // its row

        // the A-share portfolio (type 8, portfolio 6): it opens with its header row, and its edit page's Add of a held code asks to
        // add to the holding or replace it
        ((WatchlistFlowLayout) tabs2.getView().findViewById(R.id.second_type_flow)).tagViews.get(types.indexOf("8")).performClick();
        MainScreen.waitFor(() -> WatchlistJobTest.find(WatchlistFragment3.instance, PortfolioWatchlistFragment.class) != null, 20000); // it opens
        assertEquals(6, ((PortfolioWatchlistFragment) WatchlistJobTest.find(WatchlistFragment3.instance, PortfolioWatchlistFragment.class)).portfolioType);
        // On pass 0 the code is new and should be added; on pass 1 the same code is already held,
        // which is what raises the confirm dialog checked after the loop.
        for (int pass = 0; pass < 2; pass++) { // a new code, then the same code again
            WatchlistFragment3.filterButton.performClick(); // edit
            MainScreen.idle();
            WatchlistFragment2 edit = WatchlistFragment3.instance.filterFragment;
            edit.getView().findViewById(R.id.addLayout).performClick();
            MainScreen.idle();
            // The keypad is the most recently shown popup window of the application.
            View popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // The keys spell 6, 0, 0, 5, 1, 9, which is why the portfolio is then expected to hold
            // SH.600519.
            for (int key : new int[]{R.id.key6, R.id.key0, R.id.key0, R.id.key5, R.id.key1, R.id.key9}) popup.findViewById(key).performClick();
            popup.findViewById(R.id.submitButton).performClick();
            if (pass == 0) {
                MainScreen.waitFor(() -> WatchlistManager.getPortfolioCodes(6).contains("SH.600519"), 20000);
                // The back button leaves the edit page, so the portfolio list is found again
                // before its rows are checked.
                WatchlistFragment3.instance.getView().findViewById(R.id.BACK_BUTTON).performClick();
                MainScreen.idle();
                PortfolioWatchlistFragment portfolio = (PortfolioWatchlistFragment) WatchlistJobTest.find(WatchlistFragment3.instance, PortfolioWatchlistFragment.class);
                // its header row and the holding's row
                MainScreen.waitFor(() -> { app.quote6.QuotePageJobTest.layOut(screen); return app.quote6.QuotePageJobTest.shown(portfolio.recyclerView, "KWEICHOW MOUTAI") != null; }, 20000);
                // The header row is identified by its sortField34Label column title.
                assertTrue(app.quote6.QuotePageJobTest.shown(portfolio.getView(), screen.getString(R.string.sortField34Label)) != null);
            }
        }
        MainScreen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof app.ui2.ConfirmDialog && ShadowDialog.getLatestDialog().isShowing(), 20000);
        // the portfolio's title, the code beside its name, the three buttons in a row, each with its word inside the dialog's window
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(dialog.getWidth() <= 1080 && dialog.getHeight() <= 1920);
        // In ids, the first three are the dialog's texts and the last three its buttons; top keeps
        // their y positions in the same order.
        int[] ids = {R.id.dialogTitle, R.id.dialogMessage, R.id.dialogContent, R.id.firstButton, R.id.secondButton, R.id.thirdButton};
        int[] top = new int[ids.length], at = new int[2];
        for (int i = 0; i < ids.length; i++) {
            TextView v = dialog.findViewById(ids[i]);
            // Unlike the prompt loop above, a missing view is not guarded here and throws
            // NullPointerException rather than failing the assertion.
            v.getLocationInWindow(at);
            top[i] = at[1];
            assertTrue(v.getText() + " at " + at[0] + "," + at[1], v.isShown() && v.getText().length() > 0 && v.getWidth() > 0 && at[0] >= 0 && at[1] >= 0
                    && at[0] + v.getWidth() <= dialog.getWidth() && at[1] + v.getHeight() <= dialog.getHeight());
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 3; i++) texts.add(((TextView) dialog.findViewById(ids[i])).getText().toString());
        // The title is the portfolio's string, the message is the bare code without the exchange
        // prefix, and the content is the held stock's name.
        assertEquals(Arrays.asList(screen.getString(R.string.sixthTitle), "600519", "KWEICHOW MOUTAI"), texts);
        // Message and content share a y position, so the code sits beside the name; the three
        // buttons share a row below both, and the title sits above them all.
        assertTrue(top[1] == top[2] && top[3] == top[4] && top[4] == top[5] && top[0] < top[1] && top[1] < top[3]);
    }
}
