package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import java.util.Arrays;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubserver.StandInServer;
import testsupport.MainScreen;
import testsupport.OnScreen;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarJobTest {

    @Test
    public void theIpoAndDividendPagesOpen() throws Exception {
        MainActivity main = MainScreen.start();
        CalendarMenuFragment calendar = (CalendarMenuFragment) MainScreen.open(main, 90);
        Class<?>[][] menus = {{IpoListingFragment.class, IpoListedFragment.class, IpoNewsFragment.class},
                {DividendCalendarFragment.class, DividendFragment.class}};
        for (int menu = 0; menu < 2; menu++) {
            calendar.changeMenu(menu);
            MainScreen.idle();
            assertEquals(menus[menu].length, calendar.pageFragments.size());
            for (int i = 0; i < menus[menu].length; i++) {
                calendar.selectPage(i);
                MainScreen.idle();
                Fragment page = calendar.pageFragments.get(i);
                assertEquals(menus[menu][i], page.getClass());
                assertNotNull(menus[menu][i].getSimpleName(), page.getView());
            }
        }

        // the dividend calendar lists market.txt's V lines, latest ex-date first, inside the window (the first four of the HK codes' seven)
        calendar.changeMenu(1);
        calendar.selectPage(0);
        View dividends = calendar.pageFragments.get(0).getView();
        MainScreen.waitFor(() -> OnScreen.shownTexts(dividends, R.id.particularsText).size() == 4, 10000);
        assertEquals(Arrays.asList("Final dividend HKD 4.50", "Final dividend HKD 1.51", "Final dividend HKD 2.43", "Fourth interim dividend HKD 2.42"), OnScreen.shownTexts(dividends, R.id.particularsText));
        assertEquals(Arrays.asList("00700", "00001", "00941", "00005"), OnScreen.shownTexts(dividends, R.id.codeText));

        // the offerings not listed yet (market.txt's O lines), soonest listing first, their figures inside the window
        calendar.changeMenu(0);
        calendar.selectPage(0);
        View upcoming = calendar.pageFragments.get(0).getView();
        MainScreen.waitFor(() -> OnScreen.shownTexts(upcoming, R.id.offer_price).size() == 2, 10000);
        assertEquals(Arrays.asList("3.20-3.80", "1.50-1.75"), OnScreen.shownTexts(upcoming, R.id.offer_price));
        assertEquals(Arrays.asList("500", "1000"), OnScreen.shownTexts(upcoming, R.id.board_lot));

        // the listed IPOs' remark: the time their prices are from
        calendar.selectPage(1);
        String remark = Pattern.quote(AppHelper.getString2(R.string.remarkPrefix)) + "\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}";
        MainScreen.waitFor(() -> TabPagerFragment.tabLabelTwo.getText().toString().matches(remark), 10000);
        // the IPO news headlines show from their first word: a row without a topic shows no "null"
        calendar.selectPage(2);
        View news = calendar.pageFragments.get(2).getView();
        MainScreen.waitFor(() -> !OnScreen.shownTexts(news, R.id.newsTitle).isEmpty(), 10000);
        for (String headline : OnScreen.shownTexts(news, R.id.newsTitle)) {
            assertFalse(headline, headline.startsWith("null"));
            assertTrue(headline, headline.matches(".+ [0-9.]+ [+-][0-9.]+%")); // name, price, change as the stand-in moves them
        }
        // with the index bar's cycling paused, a headline opened and closed again: the bar still polls its quotes (every 8 s)
        calendar.indexbar.getView().findViewById(R.id.toggleImage).performClick();
        android.widget.ListView headlines = news.findViewById(R.id.list_view);
        headlines.performItemClick(null, 1, headlines.getItemIdAtPosition(1));
        MainScreen.idle();
        calendar.getView().findViewById(R.id.backButton).performClick();
        int sent = StandInServer.get().log.size();
        MainScreen.waitFor(() -> StandInServer.get().log.subList(sent, StandInServer.get().log.size()).stream().filter(l -> l.contains("index_request")).count() >= 2, 12000);
    }
}
