package app.quote6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.external.utils.MainHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;
import testsupport.MainScreen;

/** The new layout's quote page (QuoteFragment2) and its dual quote: two codes side by side from the HK feed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class DualQuoteJobTest {

    @Test
    public void theDualQuoteShowsTwoCodesSideBySide() throws Exception {
        MainActivity screen = MainScreen.start();
        // the stream user's quote tier (status 3): its login binds the HK feed, and its quote tab is QuoteDetailFragment5
        app.home.StreamingDashboardJobTest.loginAsStream(screen);
        // the new layout comes with the launching intent's "loginState" (MainActivity.onCreate reads it so)
        MainHelper.applyLoginState(new Intent().putExtra("loginState", true));
        StandInServer.get().setPrice("00001", 42.35);
        StandInServer.get().setPrice("00005", 65.2);

        // a list row's quote (MainActivity.setLoading -> AppHelper.showSecondaryContent) opens QuoteFragment2 in the new layout
        AppHelper.getNavigator().setLoading("1", false);
        MainScreen.idle();
        QuoteFragment2 quote = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (f instanceof QuoteFragment2) quote = (QuoteFragment2) f;
        // its quote tab shows code 1's price inside the window
        Fragment tab = quote.quoteChild.pageFragments.get(0);
        MainScreen.waitFor(() -> tab.getView() != null && ((TextView) tab.getView().findViewById(R.id.nominal_text)).getText().toString().equals("42.350"), 20000);
        QuotePageJobTest.assertInWindow(screen, tab.getView().findViewById(R.id.nominal_text));
        // the header row above the page: the menu and its buttons (no refresh while the feed streams), and (an article open)
        // the article's buttons
        View page = quote.getView().findViewById(R.id.childContainer);
        assertTrue(!quote.refresh.isShown());
        assertHeader(screen, page, quote.getView(), R.id.menuSpinner, R.id.optionIcon, R.id.search);
        quote.switchPanel(1);
        assertHeader(screen, quote.getView().findViewById(R.id.detailContainer), quote.getView(), R.id.backButton, R.id.bookmarkIcon, R.id.fontSizeButton, R.id.shareButton);
        quote.switchPanel(0);
        // a quote shows: no "Quote not available" (an unlisted code's notice); the pull layout around the scroll view
        assertTrue(!tab.getView().findViewById(R.id.no_quote_text).isShown());
        assertEquals(tab.getView().findViewById(R.id.pullToRefreshLayout), tab.getView().findViewById(R.id.quote_scroll_view).getParent());
        // the captions beside their values: High field 41, Low 42, Bid 53, Ask 52
        View t = tab.getView();
        MainScreen.waitFor(() -> ((TextView) t.findViewById(R.id.high_text)).getText().length() > 0 && ((TextView) t.findViewById(R.id.ask_price_text)).getText().length() > 0, 20000);
        assertBeside(screen, t, R.id.high_label, "High", R.id.high_text);
        assertBeside(screen, t, R.id.low_label, "Low", R.id.low_text);
        assertBeside(screen, t, R.id.bid_header_text, "Bid", R.id.bid_price_text);
        assertBeside(screen, t, R.id.ask_header_text, "Ask", R.id.ask_price_text);
        // the tab's own figures beside their captions: field 37, the turnover, and field 39, the trades
        MainScreen.waitFor(() -> ((TextView) t.findViewById(R.id.turnover_text)).getText().length() > 0, 20000);
        assertBeside(screen, (TextView) ((android.view.ViewGroup) t.findViewById(R.id.turnover_text).getParent()).getChildAt(0), "Turnover", t.findViewById(R.id.turnover_text));
        assertBeside(screen, (TextView) ((android.view.ViewGroup) t.findViewById(R.id.pe_ratio_text).getParent()).getChildAt(0), "Trades", t.findViewById(R.id.pe_ratio_text));
        // no "Implied volatility" caption: 1 has none of the figures of warrant_info_layout, which the code hides
        assertTrue(!t.findViewById(R.id.implied_vol_label).isShown());
        // the tab scrolls (quote_scroll_view holds it) to the stock panel's field 9, on one line of the tab's width, and to the news list
        android.widget.ScrollView scroll = t.findViewById(R.id.quote_scroll_view);
        for (int id : new int[]{R.id.field9_text, R.id.news_list}) {
            View v = t.findViewById(id);
            QuotePageJobTest.layOut(screen);
            int[] a = new int[2], s = new int[2];
            v.getLocationInWindow(a);
            scroll.getLocationInWindow(s);
            scroll.scrollBy(0, a[1] - s[1]);
            QuotePageJobTest.assertInWindow(screen, v);
            if (id == R.id.field9_text) // the stock panel's figures beside their captions: field 9, the 1-month high
                assertBeside(screen, (TextView) ((android.view.ViewGroup) v.getParent()).getChildAt(0), "1-month high", v);
        }
        TextView field9 = t.findViewById(R.id.field9_text);
        assertTrue(field9.getText().length() > 0 && field9.getLineCount() == 1);
        // the Detail tab (QuoteDetailFragment2, quote_queue_layout): the price on top, fields 41/42 beside High/Low, 54 beside
        // Open, 53/52 on the bid and ask buttons beside their captions, the broker queue's bid column beside its ask column
        quote.quoteChild.viewPager.setCurrentItem(1, false);
        View d = quote.quoteChild.pageFragments.get(1).getView();
        MainScreen.waitFor(() -> ((TextView) d.findViewById(R.id.priceLabel)).getText().toString().equals("42.350") && ((TextView) d.findViewById(R.id.buyButton)).getText().length() > 0, 20000);
        QuotePageJobTest.assertInWindow(screen, d.findViewById(R.id.priceLabel));
        assertBeside(screen, d, R.id.bidQuantityLabel, "High", R.id.bidPriceLabel);
        assertBeside(screen, d, R.id.askQuantityLabel, "Low", R.id.askPriceLabel);
        assertBeside(screen, (TextView) ((android.view.ViewGroup) d.findViewById(R.id.turnoverLabel).getParent()).getChildAt(0), "Open", d.findViewById(R.id.turnoverLabel));
        assertBeside(screen, (TextView) ((android.view.ViewGroup) d.findViewById(R.id.buyButton).getParent()).getChildAt(0), "Bid", d.findViewById(R.id.buyButton));
        View bids = d.findViewById(R.id.titleListView), asks = d.findViewById(R.id.bodyListView);
        ((android.widget.ScrollView) bids.getParent().getParent().getParent()).scrollTo(0, ((View) bids.getParent()).getTop());
        QuotePageJobTest.assertInWindow(screen, bids);
        QuotePageJobTest.assertInWindow(screen, asks);
        assertTrue(bids.getHeight() > 200 && bids.getTop() == asks.getTop() && bids.getRight() <= asks.getLeft());
        quote.quoteChild.viewPager.setCurrentItem(0, false);
        quote.changeMenu(1); // the page menu's second item: the dual quote
        DualQuoteFragment dual = (DualQuoteFragment) quote.childFM;
        MainScreen.waitFor(() -> nominal(dual.fragmentCode3).equals("42.350") && nominal(dual.fragmentCode4).equals("65.200"), 20000);
        // the two codes kept for the dual view (searchCode1/2, first use: 1 and 5), named in the rows above the panes
        assertEquals("00001", dual.rows[0].priceText.getText().toString());
        assertEquals("00005", dual.rows[1].priceText.getText().toString());
        assertEquals("HSBC HOLDINGS", dual.rows[1].nameText.getText().toString());
        // both panes draw their price inside the screen, side by side
        View left = dual.fragmentCode3.getView().findViewById(R.id.nominal), right = dual.fragmentCode4.getView().findViewById(R.id.nominal);
        QuotePageJobTest.assertInWindow(screen, left);
        QuotePageJobTest.assertInWindow(screen, right);
        int[] l = new int[2], r = new int[2];
        left.getLocationInWindow(l);
        right.getLocationInWindow(r);
        assertTrue(r[0] >= 540 && l[0] < 540);
        // the index bar over the panes (HsiIndexFragment, hsi_index_layout): the CEI's value and change on one row inside the window,
        // a gap between them, and the Live toggle on that row
        View bar = quote.getChildFragmentManager().findFragmentById(R.id.indexBarContainer).getView();
        View ceiPrice = bar.findViewById(R.id.ceiPriceView), ceiChange = bar.findViewById(R.id.ceiChangeView), toggle = bar.findViewById(R.id.toggleButton);
        MainScreen.waitFor(ceiPrice::isShown, 20000); // the bar turns its pages on a timer: the CEI's row is on one of them
        QuotePageJobTest.assertInWindow(screen, ceiPrice);
        QuotePageJobTest.assertInWindow(screen, ceiChange);
        int[] cp = new int[2], cc = new int[2], ct = new int[2];
        ceiPrice.getLocationInWindow(cp);
        ceiChange.getLocationInWindow(cc);
        toggle.getLocationInWindow(ct);
        assertTrue(cp[1] == cc[1] && cc[0] > cp[0] + ceiPrice.getWidth() && ct[1] < cc[1] + ceiChange.getHeight());
        // the bar's other pages, each row's name or caption with its words inside the window as the bar turns to it: the HSI's title
        // from the HK feed's field 292 (0, the day's futures: no "*") and its name, the turnover of the AOI and of the SSE Composite
        MainScreen.waitFor(() -> ((TextView) bar.findViewById(R.id.hsiTitleView)).getText().toString().equals("HSI"), 20000);
        Object[][] words = {{R.id.hsiTitleView, "HSI"}, {R.id.hsiNameView, "Hang Seng Index"}, {R.id.aoiLabelView, "Turnover"}, {R.id.csiNameView, "SSE Composite"}, {R.id.csiLabelView, "Turnover"}};
        for (Object[] w : words) {
            TextView v = bar.findViewById((Integer) w[0]);
            MainScreen.waitFor(v::isShown, 20000);
            assertEquals(w[1], v.getText().toString());
            QuotePageJobTest.assertInWindow(screen, v);
        }
        // the HSCEI futures row (hsiTradeLayout, on the page with the HSI's) named left of its figures, as the index summary's row
        TextView hhiPrice = bar.findViewById(R.id.hhiPriceView);
        MainScreen.waitFor(hhiPrice::isShown, 20000);
        assertBeside(screen, (TextView) ((android.view.ViewGroup) hhiPrice.getParent()).getChildAt(0), "HSCEI futures", hhiPrice);
        // the HSI futures row (hsiSubLayout, on the CEI's page) likewise: its name takes the row's free width, its figures end at the row's right edge
        TextView futuresPrice = bar.findViewById(R.id.futuresPriceView), futuresChange = bar.findViewById(R.id.futuresChangeView);
        MainScreen.waitFor(() -> futuresPrice.isShown() && futuresPrice.getText().length() > 0, 20000);
        assertBeside(screen, (TextView) bar.findViewById(R.id.hsiSubTitleView), "HSI futures", futuresPrice);
        assertEquals(((View) futuresChange.getParent()).getWidth(), futuresChange.getRight());
        // each pane's depth summary (field 241, from market.txt's B lines; 1 has none: the stand-in's default queue): its first row the first bid's size,
        // the sixth the first ask's; the buy and sell buttons' words; field 44, the dividends of the code's latest financial year (its V lines)
        String[][] expected = {{"10K", "10K", "2.200"}, {">9K", ">9K", "3.200"}};
        for (int p = 0; p < 2; p++) {
            Fragment pane = p == 0 ? dual.fragmentCode3 : dual.fragmentCode4;
            android.widget.ListView queue = pane.getView().findViewById(R.id.bid_list);
            MainScreen.waitFor(() -> queue.getChildCount() > 0 && ((TextView) queue.getChildAt(0).findViewById(R.id.bidVolumeText)).getText().length() > 0, 20000);
            assertEquals(expected[p][0], ((TextView) queue.getChildAt(0).findViewById(R.id.bidVolumeText)).getText().toString().trim());
            QuotePageJobTest.assertInWindow(screen, queue.getChildAt(0).findViewById(R.id.bidVolumeText));
            assertEquals(expected[p][1], ((app.model.DepthEntry) queue.getAdapter().getItem(5)).getAskVolume().trim());
            assertEquals("Buy", ((TextView) pane.getView().findViewById(R.id.buy_text)).getText().toString());
            assertEquals("Sell", ((TextView) pane.getView().findViewById(R.id.sell_text)).getText().toString());
            QuotePageJobTest.assertInWindow(screen, pane.getView().findViewById(R.id.sell_text));
            TextView dps = pane.getView().findViewById(R.id.lower_value);
            MainScreen.waitFor(() -> dps.getText().length() > 0, 20000);
            assertEquals(expected[p][2], dps.getText().toString());
        }
        // each pane's change on one line inside the window; fields 11 and 12 under the 52-week high and low captions
        for (Fragment pane : new Fragment[]{dual.fragmentCode3, dual.fragmentCode4}) {
            TextView change = pane.getView().findViewById(R.id.change);
            MainScreen.waitFor(() -> change.getText().length() > 0, 20000);
            QuotePageJobTest.assertInWindow(screen, change);
            assertEquals(1, change.getLineCount());
            assertEquals(AppHelper.getString2(R.string.rowTitle1Default), ((TextView) pane.getView().findViewById(R.id.secondary_label)).getText().toString());
            assertEquals(AppHelper.getString2(R.string.rowTitle2Default), ((TextView) pane.getView().findViewById(R.id.tertiary_label)).getText().toString());
            // the previous close (field 49, nominal_label) beside its caption, not the notice's
            assertBeside(screen, pane.getView(), R.id.label_five, "Previous close", R.id.nominal_label);
            // field 44 (dps, kept as the struct's avgPrice) in lower_value beside its caption
            assertBeside(screen, pane.getView(), R.id.lower_label, "Dividend per share", R.id.lower_value);
            // field 43, P/E, and field 78, the short selling turnover, after its caption
            TextView pe = pane.getView().findViewById(R.id.primary_value), notice = pane.getView().findViewById(R.id.warrant_button);
            MainScreen.waitFor(() -> pe.getText().length() > 0, 20000);
            assertTrue(notice.getText().toString().matches("Short selling: [0-9.]+[A-Z]?"));
            // its date or "(After hours delayed)" (field 227) under it on one line, inside the window
            TextView shortSellDate = pane.getView().findViewById(R.id.warrant_value);
            QuotePageJobTest.assertInWindow(screen, shortSellDate);
            assertTrue(shortSellDate.getText().length() > 0 && shortSellDate.getLineCount() == 1);
            // field 39, the number of trades (kept as the struct's category), in avg_value beside its caption
            assertBeside(screen, pane.getView(), R.id.avg_label, "Trades", R.id.avg_value);
        }
        // warrant 10001 in the second pane (its row's code area opens the search popup): field 70 beside "Last trading date", field 66 beside "Delta"
        dual.rows[1].clickArea.performClick();
        MainScreen.idle();
        app.resources.StockSearchPopup popup = (app.resources.StockSearchPopup) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getSearchInput().setText("10001");
        popup.getContentView().findViewById(R.id.keySubmit).performClick();
        MainScreen.waitFor(() -> dual.fragmentCode4.getView() != null && ((TextView) dual.fragmentCode4.getView().findViewById(R.id.time_value_value)).getText().length() > 0, 20000);
        View lastTrading = dual.fragmentCode4.getView().findViewById(R.id.time_value_value);
        QuotePageJobTest.layOut(screen);
        lastTrading.requestRectangleOnScreen(new android.graphics.Rect(0, 0, lastTrading.getWidth(), lastTrading.getHeight()), true); // the pane scrolls to it
        assertBeside(screen, dual.fragmentCode4.getView(), R.id.time_value_label, "Last trading date", R.id.time_value_value);
        assertBeside(screen, dual.fragmentCode4.getView(), R.id.lower_label, "Delta", R.id.lower_value);
        // its underlying code (00700) tapped opens in the second pane; the first pane stays
        Fragment first = dual.fragmentCode3, warrant = dual.fragmentCode4;
        warrant.getView().findViewById(warrant instanceof StockDetailFragment2 ? R.id.underlying_code : R.id.codeLink).performClick();
        MainScreen.idle();
        assertTrue(dual.fragmentCode3 == first && dual.fragmentCode4 != warrant && first.isAdded());
        // warrant 10001 on the quote tab (the page menu's first item, its code searched): field 70 beside "Last trading date"
        quote.changeMenu(0);
        MainScreen.idle();
        quote.onCodeSelected("10001");
        QuoteFragment2 wq = quote;
        MainScreen.waitFor(() -> field(wq, R.id.field70_text).length() > 0, 20000);
        TextView field70 = wq.quoteChild.pageFragments.get(0).getView().findViewById(R.id.field70_text);
        QuotePageJobTest.layOut(screen);
        field70.requestRectangleOnScreen(new android.graphics.Rect(0, 0, field70.getWidth(), field70.getHeight()), true);
        assertBeside(screen, (TextView) ((android.view.ViewGroup) field70.getParent()).getChildAt(0), "Last trading date", field70);
        assertBeside(screen, wq.quoteChild.pageFragments.get(0).getView(), R.id.info_label1, "Implied volatility", R.id.info_value1); // field 64
        // SH.600519 in the dual quote's second pane (DualQuoteDetailFragment, layout n0): the ashare user's plain quote login
        // (module 8000, panel mode 2; the login shows the menu's page again) lets the row's search take 600519 as SH.600519
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)); // back from the quote page, which the login would leave under the next one
        MainScreen.idle();
        com.talrotia.library.android.util.LoginManager.login("ashare", "ashare1234");
        MainScreen.waitFor(() -> "ashare".equals(AppHelper.userId) && com.talrotia.library.android.util.AppStateFlags.isPanelModeTwo() && Thread.getAllStackTraces().values().stream()
                .flatMap(java.util.Arrays::stream).noneMatch(e -> e.getClassName().endsWith("ModuleLoadThread")), 20000);
        AppHelper.getNavigator().setLoading("1", false);
        MainScreen.idle();
        QuoteFragment2 aq = (QuoteFragment2) AppHelper.primaryFragment;
        aq.changeMenu(1);
        MainScreen.idle();
        DualQuoteFragment sh = (DualQuoteFragment) aq.childFM;
        sh.rows[1].clickArea.performClick();
        MainScreen.idle();
        popup = (app.resources.StockSearchPopup) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getSearchInput().setText("600519");
        popup.getContentView().findViewById(R.id.keySubmit).performClick();
        MainScreen.waitFor(() -> sh.fragmentCode2 != null && sh.fragmentCode2.getView() != null && ((TextView) sh.fragmentCode2.getView().findViewById(R.id.ak)).getText().length() > 0, 20000);
        View a = sh.fragmentCode2.getView();
        QuotePageJobTest.layOut(screen);
        QuotePageJobTest.assertInWindow(screen, a.findViewById(R.id.Cc));
        assertTrue(((TextView) a.findViewById(R.id.Cc)).getText().toString().matches("1[0-9]{3}\\.[0-9]+"));
        assertBeside(screen, a, R.id.Zj, "Open", R.id.ji);
        assertBeside(screen, a, R.id.ii, "Volume", R.id.ak);
        assertBeside(screen, a, R.id.rd, "Upper limit", R.id.sd); // field 325
        assertBeside(screen, a, R.id.Ag, "52-week range", R.id.Bg); // field 11, field 12 under it
        MainScreen.waitFor(() -> ((TextView) a.findViewById(R.id.Pc)).getText().toString().matches("[0-9.]+%"), 20000); // the turnover rate (324S1) the app derives from 324 and 38
        assertBeside(screen, a, R.id.Oc, "Turnover rate", R.id.Pc);
        MainScreen.waitFor(() -> ((TextView) a.findViewById(R.id.Oa)).getText().length() > 0, 20000); // the volume ratio, field 59
        assertBeside(screen, a, R.id.Na, "Volume ratio", R.id.Oa);
        // the row's tag names its market, Shanghai beside SH.600519; a Shenzhen code's reads Shenzhen (no stand-in user has the
        // session mode that lets the pane take SZ codes)
        assertEquals("Shanghai", sh.rows[1].changeText.getText().toString());
        QuotePageJobTest.assertInWindow(screen, sh.rows[1].changeText);
        assertEquals("Shenzhen", AppHelper.getString2(R.string.marketLabel2));
        // no figure the stream sent could not be read as a number (the pre-opening fields 526-530 came empty), nor the US trading day
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("Logger").stream().noneMatch(item -> item.throwable instanceof NumberFormatException));
    }

    /** Each header button lies inside the 1080x1920 screen, on one row above the page below it. */
    static void assertHeader(android.app.Activity screen, View below, View root, int... buttons) {
        QuotePageJobTest.assertInWindow(screen, below);
        int[] a = new int[2], b = new int[2];
        below.getLocationInWindow(b);
        for (int id : buttons) {
            View v = root.findViewById(id);
            String name = screen.getResources().getResourceEntryName(id);
            assertTrue(name, QuotePageJobTest.inWindow(screen, v));
            v.getLocationInWindow(a);
            assertTrue(name + " at y=" + a[1], a[1] + v.getHeight() <= b[1] && a[1] < 200);
        }
    }

    /** The caption reads text and lies on its value's row, left of it, both inside the 1080x1920 screen. */
    static void assertBeside(android.app.Activity screen, View root, int caption, String text, int value) {
        assertBeside(screen, (TextView) root.findViewById(caption), text, root.findViewById(value));
    }

    static void assertBeside(android.app.Activity screen, TextView c, String text, View v) {
        assertEquals(text, c.getText().toString());
        QuotePageJobTest.assertInWindow(screen, c);
        QuotePageJobTest.assertInWindow(screen, v);
        int[] a = new int[2], b = new int[2];
        c.getLocationInWindow(a);
        v.getLocationInWindow(b);
        assertTrue(Math.abs(a[1] + c.getHeight() / 2 - b[1] - v.getHeight() / 2) < c.getHeight() / 2 && a[0] + c.getWidth() <= b[0]);
    }

    static String field(QuoteFragment2 q, int id) {
        View v = q.quoteChild == null || q.quoteChild.pageFragments.isEmpty() || q.quoteChild.pageFragments.get(0).getView() == null ? null : q.quoteChild.pageFragments.get(0).getView().findViewById(id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    static String nominal(Fragment pane) {
        TextView t = pane == null || pane.getView() == null ? null : pane.getView().findViewById(R.id.nominal);
        return t == null ? "" : t.getText().toString();
    }
}
