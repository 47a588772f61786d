/*
 * Starts the main screen, opens screen 100 as a NotificationCenterFragment, and makes every tab of
 * its pager current in turn so that each page builds its view. It then waits for the first tab's
 * pinned list to show the offering, index and stock rows. Last, it clicks the stock row and waits
 * for the detail fragment to show the article's figure. The private texts helper flattens a view
 * tree into one string, reading a ListView through every adapter row, and the waits and assertions
 * search that string.
 */
package app.news2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.resources.ViewIds;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import testsupport.MainScreen;
import testsupport.OnScreen;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationCenterJobTest {

    /** The messages list the market's index moves, offerings' listing days and news (market.txt's S and O lines); a news message opens its article. */
    @Test
    public void theMessagesListTheMarketsMovesOfferingsAndNewsAndANewsMessageOpensItsArticle() throws Exception {
        MainActivity main = MainScreen.start();
        NotificationCenterFragment centre = (NotificationCenterFragment) MainScreen.open(main, 100);
        ViewPager pager = centre.getView().findViewById(ViewIds.viewPager);
        MyFragmentPageAdapter tabs = (MyFragmentPageAdapter) pager.getAdapter();
        // A tab's fragment has a view only after it has been made current and the looper idled, so
        // every tab gets this before the lookup on tab 0 below.
        for (int i = 0; i < tabs.getCount(); i++) {
            pager.setCurrentItem(i);
            MainScreen.idle();
            assertNotNull(tabs.getItem(i).getView());
        }
        ListView list = tabs.getItem(0).getView().findViewById(ViewIds.pinnedList);
        // The list fills asynchronously, so the test polls for up to 10 s until the offering row
        // appears, and only then reads all rows once.
        MainScreen.waitFor(() -> texts(list).contains("NORTHLINK BIO (02899) lists on"), 10000);
        String rows = texts(list);
        assertTrue(rows, rows.contains("HANG SENG INDEX at") && rows.contains("TENCENT at"));
        // The check on child 1 needs at least two rows attached as real children of the list, not
        // only rows the adapter can build.
        assertTrue(OnScreen.laidOut(main, list) && OnScreen.laidOut(main, list.getChildAt(1)));

        int news = 0;
        while (!texts(list.getAdapter().getView(news, null, list)).contains("TENCENT at")) news++;
        // performItemClick with a freshly built row view, its position and its id follows the same
        // path as a tap, so the fragment's item listener opens the detail.
        list.performItemClick(list.getAdapter().getView(news, null, list), news, list.getAdapter().getItemId(news));
        // the article's content: the stock's previous close (its S line)
        MainScreen.waitFor(() -> centre.detailFragment.getView() != null && texts(centre.detailFragment.getView()).contains("378.200"), 10000);
    }

    /** The texts of a view and its children (a list: its rows), joined. */
    private static String texts(View v) {
        // A TextView adds its text plus a trailing space; any other view starts with an empty
        // builder.
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + " " : "");
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            // A ListView is read through its adapter rather than its children, so rows that are
            // not laid out still count, and each row ends with a newline; with a null adapter the
            // loop adds nothing.
            for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) b.append(texts(l.getAdapter().getView(i, null, l))).append('\n');
        } else {
            // Any other ViewGroup recurses into its children with no separator between them, and a
            // plain non-group view adds only its own text.
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
