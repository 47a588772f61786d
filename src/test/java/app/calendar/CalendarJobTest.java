package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.GraphicsMode;
import testsupport.MainScreen;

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

        // the dividend calendar lists market.txt's V lines, latest ex-date first, inside the window
        calendar.changeMenu(1);
        calendar.selectPage(0);
        View dividends = calendar.pageFragments.get(0).getView();
        MainScreen.waitFor(() -> shownTexts(dividends, R.id.particularsText).size() == 2, 10000);
        assertEquals(Arrays.asList("Final dividend HKD 2.43", "Interim dividend HKD 2.60"), shownTexts(dividends, R.id.particularsText));
        assertEquals(Arrays.asList("00941", "00941"), shownTexts(dividends, R.id.codeText));

        // the offerings not listed yet (market.txt's O lines), soonest listing first, their figures inside the window
        calendar.changeMenu(0);
        calendar.selectPage(0);
        View upcoming = calendar.pageFragments.get(0).getView();
        MainScreen.waitFor(() -> shownTexts(upcoming, R.id.offer_price).size() == 2, 10000);
        assertEquals(Arrays.asList("3.20-3.80", "1.50-1.75"), shownTexts(upcoming, R.id.offer_price));
        assertEquals(Arrays.asList("500", "1000"), shownTexts(upcoming, R.id.board_lot));

        // the listed IPOs' remark: the time their prices are from
        calendar.selectPage(1);
        String remark = Pattern.quote(AppHelper.getString2(R.string.remarkPrefix)) + "\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}";
        MainScreen.waitFor(() -> TabPagerFragment.tabLabelTwo.getText().toString().matches(remark), 10000);
        // the IPO news headlines show from their first word: a row without a topic shows no "null"
        calendar.selectPage(2);
        View news = calendar.pageFragments.get(2).getView();
        MainScreen.waitFor(() -> !shownTexts(news, R.id.newsTitle).isEmpty(), 10000);
        for (String headline : shownTexts(news, R.id.newsTitle)) {
            assertFalse(headline, headline.startsWith("null"));
            assertTrue(headline, headline.matches(".+ [0-9.]+ [+-][0-9.]+%")); // name, price, change as the stand-in moves them
        }
    }

    /** The non-empty texts of the views with an id under a root that a 1080x1920 window shows. */
    private static List<String> shownTexts(View root, int id) {
        View decor = AppHelper.currentActivity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // a second on the clock and a frame drawn: the pagers finish scrolling to the page picked
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        decor.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (v.getId() == id && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[0] + v.getWidth() <= 1080 && at[1] + v.getHeight() <= 1920
                && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), id, out);
    }
}
