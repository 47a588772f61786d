package app.home;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.trade2.TradeJobsTest;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.external.RefreshContentFragment;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;
import testsupport.MainScreen;

/** Job 7: the US dashboard, menu 20's second tab (there once the login turns the US feed on): movers and rankings from the US stream. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UsDashboardJobTest {

    @AfterClass
    public static void down() { StandInServer.stop(); }

    @Test
    public void moversAndRankingsFillFromTheUsStream() throws Exception {
        TradeJobsTest.tradeTab(); // the trading login chains the quote-server login, whose modules turn the US feed on
        MainScreen.open(TradeJobsTest.screen, 30);
        Fragment page = MainScreen.open(TradeJobsTest.screen, 20);
        ((ViewPager) page.getView().findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(1);
        MainScreen.waitFor(() -> filled(page, MoversFragment.class) && filled(page, MarketRankingFragment.class), 20000);
    }

    private static boolean filled(Fragment f, Class<?> type) {
        if (type.isInstance(f) && !((RefreshContentFragment) f).codes.isEmpty()) return true;
        for (Fragment c : f.getChildFragmentManager().getFragments()) if (filled(c, type)) return true;
        return false;
    }
}
