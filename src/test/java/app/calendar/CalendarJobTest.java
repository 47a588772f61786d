package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.Fragment;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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
    }
}
