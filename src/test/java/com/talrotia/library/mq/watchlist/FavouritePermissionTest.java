/*
 * Checks which watchlist types survive loadFavourites. It writes a saved order under a preference
 * key, reloads, and reads the codes back through the favourites helper. The outcome depends on
 * static state: AppHelper.useNewLayout picks the key's form, altUserId fills it, and the private
 * static AppStateFlags.panelMode, set by reflection, decides which types are permitted.
 */
package com.talrotia.library.mq.watchlist;

import static org.junit.Assert.assertEquals;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui2.NamePair;

/** The watchlist types a user keeps (WatchlistManager.loadFavourites' permission filter), old and new layout. */
@RunWith(RobolectricTestRunner.class)
public class FavouritePermissionTest {

    /**
     * Writes saved as a pipe-separated list under key and commits synchronously so loadFavourites
     * sees it, then returns the kept types' codes in order.
     */
    private static List<String> favourites(String key, String saved) {
        WatchlistManager.getPrefAllPrefs().edit().putString(key, saved).commit();
        WatchlistManager.loadFavourites();
        List<String> out = new ArrayList<>();
        for (NamePair p : WatchlistManager.getFavouriteEntries()) out.add(p.getCode());
        return out;
    }

    private static void panelMode(int mode) throws Exception {
        // The field is private, so reflection with setAccessible is used; it is static, hence null
        // as the target.
        java.lang.reflect.Field f = AppStateFlags.class.getDeclaredField("panelMode"); // set only by the plain quote login's modules
        f.setAccessible(true);
        f.setInt(null, mode);
    }

    @Test
    public void typesNeedTheirModules() throws Exception {
        // WatchlistManager reads these statics, so they are set before any favourites call.
        AppHelper.appContext = RuntimeEnvironment.getApplication();
        AppHelper.appResources = AppHelper.appContext.getResources();
        // old layout: only the HK list
        assertEquals(Arrays.asList("0"), favourites("favouriteOrder", "0|1|2|3"));
        // new layout: A-share (1, 8) with panel mode 2, others dropped one by one
        AppHelper.useNewLayout = true;
        AppHelper.altUserId = "u";
        panelMode(2);
        // With user id u the key becomes favouriteOrderLoginOn_u, and panel mode 2 keeps 0, 1 and
        // 8 in the saved order.
        assertEquals(Arrays.asList("0", "1", "8"), favourites("favouriteOrderLoginOn_u", "0|1|8"));
        // an unpermitted type (US without the US feed's mode) resets to the defaults that are permitted
        assertEquals(Arrays.asList("0", "1", "8"), favourites("favouriteOrderLoginOn_u", "1|2"));
        panelMode(0);
        // With panel mode 0 only type 0 is kept, so 1 is dropped from 0|1.
        assertEquals(Arrays.asList("0"), favourites("favouriteOrderLoginOn_u", "0|1"));
    }
}
