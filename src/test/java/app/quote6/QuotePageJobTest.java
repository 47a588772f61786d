/*
 * Checks the quote page for an HK stock and three HK derivatives in one Robolectric test, and
 * supplies the layout and lookup helpers that the other quote tests call. The test selects codes
 * on the host QuoteInfoFragment, finds the QuotePageFragment with find, and polls views until
 * StandInServer's data is formatted into them. layOut measures and draws the decor view at
 * 1080x1920 into a reused bitmap. inWindow, assertInWindow and assertCaptioned build on that
 * layout to judge positions, while shown and texts search view trees by text.
 */
package app.quote6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.portfolio.NewsListAdapter;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.mq.watchlist.WatchlistManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.talrotia.library.android.util.AppHelper;
import stubserver.StandInServer;
import testsupport.MainScreen;

/** The quote page (menu 40) of an HK stock: the tabs the code builds for it, its price, 1-month and 52-week range, 700's 10-day SMA, force bar, dividends and related news from the stand-in, and adding it to the watchlist. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class QuotePageJobTest {

    @Test
    public void hkStockPageBuildsItsTabsAndAddsToWatchlist() throws Exception {
        MainActivity screen = MainScreen.start();
        // The price is set before the page opens, so selecting 00941 later returns it at once.
        StandInServer.get().setPrice("00941", 73.55);
        // The page opens on 00700, whose SMA is checked before any other code is selected.
        AppHelper.setPrimaryQuoteCode("00700");
        Fragment host = MainScreen.open(screen, 40);
        assertTrue(host instanceof QuoteInfoFragment);
        // 700's 10-day SMA (field 5), the average of its last ten daily closes, under its caption
        TextView[] sma = new TextView[1];
        // Polls until the first page fragment has a view with field5 filled. The array keeps the
        // view the lambda found.
        MainScreen.waitFor(() -> find(host) != null && !find(host).pageFragments.isEmpty() && ((Fragment) find(host).pageFragments.get(0)).getView() != null
                && (sma[0] = ((Fragment) find(host).pageFragments.get(0)).getView().findViewById(com.ettrade.ssplus.android.mib.R.id.field5)).getText().length() > 0, 20000);
        // The SMA is shown with three decimals, "375.180".
        assertEquals("375.180", sma[0].getText().toString());
        assertCaptioned(screen, ((Fragment) find(host).pageFragments.get(0)).getView(), "10-day SMA", com.ettrade.ssplus.android.mib.R.id.field5);
        ((QuoteInfoFragment) host).onCodeSelected("00941"); // a code picked, as a list row picks it: the quote tab's views are reset for it
        // the header's buttons (add, refresh, search, keypad) each show a picture of their own, not one shared shape
        int[] header = {com.ettrade.ssplus.android.mib.R.id.menu_icon, com.ettrade.ssplus.android.mib.R.id.btn_refresh, com.ettrade.ssplus.android.mib.R.id.btn_search, com.ettrade.ssplus.android.mib.R.id.btn_keyboard};
        // Neighbours are compared pairwise: add with refresh, refresh with search, search with
        // keypad. picture requires each drawable to be a BitmapDrawable.
        for (int i = 1; i < header.length; i++) assertFalse(picture(host.getView(), header[i - 1]).sameAs(picture(host.getView(), header[i])));
        QuotePageFragment[] page = new QuotePageFragment[1];
        // The page counts as switched only once name_text reads "00941".
        MainScreen.waitFor(() -> (page[0] = find(host)) != null && "00941".contentEquals(((TextView) page[0].getView().findViewById(com.ettrade.ssplus.android.mib.R.id.name_text)).getText()), 20000);
        List<String> tabs = new ArrayList<>();
        texts(page[0].getView().findViewById(com.ettrade.ssplus.android.mib.R.id.tab_strip), tabs);
        // an HK stock (market 0, HTTP tier): quote, related news and the company pages
        assertEquals(3, tabs.size());
        assertEquals("00941", ((TextView) page[0].getView().findViewById(com.ettrade.ssplus.android.mib.R.id.name_text)).getText().toString());
        // the quote tab's price and change (previous close 72.15) reach the page through the poll manager
        TextView nominal = page[0].getView().findViewById(com.ettrade.ssplus.android.mib.R.id.nominal);
        MainScreen.waitFor(() -> nominal.getText().length() > 0, 20000);
        // Traced: 73.55 − 72.15 = 1.40, shown as "+1.400" with sign and three decimals.
        assertEquals("73.550", nominal.getText().toString());
        assertEquals("+1.400", ((TextView) page[0].getView().findViewById(com.ettrade.ssplus.android.mib.R.id.change)).getText().toString());
        assertInWindow(screen, nominal);
        // the buy/sell force bar (field 88) from the stand-in's queue: ask 1-2 | bid 1-2 | ask 3-5 | bid 3-5 = 180000|210000|275000|290000
        View quote = ((Fragment) page[0].pageFragments.get(0)).getView();
        int[] bars = {com.ettrade.ssplus.android.mib.R.id.queue_text_1, com.ettrade.ssplus.android.mib.R.id.queue_text_2, com.ettrade.ssplus.android.mib.R.id.queue_text_3, com.ettrade.ssplus.android.mib.R.id.queue_text_4};
        MainScreen.waitFor(() -> ((TextView) quote.findViewById(bars[0])).getText().length() > 0, 20000);
        List<String> shares = new ArrayList<>();
        for (int id : bars) shares.add(((TextView) quote.findViewById(id)).getText().toString());
        // Traced: the four amounts total 955000. 210000/955000 ≈ 22%, 290000/955000 ≈ 30%,
        // 180000/955000 ≈ 19% and 275000/955000 ≈ 29%, which is the order the bars read.
        assertEquals(java.util.Arrays.asList("22%", "30%", "19%", "29%"), shares);
        // fields 9-12, the 1-month and 52-week high and low: 941 has no daily bars, so both ranges are the day's (open 72.30, set to 73.55)
        View summary = quote.findViewById(com.ettrade.ssplus.android.mib.R.id.summary_layout);
        int[] range = {com.ettrade.ssplus.android.mib.R.id.field9, com.ettrade.ssplus.android.mib.R.id.field10, com.ettrade.ssplus.android.mib.R.id.field11, com.ettrade.ssplus.android.mib.R.id.field12};
        MainScreen.waitFor(() -> java.util.Arrays.stream(range).allMatch(id -> summary.findViewById(id) != null && ((TextView) summary.findViewById(id)).getText().length() > 0), 20000);
        double[] shown = java.util.Arrays.stream(range).mapToDouble(id -> Double.parseDouble(((TextView) summary.findViewById(id)).getText().toString())).toArray();
        // The high must be at least 73.55 and the low at most 72.30. The 1-month pair must also
        // equal the 52-week pair.
        assertTrue(shown[0] >= 73.55 && shown[1] <= 72.30 && shown[0] == shown[2] && shown[1] == shown[3]);
        // dividends: the latest of the code's dividends on the quote tab
        TextView particulars = quote.findViewById(com.ettrade.ssplus.android.mib.R.id.particulars);
        MainScreen.waitFor(() -> particulars.getText().length() > 0, 20000);
        // Only one of the two dividends appears here, while the dividend page opened later lists
        // both.
        assertEquals("Final dividend HKD 2.43", particulars.getText().toString());
        assertEquals("2024/05/15", ((TextView) quote.findViewById(com.ettrade.ssplus.android.mib.R.id.ex_date)).getText().toString());
        // the figures under the price, each under its caption; the day's high and low (fields 41, 42) captioned High and Low
        assertEquals("High", ((TextView) quote.findViewById(com.ettrade.ssplus.android.mib.R.id.bid_label)).getText().toString());
        assertEquals("Low", ((TextView) quote.findViewById(com.ettrade.ssplus.android.mib.R.id.ask_label)).getText().toString());
        assertCaptioned(screen, quote, "Previous close", com.ettrade.ssplus.android.mib.R.id.prev_close);
        assertCaptioned(screen, quote, "Turnover", com.ettrade.ssplus.android.mib.R.id.turnover);
        assertCaptioned(screen, quote, "Lot value", com.ettrade.ssplus.android.mib.R.id.lot_value);
        assertCaptioned(screen, quote, "52-week high", com.ettrade.ssplus.android.mib.R.id.field11);

        // the news tab: the related news of the code from the stand-in (its move as the headline)
        page[0].selectPage(1);
        ListView news = ((Fragment) page[0].pageFragments.get(1)).getView().findViewById(com.ettrade.ssplus.android.mib.R.id.newsList);
        // Waits for the adapter to hold exactly one news item.
        MainScreen.waitFor(() -> news.getAdapter() != null && ((NewsListAdapter) news.getAdapter()).items.size() == 1, 20000);
        // Traced: 1.40 / 72.15 ≈ 0.0194, so the headline ends with " 73.55 +1.94%".
        assertTrue(((NewsListAdapter) news.getAdapter()).items.get(0).get("headline").toString().endsWith(" 73.55 +1.94%"));
        page[0].selectPage(0);
        MainScreen.idle();

        // the watchlist holds codes without leading zeros
        assertFalse(WatchlistManager.getWatchHistory().contains("941"));
        // Visibility and listener are set directly before the click, so the click runs
        // addClickListener whatever state the page left the button in.
        page[0].addButton.setVisibility(View.VISIBLE);
        page[0].addButton.setOnClickListener(page[0].addClickListener);
        page[0].addButton.performClick();
        // "00941" is stored as "941".
        assertTrue(WatchlistManager.getWatchHistory().contains("941"));

        // the dividend block opens the dividend page with all of the code's dividends
        ((Fragment) page[0].pageFragments.get(0)).getView().findViewById(com.ettrade.ssplus.android.mib.R.id.dividend_layout).performClick();
        MainScreen.idle();
        // The dividend page is reached through the host's reportFragment; its two rows are the
        // code's two dividends.
        ListView dividends = ((QuoteInfoFragment) host).reportFragment.getView().findViewById(com.ettrade.ssplus.android.mib.R.id.listView);
        MainScreen.waitFor(() -> dividends.getAdapter() != null && dividends.getAdapter().getCount() == 2, 20000);

        // a warrant (10001): its figures beside and under their own captions, the delta (field 66) beside Delta, field 70 under Last trading date
        ((QuoteInfoFragment) host).onCodeSelected("10001");
        View[] warrant = new View[1];
        // Both the delta and the last trading date must be filled before their captions are
        // compared.
        MainScreen.waitFor(() -> (page[0] = find(host)) != null && (warrant[0] = ((Fragment) page[0].pageFragments.get(0)).getView()) != null && warrant[0].findViewById(com.ettrade.ssplus.android.mib.R.id.third_value) != null
                && ((TextView) warrant[0].findViewById(com.ettrade.ssplus.android.mib.R.id.third_value)).getText().length() > 0 && ((TextView) warrant[0].findViewById(com.ettrade.ssplus.android.mib.R.id.maturity_date)).getText().length() > 0, 20000);
        assertEquals("Delta", ((TextView) warrant[0].findViewById(com.ettrade.ssplus.android.mib.R.id.third_label)).getText().toString());
        assertCaptioned(screen, warrant[0], "Last trading date", com.ettrade.ssplus.android.mib.R.id.maturity_date);

        // a CBBC (60001): the distance to its call price (field 203) beside its caption
        ((QuoteInfoFragment) host).onCodeSelected("60001");
        // page and warrant are reassigned by the lambda for the CBBC's page.
        MainScreen.waitFor(() -> (page[0] = find(host)) != null && (warrant[0] = ((Fragment) page[0].pageFragments.get(0)).getView()) != null && warrant[0].findViewById(com.ettrade.ssplus.android.mib.R.id.second_value) != null
                && ((TextView) warrant[0].findViewById(com.ettrade.ssplus.android.mib.R.id.second_value)).getText().length() > 0, 20000);
        assertEquals("Distance to call price", ((TextView) warrant[0].findViewById(com.ettrade.ssplus.android.mib.R.id.second_label)).getText().toString());

        // an inline warrant (47001, tagged WAR_INL in table 8) opens the inline view: its upper strike (field 495) under its caption,
        // its lower strike (494) beside its own, whether the underlying lies in the range (504: 00700 between 340 and 420)
        ((QuoteInfoFragment) host).onCodeSelected("47001");
        // The inline view is recognised by field504 existing and being filled.
        MainScreen.waitFor(() -> (page[0] = find(host)) != null && (warrant[0] = ((Fragment) page[0].pageFragments.get(0)).getView()) != null && warrant[0].findViewById(com.ettrade.ssplus.android.mib.R.id.field504) != null
                && ((TextView) warrant[0].findViewById(com.ettrade.ssplus.android.mib.R.id.field504)).getText().length() > 0, 20000);
        assertEquals("Lower strike", ((TextView) warrant[0].findViewById(com.ettrade.ssplus.android.mib.R.id.first_label)).getText().toString());
        // Only the leading "340" is fixed, so any decimals after it are accepted.
        assertTrue(((TextView) warrant[0].findViewById(com.ettrade.ssplus.android.mib.R.id.first_value)).getText().toString().startsWith("340"));
        assertCaptioned(screen, warrant[0], "Upper strike", com.ettrade.ssplus.android.mib.R.id.primary_value);
        assertCaptioned(screen, warrant[0], "In the range", com.ettrade.ssplus.android.mib.R.id.field504);
        assertEquals("Yes", ((TextView) warrant[0].findViewById(com.ettrade.ssplus.android.mib.R.id.field504)).getText().toString());
    }

    /** Lays the screen out at 1080x1920, as a phone shows it, and checks that the view is drawn inside it. */
    public static void assertInWindow(android.app.Activity screen, View v) {
        // Fails with no message; inWindow does the layout and the bounds test.
        assertTrue(inWindow(screen, v));
    }

    /** Whether the view, the screen laid out at 1080x1920, is shown with a size inside the screen. */
    public static boolean inWindow(android.app.Activity screen, View v) {
        // layOut runs first, so positions reflect a 1080x1920 layout and not whatever size the
        // host last used.
        layOut(screen);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // isShown also requires every ancestor to be visible. For example, a view at y 1800 with
        // height 150 ends at 1950, past 1920, and fails.
        return v.isShown() && v.getHeight() > 0 && v.getWidth() > 0 && at[0] >= 0 && at[0] < 1080 && at[1] >= 0 && at[1] + v.getHeight() <= 1920;
    }

    /** The figure, not empty, is drawn inside the 1080x1920 screen right under the caption that reads the text, at its column's left. */
    public static void assertCaptioned(android.app.Activity screen, View root, String caption, int figureId) {
        // The caption is found by exact visible text. A null title fails the first assertion
        // before any position is read.
        TextView figure = root.findViewById(figureId), title = shown(root, caption);
        assertTrue(figure.getText().length() > 0 && inWindow(screen, figure) && title != null);
        int[] at = new int[2], titleAt = new int[2];
        figure.getLocationInWindow(at);
        title.getLocationInWindow(titleAt);
        // For example, a caption at y 100 with height 40 ends at 140. A figure at y 150 with
        // height 50 passes, since the gap of 10 is below 50, while one at y 200 fails with a gap
        // of 60.
        assertTrue(at[0] == titleAt[0] && titleAt[1] + title.getHeight() <= at[1] && at[1] - titleAt[1] - title.getHeight() < figure.getHeight());
    }

    /**
     * Allocated on the first layOut and reused for every draw after it; these files never read its
     * pixels.
     */
    private static android.graphics.Bitmap frame;

    /** Measures, lays out and draws the screen at 1080x1920 (drawing moves scrolls in progress, a pager's included). */
    public static void layOut(android.app.Activity screen) {
        View root = screen.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 1080x1920 regardless of the host's own
        // configuration.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        if (frame == null) frame = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        // Drawing is what lets scrolls in progress advance between polls.
        root.draw(new android.graphics.Canvas(frame));
    }

    /** The shown text view under v that holds exactly the text, or null. */
    public static TextView shown(View v, String text) {
        // contentEquals needs an exact match, so "High" matches neither "Highs" nor " High".
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        // Depth-first: the first match in child order wins, even if a later view also holds the
        // text.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = shown(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Returns the bitmap of the ImageView with that id. A drawable of another type throws
     * ClassCastException.
     */
    static android.graphics.Bitmap picture(View v, int id) {
        return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Depth-first through child fragment managers. A QuotePageFragment without a view is passed
     * over, but its children are still searched.
     */
    static QuotePageFragment find(Fragment f) {
        if (f instanceof QuotePageFragment && f.getView() != null) return (QuotePageFragment) f;
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            QuotePageFragment p = find(c);
            if (p != null) return p;
        }
        return null;
    }

    /**
     * Appends non-empty texts in pre-order, the order views sit in the tree. Empty views are
     * skipped but their position does not affect the rest.
     */
    static void texts(View v, List<String> into) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) into.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
    }
}
