package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core2.LoginParams;
import app.trade2.TradeApi;
import app.trade2.TradeJobsTest;
import app.trade2.TradeMainFragment;
import app.trade2.SpinnerDialog;

import java.lang.reflect.Field;

import androidx.viewpager.widget.ViewPager;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MyApplication;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;
import testsupport.MainScreen;

/**
 * The order history (page 4 of the trade tab), searched from its filter panel and paged from the trading stand-in (16
 * orders a page); its rows are laid out inside the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class HistoryJobTest {

    @AfterClass
    public static void down() { StandInServer.stop(); }

    @Test
    public void orderHistoryComesInPagesFromTheFilterPanelsSearch() throws Exception {
        TradeMainFragment trade = TradeJobsTest.tradeTab();
        String sid = LoginParams.valueMap.get("sessionId");
        int[] placed = {0};
        for (int i = 0; i < 17; i++) { // 17 orders: a full page of 16 and one on page 2
            TradeApi.newOrder(r -> placed[0]++, null, sid, "C10001", "100001", "C", "B", "5", "L", 1.0, 400, "Y", "N", "", "", "HKG", "0");
        }
        MainScreen.waitFor(() -> placed[0] == 17, 20000);
        ((ViewPager) trade.getView().findViewById(R.id.viewpage)).setCurrentItem(4);
        MainScreen.idle();
        HistoryFragment history = (HistoryFragment) find(trade);
        View root = history.getView();
        root.findViewById(R.id.search_btn).performClick(); // opens the filter panel
        root.findViewById(R.id.history_search).performClick(); // its search: page 1
        ListView list = root.findViewById(R.id.history_list);
        MainScreen.waitFor(() -> rows(list) == 16, 20000);
        HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
        all.getView(all.getCount() - 1, null, list).performClick(); // the footer's "load more": page 2
        MainScreen.waitFor(() -> rows(list) == 17, 20000);
        assertEquals(17, rows(list));
        View decor = TradeJobsTest.screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) if (list.getChildAt(i).findViewById(R.id.history_hide_cell) != null) row = list.getChildAt(i);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        assertTrue(row.getHeight() > 0 && at[1] >= 0 && at[1] + row.getHeight() <= 1920);
        assertTrue(row.findViewById(R.id.history_arrow_down).getBackground() instanceof android.graphics.drawable.BitmapDrawable); // the row's arrow: a picture (a down mark), not a bare square
    }

    /** A from date on 31 December and a to date on the next 1 January, a day apart: the to date stays as picked. */
    @Test
    public void aRangeOverTheNewYearKeepsItsToDate() throws Exception {
        TradeMainFragment trade = TradeJobsTest.tradeTab();
        LoginParams.valueMap.put("tradeDate", "20260115093000"); // a login in mid-January: its lists hold the new year
        ((ViewPager) trade.getView().findViewById(R.id.viewpage)).setCurrentItem(4);
        MainScreen.idle();
        HistoryFragment history = (HistoryFragment) find(trade);
        pick(history, "toDatePicker", "2026-01-01");
        pick(history, "fromDatePicker", "2025-12-31");
        assertEquals("2025-12-31", history.fromDate);
        assertEquals("2026-01-01", history.toDate);
        assertEquals("2026-01-01", ((TextView) history.getView().findViewById(R.id.history_toDate_text)).getText().toString());
    }

    /** Picks a day in one of the filter panel's date pickers, as a tap on its list does. */
    private static void pick(HistoryFragment history, String picker, String day) throws Exception {
        Field f = HistoryFragment.class.getDeclaredField(picker);
        f.setAccessible(true);
        ((SpinnerDialog) f.get(history)).selectItem(day);
        MainScreen.idle();
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static Fragment find(Fragment f) {
        if (f instanceof HistoryFragment && f.getView() != null) return f;
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            Fragment p = find(c);
            if (p != null) return p;
        }
        return null;
    }
}
