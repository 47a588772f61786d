package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.resources.ResIds;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import testsupport.MainScreen;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsJobTest {

    @Test
    public void theFiveNewsTabsOpenAndABookmarkOutlivesARestart() throws Exception {
        MainActivity main = MainScreen.start();
        MainTabFragment news = (MainTabFragment) MainScreen.open(main, 70);
        ViewPager pager = news.getView().findViewById(ResIds.ViewIds.viewPager);
        Field field = MainTabFragment.class.getDeclaredField("fragments");
        field.setAccessible(true);
        List<?> tabs = (List<?>) field.get(news);
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            pager.setCurrentItem(i);
            MainScreen.idle();
            assertNotNull(tabs.get(i).getClass().getSimpleName(), ((Fragment) tabs.get(i)).getView());
        }
        // the bookmark is kept in the preferences and read back as after a restart
        NewsContentManager.loadBookmarks();
        NewsContentManager.toggleBookmark(new ImageView(main), "N700");
        NewsContentManager.toggleBookmark(new ImageView(main), "N5");
        NewsContentManager.toggleBookmark(new ImageView(main), "N700");
        Field ids = NewsContentManager.class.getDeclaredField("newsIds");
        ids.setAccessible(true);
        ids.set(null, "");
        NewsContentManager.loadBookmarks();
        assertEquals("N5", NewsContentManager.getBookmarks());
    }
}
