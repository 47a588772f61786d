package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.MainScreen;

/** Job 1: the dashboard (menu 20), the page the main screen opens on, filled from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class DashboardJobTest {

    @Test
    public void dashboardShowsItsBlocks() throws Exception {
        MainActivity screen = MainScreen.start();
        Fragment page = MainScreen.open(screen, 20);
        assertTrue(page instanceof MarketFragment);
        for (int i = 0; i < 40; i++) { MainScreen.idle(); Thread.sleep(100); }
        dump(page.getView(), "");
    }

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v.getVisibility() == View.VISIBLE ? "" : " [" + v.getVisibility() + "]") + t);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + " ");
        }
    }
}
