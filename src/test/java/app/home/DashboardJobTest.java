/*
 * Starts the main screen under Robolectric, opens menu 20's page, and polls its view tree until
 * the headlines, top five, index block, market counts and IPO rows carry text. It then checks each
 * block against stubs/data/market.txt, fixed figures, or positions after a forced 1080x1920
 * layout. The static collect helper gathers every TextView with a given id, and the other
 * dashboard tests reuse it. Each poll clears its lists before collecting, so a retry never keeps
 * views from an earlier pass. The test ends by clicking a headline and checking that the search
 * fragment takes the list container with that row selected.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.MainScreen;
import testsupport.OnScreen;

/**
 * The dashboard (menu 20), the page the main screen opens on: its index block, headlines and top 5 fill from the stand-in
 * and are laid out inside the window; the top 5 ranks the HK stocks by turnover; a headline opens the article.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class DashboardJobTest {

    @Test
    public void dashboardFillsItsBlocksAndOpensAHeadline() throws Exception {
        // Every later lookup runs through the activity returned here and the MarketFragment that
        // open builds in it, so start must come first.
        MainActivity screen = MainScreen.start();
        MarketFragment page = (MarketFragment) MainScreen.open(screen, 20);
        View root = page.getView();
        List<TextView> headlines = new ArrayList<>(), codes = new ArrayList<>();
        // The rows fill asynchronously, so each poll collects again. It waits for exactly four
        // headlines with the last one filled and at least five codes with the first one filled; an
        // empty first code means the ranking has not arrived yet.
        MainScreen.waitFor(() -> {
            headlines.clear();
            codes.clear();
            collect(root, R.id.newsTitle, headlines);
            collect(root, R.id.codeText, codes);
            return headlines.size() == 4 && headlines.get(3).getText().length() > 0 && codes.size() >= 5
                    && codes.get(0).getText().length() > 0;
        }, 20000);
        // the four headlines and the top-5 ranking's codes come from the stand-in's market
        for (TextView t : headlines) assertTrue(t.getText().toString().matches(".+ [0-9.]+ [+-][0-9.]+%"));
        // The path is relative, so it resolves against the JVM's working directory; the test
        // expects to run from the directory holding stubs/.
        String market = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/data/market.txt")), "UTF-8");
        // the top 5 (category 1, field 235): market.txt's HK stocks by turnover (volume x open; the stand-in's ticks add little)
        List<String[]> hk = new ArrayList<>();
        // Only lines shaped S|code|HK|STK|... are kept. After splitting on the pipe, column 1 is
        // the code and columns 10 and 11 are the two factors multiplied by the sort below.
        for (String line : market.split("\n")) if (line.matches("S\\|[^|]*\\|HK\\|STK\\|.*")) hk.add(line.split("\\|"));
        // b is compared before a, so the order is descending: a row whose product is 1000 comes
        // before one at 900. The first five codes must then match the first five codeText views in
        // order.
        hk.sort((a, b) -> Double.compare(Double.parseDouble(b[11]) * Double.parseDouble(b[10]), Double.parseDouble(a[11]) * Double.parseDouble(a[10])));
        for (int i = 0; i < 5; i++) assertEquals(hk.get(i)[1], codes.get(i).getText().toString());
        // its rows' badges read the day's, 52-week and one-month highs and lows (fields 41, 42, 11, 12, 9, 10), each under its own name
        com.talrotia.library.external.struct.PorDataStruct row = (com.talrotia.library.external.struct.PorDataStruct) StreamingDashboardJobTest.find(page, PortfolioTabFragment.class).resultMap.get(hk.get(0)[1]);
        // The wait covers only the high price; the other five fields are asserted at once, so they
        // must have arrived by the time the high price has.
        MainScreen.waitFor(() -> row.getHighPrice() != null, 20000);
        assertTrue(row.getLowPrice() != null && row.getYearHigh() != null && row.getYearLow() != null && row.getRecordHigh() != null && row.getRecordLow() != null);

        // the index block (HTTP tier): the HSI from the stand-in (previous close 18050.40, a few ticks' moves), the HK
        // trading sessions as its status line
        TextView hsi = root.findViewById(R.id.hsi_price_text);
        MainScreen.waitFor(() -> hsi.getText().length() > 0, 20000);
        // A delta of 180 accepts anything from 17870.4 to 18230.4, about one percent either side
        // of 18050.4, so small moves between ticks do not fail the check.
        assertEquals(18050.4, Double.parseDouble(hsi.getText().toString()), 180);
        View decor = screen.getWindow().getDecorView();
        // Measuring and laying out the decor view at exactly 1080 by 1920 gives each view a real
        // height and window position for the bounds checks below.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        int[] at = new int[2];
        hsi.getLocationInWindow(at);
        assertTrue(hsi.getHeight() > 0 && at[1] >= 0 && at[1] + hsi.getHeight() <= 1920);
        assertEquals("HK 930-1200 1300-1600", ((TextView) root.findViewById(R.id.status_text)).getText().toString());

        // the market overview: the HK stocks that rose, stayed and fell (field 160 of HSIS.AOI) add up to market.txt's HK
        // stocks, and each count is laid out inside the window beside its bar
        List<TextView> counts = new ArrayList<>();
        MainScreen.waitFor(() -> {
            // The layout is repeated on every poll because the counts arrive after the earlier
            // pass, and new text can change view sizes.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            counts.clear();
            for (int id : new int[] {R.id.topRiseValue, R.id.turnoverValue, R.id.volumeValue, R.id.amountValue}) collect(root, id, counts);
            // A view whose left edge falls outside 0 to 1079 belongs to a pager tab that is not
            // shown. Dropping those views leaves only the visible tab's four, and the poll waits
            // for exactly four.
            counts.removeIf(t -> { int[] xy = new int[2]; t.getLocationInWindow(xy); return xy[0] < 0 || xy[0] >= 1080; }); // the HK tab shown
            return counts.size() == 4 && counts.stream().allMatch(t -> t.getText().length() > 0);
        }, 20000);
        long total = 0;
        // Only the first three counts form the sum. The fourth, the stocks without turnover, is
        // checked on its own below.
        for (TextView t : counts.subList(0, 3)) total += Long.parseLong(t.getText().toString());
        assertEquals(hk.size(), total);
        // parseLong throws on non-numeric text, so this check also fails when a placeholder is
        // shown instead of a number.
        assertTrue(Long.parseLong(counts.get(3).getText().toString()) >= 0); // the stocks without turnover: a count, not "missing"
        for (TextView t : counts) {
            t.getLocationInWindow(at);
            assertTrue(t.getText() + " at " + at[0] + "," + at[1], t.getHeight() > 0 && at[1] >= 0 && at[0] + t.getWidth() <= 1080 && at[1] + t.getHeight() <= 1920);
        }

        // at the page's end the IPO block's offerings show their names whole (HARBOUR LOGISTICS HOLDINGS GROUP on three lines)
        // and their prices below, the block's More button beside them, over none
        List<TextView> offerings = new ArrayList<>();
        // The loop below checks the first two names, so the wait needs at least two with the
        // second one filled.
        MainScreen.waitFor(() -> { offerings.clear(); collect(root, R.id.ipoName, offerings); return offerings.size() > 1 && offerings.get(1).getText().length() > 0; }, 20000);
        // Ten times the view's height overshoots the scroll range. ScrollView clamps scrollTo to
        // its range, so this lands at the bottom.
        root.findViewById(R.id.scrollView).scrollTo(0, root.findViewById(R.id.scrollView).getHeight() * 10);
        android.graphics.Rect more = new android.graphics.Rect(), name = new android.graphics.Rect();
        root.findViewById(R.id.ipoMoreButton).getGlobalVisibleRect(more);
        for (TextView t : offerings.subList(0, 2)) {
            assertTrue(t.getText() + "", t.getGlobalVisibleRect(name) && OnScreen.wholeWords(t) && OnScreen.wholeWords(((View) t.getParent()).findViewById(R.id.ipoOfferPrice)));
            // The visible rect spans the whole view, so its right edge is cut to the first line's
            // drawn width plus the left compound padding. For a 300px line with 20px padding,
            // right becomes left plus 320, and only the text itself is tested against the More
            // button.
            name.right = name.left + (int) Math.ceil(t.getLayout().getLineWidth(0)) + t.getCompoundPaddingLeft();
            assertTrue(t.getText() + " under the More button", !android.graphics.Rect.intersects(more, name));
        }
        // Clicking the second headline and then idling must leave searchFragment in listContainer,
        // with selectedIndex 1 and the same headline at newsList index 1.
        headlines.get(1).performClick();
        MainScreen.idle();
        assertSame(page.searchFragment, page.getChildFragmentManager().findFragmentById(R.id.listContainer));
        assertEquals(1, page.searchFragment.selectedIndex);
        assertEquals(headlines.get(1).getText().toString(), page.searchFragment.newsList.get(1).get("headline"));
    }

    /**
     * Depth-first walk in child order that adds parents before their children; the index-based
     * checks above rely on this order. v must not be null.
     */
    static void collect(View v, int id, List<TextView> into) {
        if (v.getId() == id && v instanceof TextView) into.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, into);
    }
}
