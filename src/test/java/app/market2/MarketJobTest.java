package app.market2;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import app.raldelia.MarketPagerFragment;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.Arrays;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.MainScreen;

/** Job 6: the market page (menu 80, chain set): the local indices that the stand-in's index lists name, and every menu's rows with prices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MarketJobTest {

    @Test
    public void localIndexTabListsTheIndices() throws Exception {
        MainActivity screen = MainScreen.start();
        Fragment page = MainScreen.open(screen, 80);
        assertTrue(page instanceof IndexFragment);
        IndexFragment2[] local = new IndexFragment2[1];
        MainScreen.waitFor(() -> (local[0] = find(page)) != null
                && local[0].codes.containsAll(Arrays.asList("HSIS.HSI", "HSIS.CEI", "HSIS.AOI")), 20000);
    }

    /**
     * The spinner's menus fill their rows with prices: stock/warrant/CBBC rankings (1), the constituents of the HSI, HSCEI
     * and red-chip indices (2), the industry ranking and an industry's stocks (3), the DTDC premium (from the RMB rate), the
     * ADR list, the ETF/REIT lists and the hot sectors (4), forex and commodities (5); then the A-share menu's AH premium.
     */
    @Test
    public void rankingsAndSectorListsFillTheirRows() throws Exception {
        MainActivity screen = MainScreen.start();
        IndexFragment page = (IndexFragment) MainScreen.open(screen, 80);
        for (int[] menuPage : new int[][]{{1, 0}, {1, 1}, {1, 2}, {2, 0}, {2, 1}, {2, 2}, {3, 0}, {3, 1},
                {4, 0}, {4, 1}, {4, 2}, {4, 3}, {4, 4}, {5, 0}, {5, 1}}) {
            page.changeMenu(menuPage[0]);
            MainScreen.idle();
            page.viewPager.setCurrentItem(menuPage[1]);
            RefreshContentFragment list = (RefreshContentFragment) page.pageFragments.get(menuPage[1]);
            Function<PorDataStruct, String> shown = menuPage[0] == 3 && menuPage[1] == 0 ? PorDataStruct::getIndustryChange
                    : menuPage[0] == 4 && menuPage[1] == 0 ? PorDataStruct::getS_Premium
                    : menuPage[0] == 5 ? PorDataStruct::getLastDisplay : PorDataStruct::getNominal;
            try {
                MainScreen.waitFor(() -> list.resultMap.values().stream().anyMatch(o -> o instanceof PorDataStruct
                        && shown.apply((PorDataStruct) o) != null && !shown.apply((PorDataStruct) o).isEmpty()), 15000);
            } catch (AssertionError e) {
                throw new AssertionError("menu " + menuPage[0] + " page " + menuPage[1] + ": " + list.codes, e);
            }
        }
        // the AH premium: the A-share menu's (92) sixth menu, from the same RMB rate
        MarketPagerFragment aShare = (MarketPagerFragment) MainScreen.open(screen, ModuleManager.A_SHARE);
        aShare.changeMenu(6);
        MainScreen.idle();
        RefreshContentFragment ah = (RefreshContentFragment) aShare.pageFragments.get(0);
        MainScreen.waitFor(() -> ah.resultMap.values().stream().anyMatch(o -> o instanceof PorDataStruct
                && ((PorDataStruct) o).getS_Premium() != null && !((PorDataStruct) o).getS_Premium().isEmpty()), 15000);
    }

    static IndexFragment2 find(Fragment f) {
        if (f instanceof IndexFragment2 && f.getView() != null) return (IndexFragment2) f;
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            IndexFragment2 p = find(c);
            if (p != null) return p;
        }
        return null;
    }
}
