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

/** Job 1: the dashboard (menu 20), the page the main screen opens on, filled from the stand-in (index block, headlines, top 5); a headline opens the article. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class DashboardJobTest {

    @Test
    public void dashboardFillsItsBlocksAndOpensAHeadline() throws Exception {
        MainActivity screen = MainScreen.start();
        MarketFragment page = (MarketFragment) MainScreen.open(screen, 20);
        View root = page.getView();
        List<TextView> headlines = new ArrayList<>(), codes = new ArrayList<>();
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
        String market = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/data/market.txt")), "UTF-8");
        for (TextView code : codes) assertTrue(code.getText() + "", market.contains("\nS|" + code.getText() + "|"));

        // the index block (HTTP tier): the HSI from the stand-in (previous close 18050.40, a few ticks' moves), the HK
        // trading sessions as its status line
        TextView hsi = root.findViewById(R.id.hsi_price_text);
        MainScreen.waitFor(() -> hsi.getText().length() > 0, 20000);
        assertEquals(18050.4, Double.parseDouble(hsi.getText().toString()), 180);
        assertEquals("HK 930-1200 1300-1600", ((TextView) root.findViewById(R.id.status_text)).getText().toString());

        headlines.get(1).performClick();
        MainScreen.idle();
        assertSame(page.searchFragment, page.getChildFragmentManager().findFragmentById(R.id.listContainer));
        assertEquals(1, page.searchFragment.selectedIndex);
        assertEquals(headlines.get(1).getText().toString(), page.searchFragment.newsList.get(1).get("headline"));
    }

    static void collect(View v, int id, List<TextView> into) {
        if (v.getId() == id && v instanceof TextView) into.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, into);
    }
}
