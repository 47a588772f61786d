package app.news2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import app.resources.ViewIds;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubserver.StandInServer;
import testsupport.MainScreen;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationCenterJobTest {

    @Test
    public void theMessageListsOpenAndAskTheStandInByType() throws Exception {
        MainActivity main = MainScreen.start();
        NotificationCenterFragment centre = (NotificationCenterFragment) MainScreen.open(main, 100);
        ViewPager pager = centre.getView().findViewById(ViewIds.viewPager);
        MyFragmentPageAdapter tabs = (MyFragmentPageAdapter) pager.getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            pager.setCurrentItem(i);
            MainScreen.idle();
            assertNotNull(tabs.getItem(i).getView());
        }
        MainScreen.waitFor(() -> StandInServer.get().log.stream().anyMatch(l -> l.contains("notification_list") && l.contains("messageTypeID=")), 10000);
        assertTrue(tabs.getItem(0) instanceof NewsListFragment);
    }
}
