/*
 * Drives the main screen's quote page through several markets under Robolectric, checking each
 * page's tabs, figures, layout, chart and order tickets. The single test logs in and prices codes
 * on StandInServer. It then repeatedly calls show, which selects a code on the host
 * QuoteInfoFragment and waits until the static QuotePageFragment.marketType and the quote tab's
 * price match. chart and ticket reuse the same host to open the chart activity and the order
 * popups. State is shared through static fields such as QuotePageFragment.marketType and
 * stockCode, AppHelper and LoginManager, so step order matters: the login before the US pages, the
 * logged-in extra before the tickets, and the ashare login before panel mode two.
 */
package app.quote6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.chart.indicator2.ChartDataModel;
import app.login.AppConfig;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.external.utils.MainHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;
import testsupport.MainScreen;

/** The quote page (menu 40) for an HK warrant, a Shanghai and a Shenzhen A-share, a US stock and a US fund: each market's tabs, its price and its full chart; buy/sell tickets from the HK and US pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class QuoteMarketsJobTest {

    @Test
    public void eachMarketBuildsItsTabsAndShowsItsPrice() throws Exception {
        MainActivity screen = MainScreen.start();
        // the US quotes come from the US feed, which the login popup's login (quote-server login) opens
        AppConfig.debugMode = true; // the trading socket's certificate pin is the code's own: skipped in debug mode only
        // The debug flag must already be set when this call opens the trading socket. The wait
        // after it blocks for up to 20 s until LoginManager.quoteServerLoggedIn turns true, so the
        // US pages later find their feed open.
        MainScreen.logIn(screen, "demo", "demo1234");
        MainScreen.waitFor(() -> LoginManager.quoteServerLoggedIn, 20000);

        // Prices are set before the page opens, so the first fetch of every code already returns
        // them. Each later show call waits for one of these values as formatted text, for example
        // 0.31 shown as "0.310" and 1701.5 as "1701.50".
        StandInServer srv = StandInServer.get();
        srv.setPrice("10001", 0.31);
        srv.setPrice("SH.600519", 1701.5);
        srv.setPrice("SZ.000858", 150.9);
        srv.setPrice("AAPL", 192.25);
        srv.setPrice("SPY", 530.1);
        // The primary code is set before menu 40 opens, so the page starts on the warrant rather
        // than on another code.
        AppHelper.setPrimaryQuoteCode("10001");
        Fragment host = MainScreen.open(screen, 40);
        // a warrant (market 1): quote and related news; its quote tab shows the underlying's price too
        QuotePageFragment page = show(host, "10001", 1, R.id.nominal, "0.310");
        assertEquals(Arrays.asList("Quote", "News"), Arrays.asList(page.tabTitles));
        TextView underlying = page.getView().findViewById(R.id.underlying_nominal);
        // The underlying's price arrives apart from the warrant's own, so only a non-empty text is
        // awaited, not a fixed value.
        MainScreen.waitFor(() -> underlying.getText().length() > 0, 20000);
        chart(screen, host, "10001");
        // A-shares (102 Shanghai, 103 Shenzhen): quote panel, detail and company pages
        page = show(host, "SH.600519", 102, R.id.last_price, "1701.50");
        QuotePageJobTest.assertInWindow(screen, page.child.getView().findViewById(R.id.last_price)); // not under the shared layout's US views
        assertEquals(Arrays.asList("Quote", "Detail", "Company"), Arrays.asList(page.tabTitles));
        // its figures under their captions: the day's high (field 41) beside the High label, the turnover (37) under Turnover
        android.view.View panel = page.child.getView();
        // Turnover is awaited first because the panel's figures fill in after the price, and
        // captions are only compared against filled views.
        MainScreen.waitFor(() -> ((TextView) panel.findViewById(R.id.total_volume)).getText().length() > 0, 20000);
        assertEquals("High", ((TextView) panel.findViewById(R.id.bid_diff)).getText().toString());
        QuotePageJobTest.assertCaptioned(screen, panel, "Turnover", R.id.total_volume);
        QuotePageJobTest.assertCaptioned(screen, panel, "Lot value", R.id.market_cap);
        // Traced: 1688.00 × 1.1 = 1856.80 and 1688.00 × 0.9 = 1519.20. These are the strings
        // aShareFigures compares with ratio_325 and ratio_326.
        aShareFigures(screen, panel, "1856.80", "1519.20"); // the limits: the previous close 1688.00 +-10%
        // the detail tab (QuoteDetailFragment): its figures inside the window beside their fields' captions, the quote tab's caption rows it never fills hidden
        page.selectPage(1);
        android.view.View detailTab = page.pageFragments.get(1).getView();
        // Each poll advances the main looper by 100 ms so the pager's scroll proceeds. The loop
        // ends only when the upper limit is filled, the tab lies in the window and its left edge
        // is at x = 0, so a pager still mid-swipe fails it.
        MainScreen.waitFor(() -> { // the pager on the tab, its upper limit (325) come
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            int[] at = new int[2];
            boolean shown = ((TextView) detailTab.findViewById(R.id.value325Text)).getText().length() > 0 && QuotePageJobTest.inWindow(screen, detailTab);
            detailTab.getLocationInWindow(at);
            return shown && at[0] == 0;
        }, 20000);
        // Open is located by its caption text rather than by an id, so shown must find a visible
        // label reading exactly "Open" or the check receives null.
        DualQuoteJobTest.assertBeside(screen, QuotePageJobTest.shown(detailTab, "Open"), "Open", detailTab.findViewById(R.id.value54Text));
        DualQuoteJobTest.assertBeside(screen, detailTab, R.id.label41Text, "High", R.id.value41Text);
        DualQuoteJobTest.assertBeside(screen, QuotePageJobTest.shown(detailTab, "Upper limit"), "Upper limit", detailTab.findViewById(R.id.value325Text));
        assertEquals("1856.80", ((TextView) detailTab.findViewById(R.id.value325Text)).getText().toString());
        // shown skips views that are not shown, so null here means no visible Lot size caption
        // anywhere in the detail tab's tree.
        assertTrue(QuotePageJobTest.shown(detailTab, "Lot size") == null);
        // a Shenzhen code entered on the same page, the Detail tab kept: its heading names the code's market, as its status line does
        ((QuoteInfoFragment) host).onCodeSelected("SZ.000858");
        // Every poll idles and needs both the new upper limit, 152.40 × 1.1 = 167.64, and a status
        // line starting with "Shenzhen". A Shanghai value of 1856.80 left on the tab therefore
        // cannot pass.
        MainScreen.waitFor(() -> { MainScreen.idle(); return "167.64".equals(((TextView) detailTab.findViewById(R.id.value325Text)).getText().toString())
                && ((TextView) detailTab.findViewById(R.id.statusText)).getText().toString().startsWith("Shenzhen"); }, 20000);
        // The heading must equal "Shenzhen" exactly, whereas the status line was only required to
        // start with it.
        assertEquals("Shenzhen", ((TextView) detailTab.findViewById(R.id.titleText)).getText().toString());
        // With the Detail tab still selected, the Shanghai upper limit "1856.80" serves as show's
        // signal in place of the price.
        show(host, "SH.600519", 102, R.id.value325Text, "1856.80"); // back to the Shanghai code for its chart
        page.selectPage(0);
        MainScreen.idle();
        chart(screen, host, "SH.600519");
        // The Shenzhen price 150.9 must read "150.90", under market type 103.
        page = show(host, "SZ.000858", 103, R.id.last_price, "150.90");
        aShareFigures(screen, page.child.getView(), "167.64", "137.16"); // 152.40 +-10%
        assertEquals(Arrays.asList("Quote", "Detail", "Company"), Arrays.asList(page.tabTitles));
        // the panel, cleared for the new code, captions the day's high and low (fields 41, 42) High and Low
        android.view.View sz = page.child.getView();
        // Here the bid and ask views hold the day's high and low, so both must be filled before
        // their labels are compared.
        MainScreen.waitFor(() -> ((TextView) sz.findViewById(R.id.bid)).getText().length() > 0 && ((TextView) sz.findViewById(R.id.ask)).getText().length() > 0, 20000);
        DualQuoteJobTest.assertBeside(screen, sz, R.id.bid_diff, "High", R.id.bid);
        DualQuoteJobTest.assertBeside(screen, sz, R.id.ask_diff, "Low", R.id.ask);
        chart(screen, host, "SZ.000858");
        // a US stock (104): the quote panel from the US feed, the list of its industry's stocks and three web pages
        page = show(host, "US.AAPL", 104, R.id.last_price_text, "192.250");
        // the bid/ask bar shows the bid and ask (fields 53, 52) its buttons order at; the turnover (37) is captioned in the figures
        android.view.View us = page.child.getView();
        // Each text is searched inside its own button layout. The bid is therefore the one on the
        // buy button and the ask the one on the sell button.
        TextView bid = us.findViewById(R.id.buy_button_layout).findViewById(R.id.bid_volume_text), ask = us.findViewById(R.id.sell_button_layout).findViewById(R.id.ask_volume_text);
        MainScreen.waitFor(() -> bid.getText().length() > 0 && ask.getText().length() > 0, 20000);
        // Only the spread around the price is fixed: the bid must be below 192.25 and the ask
        // above it, with neither tied to a value.
        assertTrue(Double.parseDouble(bid.getText().toString()) < 192.25 && Double.parseDouble(ask.getText().toString()) > 192.25);
        // The ids here do not name what they show (Turnover sits in bid_price_text, the 52-week
        // high in issued_text), so the caption text is what identifies each figure.
        QuotePageJobTest.assertCaptioned(screen, us, "Turnover", R.id.bid_price_text);
        QuotePageJobTest.assertCaptioned(screen, us, "52-week high", R.id.issued_text);
        // the figures below it under their captions: the P/E (the price over the S line's EPS: 192.25 / 6.43), the SMAs of its
        // daily closes, the yield of its dividends (V lines) and the EPS, forward EPS, cash-flow yield, revenue and the figures per share of its S line
        int[] figures = {R.id.pe_ratio_text, R.id.bid_text, R.id.ask_text, R.id.last_text, R.id.lot_text, R.id.turnover_text, R.id.volume_text, R.id.yield_text, R.id.change_text, R.id.yield_rate_text, R.id.dividend_yield_text};
        String[] captions = {"P/E ratio", "10-day SMA", "20-day SMA", "50-day SMA", "Yield", "EPS", "Forward EPS", "Cash flow yield", "Revenue", "Revenue/share", "Book value/share"};
        // All eleven figures must be non-empty before any caption or value is checked.
        MainScreen.waitFor(() -> Arrays.stream(figures).allMatch(id -> ((TextView) us.findViewById(id)).getText().length() > 0), 20000);
        // Traced: 192.25 / 6.43 = 29.898…, rounded to two decimals as "29.90".
        assertEquals("29.90", ((TextView) us.findViewById(R.id.pe_ratio_text)).getText().toString());
        // forward EPS, cash-flow yield (110.5bn / (192.25 x 15.33bn shares)), revenue per share and book value per share keep their decimals
        int[] decimals = {R.id.volume_text, R.id.yield_text, R.id.yield_rate_text, R.id.dividend_yield_text};
        assertEquals(Arrays.asList("7.10", "3.75", "25.15", "4.38"), Arrays.stream(decimals).mapToObj(id -> ((TextView) us.findViewById(id)).getText().toString()).collect(java.util.stream.Collectors.toList()));
        // inWindow fails any figure whose bottom passes y = 1920, so the lower rows are scrolled
        // up before the loop. The scroll is reset afterwards so later position checks start from
        // the top.
        us.findViewById(R.id.scroll_view).scrollTo(0, 400); // the last row scrolled into the window
        for (int i = 0; i < figures.length; i++) QuotePageJobTest.assertCaptioned(screen, us, captions[i], figures[i]);
        us.findViewById(R.id.scroll_view).scrollTo(0, 0);
        assertEquals(Arrays.asList("Quote", "Industry", "Profile", "Key ratios", "Financials"), Arrays.asList(page.tabTitles));
        // The industry list is taken from pageFragments by index 1, matching its place in the tab
        // titles asserted just above.
        page.selectPage(1);
        QuoteListFragment industry = (QuoteListFragment) page.pageFragments.get(1);
        MainScreen.waitFor(() -> industry.codes.size() == 2, 20000); // market.txt's US stocks of AAPL's industry, Technology
        // Compared as sets, since the order in which the list holds its codes is not part of the
        // check.
        assertEquals(new java.util.HashSet<>(Arrays.asList("US.AAPL", "US.MSFT")), new java.util.HashSet<>(industry.codes));
        android.widget.ListView rows = industry.getView().findViewById(R.id.listview);
        // Each poll idles 100 ms and lays the screen out again so the pager's scroll lands. This
        // wait allows 5 s, against the 20 s used for data.
        MainScreen.waitFor(() -> { // a row, drawn inside the screen once the pager has scrolled to the tab
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            QuotePageJobTest.layOut(screen);
            return rows.getChildCount() > 0 && QuotePageJobTest.inWindow(screen, rows.getChildAt(0));
        }, 5000);
        page.selectPage(0);
        MainScreen.idle();
        chart(screen, host, "US.AAPL");
        // a US fund (15, one of the US feed's ETF list): the quote panel and the fund's web page
        page = show(host, "US.SPY", 15, R.id.last_price_text, "530.100");
        assertEquals(Arrays.asList("Quote", "Fund profile"), Arrays.asList(page.tabTitles));
        chart(screen, host, "US.SPY");

        // buy/sell: under a logged-in start (the launcher's "loginState" extra) the quote tabs wire their order buttons
        // to the tickets (MainActivity.startWithExtras): HK codes the bid/ask ticket, US codes the order ticket
        MainHelper.applyLoginState(new Intent().putExtra("loginState", true));
        // The HK ticket shows the code as entered, "00941", while the page's stockCode holds it
        // without leading zeros.
        ticket(screen, host, "00941", R.id.buyLayout, "00941");
        // the HK stock's figures under the price (stock_detail): the 1-month and 52-week high and low (fields 9-12), short selling (78) and market cap (18,
        // from the real-time snapshot) beside their captions, two to a row, inside the window
        android.view.View hk = QuotePageJobTest.find(host).child.getView();
        String[] hkCaptions = {"1-month high", "1-month low", "52-week high", "52-week low", "Short selling", "Market cap"};
        int[] hkFigures = {R.id.bid1, R.id.bid2Price, R.id.bid2, R.id.ask2, R.id.totalVolume, R.id.weight};
        // The six figures are paired with hkCaptions by index, and all must be non-empty before
        // positions are compared.
        MainScreen.waitFor(() -> Arrays.stream(hkFigures).allMatch(id -> ((TextView) hk.findViewById(id)).getText().length() > 0), 20000);
        for (int i = 0; i < hkFigures.length; i++) DualQuoteJobTest.assertBeside(screen, QuotePageJobTest.shown(hk, hkCaptions[i]), hkCaptions[i], hk.findViewById(hkFigures[i]));
        // Equal tops show the 1-month high and low sit on one row, two figures to a row.
        assertEquals(hk.findViewById(R.id.bid1).getTop(), hk.findViewById(R.id.bid2Price).getTop());
        chart(screen, host, "941"); // the active code, as the logged-in page keeps it: without leading zeros
        // The warrant's sell button leads to the same exchangePopup as the stock's buy button;
        // ticket picks the popup by the "US." prefix alone.
        ticket(screen, host, "10001", R.id.sellLayout, "10001");
        // US codes open stockPopup, whose code view shows the symbol without its "US." prefix.
        ticket(screen, host, "US.AAPL", R.id.buy_button_layout, "AAPL");
        ticket(screen, host, "US.SPY", R.id.sell_button_layout, "SPY");
        // the US page's web tabs, Profile (type 4: financial statements) and Key ratios (type 3: ownership): the bar the code
        // shows, its four tabs in words, over the web view's frame, which fills the page under it
        page = show(host, "US.AAPL", 104, R.id.last_price_text, "192.250");
        int[] tabBars = {R.id.finStatementTabBar, R.id.ownershipTabBar};
        java.util.List<java.util.List<String>> tabWords = Arrays.asList(Arrays.asList("Overview", "Income statement", "Financial position", "Cash flow"), Arrays.asList("Overview", "Institutions", "Funds", "Insiders"));
        // Tabs 2 and 3 are visited in turn. t indexes tabBars and tabWords in step, and each bar
        // is read from its own page fragment.
        for (int t = 0; t < 2; t++) {
            page.selectPage(2 + t);
            android.view.View tabs = ((Fragment) page.pageFragments.get(2 + t)).getView().findViewById(tabBars[t]), web = ((Fragment) page.pageFragments.get(2 + t)).getView().findViewById(R.id.quoteWebView);
            // The bar must reach x = 0 in the window before its texts are read, which means the
            // pager has finished moving to page 2 + t.
            MainScreen.waitFor(() -> {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                int[] at = new int[2];
                tabs.getLocationInWindow(at);
                return QuotePageJobTest.inWindow(screen, tabs) && at[0] == 0;
            }, 5000);
            java.util.List<String> words = new java.util.ArrayList<>();
            // texts collects non-empty texts depth-first. The list equals the four words only if
            // the bar holds no other non-empty text view.
            QuotePageJobTest.texts(tabs, words);
            assertEquals(tabWords.get(t), words);
            // Each of the bar's first four children, its tabs, must lie wholly inside the window.
            for (int i = 0; i < 4; i++) QuotePageJobTest.assertInWindow(screen, ((android.view.ViewGroup) tabs).getChildAt(i));
            android.view.View frame = (android.view.View) web.getParent();
            int[] bar = new int[2], below = new int[2];
            tabs.getLocationInWindow(bar);
            web.getLocationInWindow(below);
            // For example, a bar at y 300 with height 120 needs the web view at y 420 or lower.
            // The web view's parent frame must also have a height and end by y 1920.
            assertTrue(bar[1] + tabs.getHeight() <= below[1] && frame.getHeight() > 0 && below[1] + frame.getHeight() <= 1920);
        }
        // a warrant's (10001) and an inline warrant's (47001) figures on the logged-in quote tab, each beside its caption,
        // and the underlying's code beside Underlying (the block scrolled to the top of the page)
        String[][] warrantCaptions = {{"Strike", "Implied volatility", "Effective gearing", "Days to expiry", "50-day SMA", "Underlying"}, {"In the range", "Upper strike", "Lower strike", "Potential return", "50-day SMA", "Underlying"}};
        // Row w of values pairs each id with the caption at the same index in warrantCaptions, for
        // 10001 first and then 47001.
        int[][] values = {{R.id.cumulative, R.id.premium, R.id.turnoverValue, R.id.dividend, R.id.lowPrice, R.id.underlyingCode}, {R.id.flag, R.id.cumulative, R.id.premium, R.id.turnoverValue, R.id.lowPrice, R.id.underlyingCode}};
        String[] warrants = {"10001", "47001"};
        for (int w = 0; w < 2; w++) {
            String code = warrants[w];
            ((QuoteInfoFragment) host).onCodeSelected(code);
            QuotePageFragment[] quote = new QuotePageFragment[1];
            // The one-element array lets the lambda keep the page it found. The wait also needs
            // the static stockCode to equal the code and a StockQuoteFragment child whose
            // underlying code is filled.
            MainScreen.waitFor(() -> (quote[0] = QuotePageJobTest.find(host)) != null && code.equals(QuotePageFragment.stockCode) && quote[0].child instanceof StockQuoteFragment && quote[0].child.getView() != null
                    && quote[0].child.getView().findViewById(R.id.underlyingCode) != null && ((TextView) quote[0].child.getView().findViewById(R.id.underlyingCode)).getText().length() > 0, 20000);
            android.view.View detail = quote[0].child.getView().findViewById(R.id.detailHolder);
            // Scrolling to the detail block's top brings its six rows up so they can fit in the
            // window.
            quote[0].child.getView().findViewById(R.id.quoteScroll).scrollTo(0, detail.getTop());
            MainScreen.waitFor(() -> { // the pager back on the quote tab
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                int[] at = new int[2];
                detail.getLocationInWindow(at);
                // The block's left edge must fall in [0, 100), which a page still mid-swipe would
                // miss.
                return QuotePageJobTest.inWindow(screen, detail) && at[0] >= 0 && at[0] < 100;
            }, 5000);
            int[] shownFigures = values[w]; // the figures, the 50-day SMA (no daily bars) aside, from the real-time snapshot
            // Only indexes 0 to 3 are awaited. Index 4 is the 50-day SMA, and index 5, the
            // underlying code, was already awaited above.
            MainScreen.waitFor(() -> Arrays.stream(shownFigures, 0, 4).allMatch(id -> ((TextView) detail.findViewById(id)).getText().length() > 0), 20000);
            for (int i = 0; i < warrantCaptions[w].length; i++) DualQuoteJobTest.assertBeside(screen, QuotePageJobTest.shown(detail, warrantCaptions[w][i]), warrantCaptions[w][i], detail.findViewById(values[w][i]));
            // Only the plain warrant's figure is held to digits followed by " days".
            if (w == 0) assertTrue(((TextView) detail.findViewById(R.id.dividend)).getText().toString().matches("\\d+ days")); // field 80, the trading days left
        }

        // panel mode 2 (module 8000 of the ashare user's plain quote login, LoginManager.login, which the app calls only under
        // AppHelper.isFeatureDisabled()): a Shanghai page's quote tab is QuoteDetailFragment3 and its detail tab QuoteInfoFragment2
        LoginManager.login("ashare", "ashare1234");
        // Both the panel-mode flag and the connection must be up, so the page selected next is
        // built in panel mode two.
        MainScreen.waitFor(() -> com.talrotia.library.android.util.AppStateFlags.isPanelModeTwo() && connection.ConnectionManager.isConnected(), 20000); // its feed
        // In this mode the price sits in price_text, and 1701.5 still reads "1701.50".
        page = show(host, "SH.600519", 102, R.id.price_text, "1701.50");
        // The child's class is asserted first, since the ids used below are looked up in that
        // fragment's view.
        assertTrue(page.child instanceof QuoteDetailFragment3);
        // the price under its caption, the day's high (41) and low (42) beside the labels the code sets, figures beside their fields' captions
        android.view.View detail = page.child.getView();
        // Here bid_vol_text holds the upper limit and ask_text the day's low; both are awaited
        // before positions are compared.
        MainScreen.waitFor(() -> ((TextView) detail.findViewById(R.id.bid_vol_text)).getText().length() > 0 && ((TextView) detail.findViewById(R.id.ask_text)).getText().length() > 0, 20000);
        QuotePageJobTest.assertCaptioned(screen, detail, "Price", R.id.price_text);
        DualQuoteJobTest.assertBeside(screen, detail, R.id.date_text1, "High", R.id.bid_text);
        DualQuoteJobTest.assertBeside(screen, detail, R.id.date_text2, "Low", R.id.ask_text);
        DualQuoteJobTest.assertBeside(screen, QuotePageJobTest.shown(detail, "Upper limit"), "Upper limit", detail.findViewById(R.id.bid_vol_text));
        // The same limit as before, 1688.00 × 1.1 = 1856.80, now shown in bid_vol_text.
        assertEquals("1856.80", ((TextView) detail.findViewById(R.id.bid_vol_text)).getText().toString());
        // the bid/ask ratio (OrderRatioAH, which the app derives from the summary queue, 318) beside its caption
        MainScreen.waitFor(() -> ((TextView) detail.findViewById(R.id.ratio_text)).getText().length() > 0, 20000);
        DualQuoteJobTest.assertBeside(screen, QuotePageJobTest.shown(detail, "Bid/ask ratio"), "Bid/ask ratio", detail.findViewById(R.id.ratio_text));
        // the detail tab: the day's high (41) and low (42) beside the labels the code sets for them, the upper limit beside its caption, the depth's ten rows in a list of real height
        page.selectPage(1);
        android.view.View queue = page.pageFragments.get(1).getView();
        // Each poll lays the screen out so positions are current. The wait ends when the last
        // price is filled and the bid price view lies in the window.
        MainScreen.waitFor(() -> { QuotePageJobTest.layOut(screen); return ((TextView) queue.findViewById(R.id.R_Quote6_QuoteLastPrice)).getText().length() > 0
                && QuotePageJobTest.inWindow(screen, queue.findViewById(R.id.R_Quote6_QuoteBidPrice)); }, 20000);
        DualQuoteJobTest.assertBeside(screen, queue, R.id.R_Quote6_QuoteBidWithLabel, "High", R.id.R_Quote6_QuoteBidPrice);
        DualQuoteJobTest.assertBeside(screen, queue, R.id.R_Quote6_QuoteAskWithLabel, "Low", R.id.R_Quote6_QuoteAskPrice);
        DualQuoteJobTest.assertBeside(screen, QuotePageJobTest.shown(queue, "Upper limit"), "Upper limit", queue.findViewById(R.id.R_Quote6_QuoteLastPrice));
        android.widget.ListView depth = queue.findViewById(R.id.R_Quote6_QuoteBidLList);
        // For example, with 20dp rows the list must be at least 200dp high, so all ten depth rows
        // fit without the list collapsing.
        assertTrue(depth.getHeight() >= 10 * depth.getChildAt(0).getHeight());
        // the summary queue (318): its bids in the first five rows from a tick under the price, its asks in the last five from a tick over it
        MainScreen.waitFor(() -> "1701.49".equals(((TextView) depth.getChildAt(0).findViewById(R.id.bidPriceText)).getText().toString())
                && "1701.51".equals(((TextView) depth.getChildAt(5).findViewById(R.id.askPriceText)).getText().toString()), 20000);
        TextView firstBid = depth.getChildAt(0).findViewById(R.id.bidPriceText); // whole inside the row the code sizes (20dp)
        // The text's height must cover at least one line, so the row's fixed height does not cut
        // it off.
        assertTrue(firstBid.getHeight() >= firstBid.getLineHeight());
        // an A share with an H share (SH.601318, 02318): its quote tab shows the H share's price, change and change percent as they stream
        page.selectPage(0);
        // Both the A share and its H share are priced before selection, so the first fetch of each
        // returns these values.
        srv.setPrice("SH.601318", 43.5);
        srv.setPrice("02318", 42.5);
        page = show(host, "SH.601318", 102, R.id.price_text, "43.50");
        android.view.View linked = page.child.getView();
        // The H share's price uses three decimals: 42.5 reads "42.500".
        MainScreen.waitFor(() -> ((TextView) linked.findViewById(R.id.linked_price_text)).getText().toString().equals("42.500"), 20000);
        // The more button carries the linked H share's code, leading zero kept.
        assertEquals("02318", ((TextView) linked.findViewById(R.id.more_button)).getText().toString());
        // Traced: 42.500 − 0.400 gives an implied previous close of 42.100, and 0.400 / 42.100 ≈
        // 0.95%. Both parts are written with a sign, the percent in parentheses.
        assertEquals("+0.400(+0.95%)", ((TextView) linked.findViewById(R.id.change_pre_text)).getText().toString());
    }

    /** An A-share panel's upper and lower limit, volume ratio, bid/ask ratio, turnover rate, market cap, P/E and spread under their captions, from market.txt's S, D and B lines. */
    static void aShareFigures(MainActivity screen, android.view.View panel, String upper, String lower) throws Exception {
        // figures and captions are paired by index, so both arrays must keep the same order.
        int[] figures = {R.id.ratio_325, R.id.ratio_326, R.id.extra, R.id.order_ratio, R.id.ratio_324, R.id.price, R.id.h_time, R.id.session};
        String[] captions = {"Upper limit", "Lower limit", "Volume ratio", "Bid/ask ratio", "Turnover rate", "Market cap", "P/E ratio", "Spread"};
        // All eight figures must be non-empty before any caption is checked, since assertCaptioned
        // also fails on empty text.
        MainScreen.waitFor(() -> Arrays.stream(figures).allMatch(id -> ((TextView) panel.findViewById(id)).getText().length() > 0), 20000);
        for (int i = 0; i < figures.length; i++) QuotePageJobTest.assertCaptioned(screen, panel, captions[i], figures[i]);
        // The limits are compared last, as exact strings formatted with two decimals.
        assertEquals(upper, ((TextView) panel.findViewById(R.id.ratio_325)).getText().toString());
        assertEquals(lower, ((TextView) panel.findViewById(R.id.ratio_326)).getText().toString());
    }

    /** The host's chart menu item opens the full chart on the page's code; its bars load from the stand-in. */
    static void chart(MainActivity screen, Fragment host, String code) throws Exception {
        ((QuoteInfoFragment) host).changeMenu(1);
        // waitForStart returns the Intent the menu launched within 10 s, and its code extra must
        // equal the page's code.
        Intent start = MainScreen.waitForStart(ChartActivity.class, 10000);
        assertEquals(code, start.getStringExtra("code"));
        // The activity is built from the captured intent, so it opens on the same code the page
        // passed.
        ActivityController<ChartActivity> chart = Robolectric.buildActivity(ChartActivity.class, start).setup();
        // The model is scoped to the chart_container fragment, so it is the instance that fragment
        // fills with bars.
        ChartDataModel model = new ViewModelProvider(chart.get().getSupportFragmentManager().findFragmentById(R.id.chart_container)).get(ChartDataModel.class);
        // Up to 30 s is allowed for both the data and its default pair to appear.
        MainScreen.waitFor(() -> model.getChartData().getValue() != null && model.getChartData().getValue().getDefaultDataPair() != null, 30000);
        assertEquals(code, model.getChartData().getValue().getCode());
        // The chart is taken down in lifecycle order before control returns to the main screen.
        chart.pause().stop().destroy();
        // back on the main screen: what its onResume and the page's onResume set
        AppHelper.currentActivity = screen;
        AppHelper.primaryFragment = (QuoteInfoFragment) host;
        MainScreen.idle();
    }

    /** Opens the code's page, clicks the quote tab's order button and checks that the ticket shows the code. */
    static void ticket(MainActivity screen, Fragment host, String code, int button, String shown) throws Exception {
        ((QuoteInfoFragment) host).onCodeSelected(code);
        // The one-element array lets the polling lambda hand back the page it found.
        QuotePageFragment[] page = new QuotePageFragment[1];
        // replaceFirst strips leading zeros before comparing with stockCode: "00941" becomes
        // "941", while "10001" and "US.AAPL" stay as they are.
        MainScreen.waitFor(() -> (page[0] = QuotePageJobTest.find(host)) != null && code.replaceFirst("^0+", "").equals(QuotePageFragment.stockCode)
                && page[0].child != null && page[0].child.getView() != null && page[0].child.getView().findViewById(button) != null, 20000);
        // a US page's button hands the ticket the price shown beside it (field 53 or 52): clicked once it shows
        int price = button == R.id.buy_button_layout ? R.id.bid_volume_text : R.id.ask_volume_text;
        // HK codes skip this wait and are clicked as soon as the button exists.
        if (code.startsWith("US.")) MainScreen.waitFor(() -> ((TextView) page[0].child.getView().findViewById(price)).getText().length() > 0, 20000);
        page[0].child.getView().findViewById(button).performClick();
        MainScreen.idle();
        // The "US." prefix alone decides which popup is checked: stockPopup for US codes,
        // exchangePopup for all others.
        PopupWindow popup = code.startsWith("US.") ? screen.stockPopup.popupWindow : screen.exchangePopup.popupWindow;
        assertTrue(popup.isShowing());
        assertEquals(shown, ((TextView) popup.getContentView().findViewById(R.id.stock_code)).getText().toString());
        // The popup is dismissed and the looper idled, so the next ticket call starts with no
        // popup showing.
        popup.dismiss();
        MainScreen.idle();
    }

    /** Selects a code as a list row does (the host's onCodeSelected) and waits for its quote tab to show the price. */
    static QuotePageFragment show(Fragment host, String code, int marketType, int priceId, String price) throws Exception {
        ((QuoteInfoFragment) host).onCodeSelected(code);
        QuotePageFragment[] page = new QuotePageFragment[1];
        MainScreen.waitFor(() -> {
            page[0] = QuotePageJobTest.find(host);
            // The static marketType is tested before the price, so a page still built for another
            // market fails the poll even if a view happens to show the same text.
            if (page[0] == null || QuotePageFragment.marketType != marketType || page[0].child == null || page[0].child.getView() == null) return false;
            TextView t = page[0].child.getView().findViewById(priceId);
            return t != null && price.equals(t.getText().toString());
        }, 20000);
        // Returns the page from the final successful poll.
        return page[0];
    }
}
