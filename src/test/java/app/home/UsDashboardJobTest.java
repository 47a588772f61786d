package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.trade2.TradeJobsTest;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.stream.IntStream;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;
import testsupport.MainScreen;

/** The US dashboard, menu 20's second tab (there once the login turns the US feed on): movers and rankings from the US stream, industries named by the start's table 90_US. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UsDashboardJobTest {

    @AfterClass
    public static void down() { StandInServer.stop(); }

    @Test
    public void moversAndRankingsFillFromTheUsStream() throws Exception {
        TradeJobsTest.tradeTab(); // the trading login chains the quote-server login, whose modules turn the US feed on
        // industries move one way: Technology up (AAPL the most), Consumer Cyclical down (TSLA the most)
        StandInServer srv = StandInServer.get();
        srv.setPrice("AAPL", 195.00);
        srv.setPrice("MSFT", 418.00);
        srv.setPrice("TSLA", 170.00);
        srv.setPrice("AMZN", 181.00);
        srv.setPrice("BABA", 78.00);
        Fragment page = MainScreen.open(TradeJobsTest.screen, 20);
        ((ViewPager) page.getView().findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(1);
        // the rankings of all US stocks, of NASDAQ's and of NYSE's (page types 0-2)
        MainScreen.waitFor(() -> filled(page, MoversFragment.class, -1) && IntStream.of(0, 1, 2).allMatch(t -> filled(page, MarketRankingFragment.class, t)), 20000);
        // the movers rank the US industries: rising ones (filter 153>0) lead with their biggest riser, falling ones
        // (153<0) with their biggest faller; no HK code among them
        MoversFragment movers = find(page, MoversFragment.class);
        MainScreen.waitFor(() -> lead(movers, "US.IND.TECHNOLOGY") != null && lead(movers, "US.IND.CONSUMER_CYCLICAL") != null, 20000);
        assertEquals("US.AAPL", lead(movers, "US.IND.TECHNOLOGY").getLeadCode());
        assertTrue(lead(movers, "US.IND.TECHNOLOGY").getIndustryChgPercent().startsWith("+"));
        assertEquals("US.TSLA", lead(movers, "US.IND.CONSUMER_CYCLICAL").getLeadCode());
        assertTrue(lead(movers, "US.IND.CONSUMER_CYCLICAL").getIndustryChgPercent().startsWith("-"));
        assertEquals("Technology", lead(movers, "US.IND.TECHNOLOGY").getIndustryName()); // named by table 90_US (the US core's commonList)
        for (String code : movers.codes) assertTrue(code, code.startsWith("US."));
    }

    private static PorDataStruct lead(MoversFragment movers, String industry) {
        PorDataStruct row = (PorDataStruct) movers.resultMap.get(industry);
        return row == null || row.getLeadCode() == null || row.getLeadCode().equals(industry) ? null : row;
    }

    private static <T> T find(Fragment f, Class<T> type) {
        if (type.isInstance(f)) return type.cast(f);
        for (Fragment c : f.getChildFragmentManager().getFragments()) { T t = find(c, type); if (t != null) return t; }
        return null;
    }

    private static boolean filled(Fragment f, Class<?> type, int pageType) {
        if (type.isInstance(f) && !((RefreshContentFragment) f).codes.isEmpty() && (pageType < 0 || ((MarketRankingFragment) f).pageType == pageType)) return true;
        for (Fragment c : f.getChildFragmentManager().getFragments()) if (filled(c, type, pageType)) return true;
        return false;
    }
}
