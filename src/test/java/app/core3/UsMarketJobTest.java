package app.core3;

import static org.junit.Assert.assertTrue;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.MainScreen;

/** Issue 5, job 6: the US market pages reached from menu 93 (exchanges, industries, sectors, constituents). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UsMarketJobTest {

    @Test
    public void menu93SwitchesItsPages() throws Exception {
        MainActivity screen = MainScreen.start();
        MarketTabFragment page = (MarketTabFragment) MainScreen.open(screen, 93);
        Class<?>[] shown = {UsStockListFragment.class, USIndustryFragment.class, CategoryListFragment.class,
                null, null, ConstituentListFragment.class};
        for (int index : new int[]{1, 2, 5, 0}) {
            page.changeMenu(index);
            MainScreen.idle();
            assertTrue("menu " + index + ": " + page.childFM, shown[index].isInstance(page.childFM));
        }
    }
}
