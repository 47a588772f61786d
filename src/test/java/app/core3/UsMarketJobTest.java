/*
 * Drives the app under Robolectric: it starts the main screen, logs in against StandInServer,
 * opens menu 93 (MarketTabFragment) and walks its tabs, the sort spinner, a row tap, then the
 * sector and industry pages. Expected values come from stubs/data/market.txt, read once and parsed
 * inline or with field, and from the prices set on the server. Rows are found by measuring and
 * laying out the decor view at 1080x1920 and then searching the view tree (waitForRow, then row),
 * so every position check is against that window size. System.err is captured around page actions
 * so that exceptions the pages catch and print can be asserted absent.
 */
package app.core3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.login.AppConfig;
import app.msgtype.TradeStorage;
import app.quote6.QuoteInfoFragment;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.external.struct.PorDataStruct;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;
import testsupport.MainScreen;

/**
 * Menu 93 after the login: the exchange list names its rows (fields 2-4, picked by the US language setting: English by
 * default) and lays them out inside the window, a row's tap opens its quote, a sector tab lists that sector's stocks and
 * the industry page lists one industry's members, each as market.txt gives them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UsMarketJobTest {

    @AfterClass
    public static void down() { StandInServer.stop(); }

    @Test
    public void usPagesListTheirStocksByNameAndOpenTheirQuotes() throws Exception {
        MainActivity screen = MainScreen.start();
        AppConfig.debugMode = true; // the socket's certificate pin is the code's own: skipped in debug mode only
        MainScreen.logIn(screen, "demo", "demo1234");
        // Later steps need a finished login: both the stored account info and the mode flag must
        // be present before menu 93 opens, with 30000 ms allowed.
        MainScreen.waitFor(() -> TradeStorage.getAccountInfo() != null && AppStateFlags.isModeSet(), 30000);
        // The file is read whole as UTF-8; its S| and M| lines are the expected names, sector
        // members and industries used below.
        String market = new String(Files.readAllBytes(Paths.get("stubs/data/market.txt")), "UTF-8");
        StandInServer.get().setPrice("AAPL", 199.00); // a riser: the first tab lists the gainers (36>0)
        StandInServer.get().setPrice("TSLA", 160.00); // a NASDAQ faller (-9.86%)

        ByteArrayOutputStream err = new ByteArrayOutputStream(); // what the pages print: caught exceptions too
        PrintStream stderr = System.err;
        // Autoflush is on, so each println reaches the buffer before err.toString() is read.
        System.setErr(new PrintStream(err, true));
        MarketTabFragment page = (MarketTabFragment) MainScreen.open(screen, 93);
        page.changeMenu(0);
        View row = waitForRow(screen, "AAPL");
        // Field 6 of AAPL's S| line; see field for how a field number maps to a split index.
        assertEquals(field(market, "US.AAPL", 6), ((TextView) row.findViewById(R.id.name)).getText().toString()); // APPLE INC
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The row must have a height and lie wholly inside the 1920-pixel-high window that
        // waitForRow laid out.
        assertTrue(row.getHeight() > 0 && at[1] >= 0 && at[1] + row.getHeight() <= 1920);
        TextView name = waitForRow(screen, "MSFT").findViewById(R.id.name); // a two-word name is shown whole, not its first word
        // A line count within getMaxLines means no line was cut off by the limit; the message
        // shows the text when this fails.
        assertTrue(name.getText() + "", name.getLineCount() <= name.getMaxLines());
        name.setText("HARBORSIDE MACHINE WORKS"); // a three-word name wraps at its spaces, its third word shown too
        View root = screen.getWindow().getDecorView();
        // The text was changed, so the tree is measured and laid out again at the same size before
        // wholeWords reads the new line breaks.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(name.getText() + "", testsupport.OnScreen.wholeWords(name));
        // each tab picked (the last first, so the pager ends on the first page again) is scrolled into the window, its title on one line and whole: NYSE American, not NYSE / Americ at the right edge
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.tabStrip)).getChildAt(0);
        for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
            page.selectPage(i);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the pager's scroll ends on the next frame drawn, the strip scrolling with it
            // A full draw into an offscreen 1080x1920 bitmap is that frame; the title's position
            // is read after it.
            root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
            TextView title = (TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0);
            title.getLocationInWindow(at);
            // The last term needs slack of at least half the text size between the tab's width and
            // the measured title. For example, a 40 px text size needs 20 px left over.
            assertTrue(title.getText() + " at x=" + at[0], testsupport.OnScreen.laidOut(screen, title) && at[0] >= 0 && at[0] + title.getWidth() <= 1080
                    && title.getLineCount() == 1 && testsupport.OnScreen.wholeWords(title) && tabs.getChildAt(i).getWidth() - title.getPaint().measureText(title.getText().toString()) >= title.getTextSize() / 2);
        }
        // the NASDAQ tab's gainers (its filter: the exchanges, and 36>0) leave the faller out
        page.selectPage(1);
        // childFM holds the selected page's fragment, so this cast relies on page 1 being the
        // NASDAQ list.
        UsStockListFragment nasdaq = (UsStockListFragment) page.childFM;
        MainScreen.waitFor(() -> nasdaq.codes.contains("US.AAPL"), 20000);
        assertFalse(nasdaq.codes.toString(), nasdaq.codes.contains("US.TSLA"));
        // a sort picked from its spinner: the header names it (Losers, whose list holds the faller; then Gainers again)
        for (String sort : new String[]{"Losers", "Gainers"}) {
            nasdaq.getView().findViewById(R.id.sort_spinner).performClick();
            ((android.widget.ListView) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, sort.equals("Losers") ? 1 : 0, 0);
            // The wait ends on the code that only that sort lists: TSLA for losers, AAPL for
            // gainers.
            MainScreen.waitFor(() -> nasdaq.codes.contains(sort.equals("Losers") ? "US.TSLA" : "US.AAPL"), 20000);
            assertEquals(sort, ((TextView) nasdaq.getView().findViewById(R.id.sort_value)).getText().toString());
        }
        page.selectPage(0);
        row = waitForRow(screen, "AAPL");
        row.performClick();
        MainScreen.idle();
        System.setErr(stderr);
        assertFalse(err.toString(), err.toString().contains("NumberFormatException")); // a US code is kept as given
        assertEquals("US.AAPL", AppHelper.getActiveQuoteCode());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof QuoteInfoFragment);

        // the technology sector (SEC.3) lists its M| line's stocks, and no other
        MainScreen.open(screen, 30);
        // page is taken again from this open call after visiting menu 30, so the checks below use
        // the fragment now shown.
        page = (MarketTabFragment) MainScreen.open(screen, 93);
        page.changeMenu(2);
        CategoryListFragment sector = (CategoryListFragment) page.childFM;
        // Splitting on "\nM|SEC.3|" leaves the rest of that line first, and a comma split gives
        // its codes: "US.A,US.B" gives {US.A, US.B}. The comparison uses sets, so order and
        // repeats do not count.
        Set<String> members = new HashSet<>(Arrays.asList(market.split("\nM\\|SEC\\.3\\|")[1].split("\n")[0].split(",")));
        MainScreen.waitFor(() -> !sector.codes.isEmpty(), 20000);
        assertEquals(members, new HashSet<>(sector.codes));

        // the industry page lists the members of the industry it shows (the US stocks of one industry of market.txt), in the window
        err.reset();
        System.setErr(new PrintStream(err, true));
        page.changeMenu(1); // a page set without tab flags: no tab icon to restyle
        System.setErr(stderr);
        // TabPagerStrip would appear in the captured text only if a stack trace through the strip
        // was printed.
        assertFalse(err.toString(), err.toString().contains("TabPagerStrip"));
        page.selectPage(1);
        IndustryFragment industry = (IndustryFragment) page.childFM;
        MainScreen.waitFor(() -> !industry.codes.isEmpty(), 20000);
        // substring(3) drops the "US." prefix, because rows show the bare code, as "AAPL" above.
        assertTrue(waitForRow(screen, industry.codes.get(0).substring(3)).getHeight() > 0);
        Map<String, Set<String>> byIndustry = new HashMap<>();
        for (String line : market.split("\n"))
            if (line.startsWith("S|US.") && line.split("\\|")[3].equals("STK")) byIndustry.computeIfAbsent(line.split("\\|")[12], k -> new HashSet<>()).add(line.split("\\|")[1]);
        // containsValue needs the listed codes to equal exactly one industry's full set.
        assertTrue(industry.codes.toString(), byIndustry.containsValue(new HashSet<>(industry.codes)));
        // a header picked (the price) orders the streamed industry's rows by that column, highest first
        industry.getView().findViewById(R.id.titleField34).performClick();
        List<Double> prices = new ArrayList<>();
        // Rebuilt on every poll. It returns false until every code has a PorDataStruct with a
        // price. Commas are removed before parsing, so "1,234.50" becomes 1234.5. It then needs
        // more than one price, already in non-increasing order.
        MainScreen.waitFor(() -> {
            prices.clear();
            for (String code : industry.codes) {
                Object quote = industry.resultMap.get(code);
                if (!(quote instanceof PorDataStruct) || TextUtils.isEmpty(((PorDataStruct) quote).getPrice())) return false;
                prices.add(Double.parseDouble(((PorDataStruct) quote).getPrice().replace(",", "")));
            }
            List<Double> highestFirst = new ArrayList<>(prices);
            highestFirst.sort(Collections.reverseOrder());
            return prices.size() > 1 && prices.equals(highestFirst);
        }, 20000);
    }

    /** Field k of an S| line. */
    private static String field(String market, String code, int k) {
        // The split on "\nS|<code>|" removes the first two fields, so field k sits at index k-2.
        // For k=6, index 4 of the remaining line is used.
        return market.split("\nS\\|" + code.replace(".", "\\.") + "\\|")[1].split("\n")[0].split("\\|")[k - 2];
    }

    /** Lays the screen out and returns the list row whose code reads as given. */
    private static View waitForRow(MainActivity screen, String code) throws InterruptedException {
        // A one-element array lets the lambda hand its result out.
        View[] found = {null};
        MainScreen.waitFor(() -> {
            View root = screen.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            found[0] = row(root, code);
            // A non-empty name means the row has had its data bound, not just inflated.
            return found[0] != null && ((TextView) found[0].findViewById(R.id.name)).getText().length() > 0;
        }, 20000);
        return found[0];
    }

    /**
     * Depth-first search that looks inside ListViews only for rows. at[0]==0 keeps to the list at
     * the window's left edge, the pager page shown; lists scrolled off to the side are skipped.
     * Returns null when no row matches.
     */
    private static View row(View v, String code) {
        if (v instanceof android.widget.ListView) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView c = ((ViewGroup) v).getChildAt(i).findViewById(R.id.code);
                int[] at = new int[2];
                v.getLocationInWindow(at);
                if (c != null && c.getText().toString().equals(code) && at[0] == 0) return ((ViewGroup) v).getChildAt(i); // the page shown, not its neighbour
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = row(((ViewGroup) v).getChildAt(i), code);
                if (r != null) return r;
            }
        }
        return null;
    }
}
