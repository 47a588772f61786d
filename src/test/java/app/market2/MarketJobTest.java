package app.market2;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;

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

    static IndexFragment2 find(Fragment f) {
        if (f instanceof IndexFragment2 && f.getView() != null) return (IndexFragment2) f;
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            IndexFragment2 p = find(c);
            if (p != null) return p;
        }
        return null;
    }
}
