package app.market2;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.MainScreen;

/** Job 6: the market page (menu 80, chain set) lists the local indices that the stand-in's index lists name. */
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

    /** The spinner's menus: stock/warrant/CBBC rankings (1), the ADR premium list and the ETF/REIT sector lists (4) fill their rows with prices. */
    @Test
    public void rankingsAndSectorListsFillTheirRows() throws Exception {
        MainActivity screen = MainScreen.start();
        IndexFragment page = (IndexFragment) MainScreen.open(screen, 80);
        for (int[] menuPage : new int[][]{{1, 0}, {1, 1}, {1, 2}, {4, 1}, {4, 2}, {4, 3}}) {
            page.changeMenu(menuPage[0]);
            MainScreen.idle();
            page.viewPager.setCurrentItem(menuPage[1]);
            RefreshContentFragment list = (RefreshContentFragment) page.pageFragments.get(menuPage[1]);
            try {
                MainScreen.waitFor(() -> list.resultMap.values().stream().anyMatch(o -> o instanceof PorDataStruct
                        && ((PorDataStruct) o).getNominal() != null && !((PorDataStruct) o).getNominal().isEmpty()), 15000);
            } catch (AssertionError e) {
                throw new AssertionError("menu " + menuPage[0] + " page " + menuPage[1] + ": " + list.codes, e);
            }
        }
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
