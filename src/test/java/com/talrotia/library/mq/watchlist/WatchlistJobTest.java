package com.talrotia.library.mq.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.MainScreen;

/** Job 5: the watchlist (menu 30, chain set): the HK list shows the codes kept in SharedPreferences. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class WatchlistJobTest {

    @Test
    public void hkWatchlistShowsTheSavedCodes() throws Exception {
        MainActivity screen = MainScreen.start();
        WatchlistManager.addWatchItem("941");
        Fragment page = MainScreen.open(screen, 30);
        assertTrue(page instanceof WatchlistFragment);
        ((ViewPager) page.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        HkWatchlistFragment[] list = new HkWatchlistFragment[1];
        MainScreen.waitFor(() -> (list[0] = find(page)) != null && list[0].resultMap.containsKey("941"), 20000);
        assertEquals(WatchlistManager.getWatchHistory(), list[0].codes);
        // the list is kept in SharedPreferences across restarts
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("PrefAll", Context.MODE_PRIVATE).getString("watchListHistory", "");
        assertTrue(saved, saved.contains("941"));
    }

    static HkWatchlistFragment find(Fragment f) {
        if (f instanceof HkWatchlistFragment && f.getView() != null) return (HkWatchlistFragment) f;
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            HkWatchlistFragment p = find(c);
            if (p != null) return p;
        }
        return null;
    }
}
