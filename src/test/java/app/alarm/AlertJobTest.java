package app.alarm;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import app.model.AlertItem;
import app.resources.ViewIds;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StandInServer;
import testsupport.MainScreen;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertJobTest {

    @Test
    public void priceAlertsAreListedAddedModifiedAndDeletedThroughTheStandIn() throws Exception {
        MainActivity main = MainScreen.start();
        // the state a member login leaves (ModuleLoadThread: status 3; loginState: the new layout), where menu 95 lives
        AppHelper.altUserId = "ALERTJOB";
        AppHelper.useNewLayout = true;
        Field status = AppStateFlags.class.getDeclaredField("status");
        status.setAccessible(true);
        status.setInt(null, 3);
        MainTabFragment page = (MainTabFragment) MainScreen.open(main, 95);
        AlertManager.addAlert("700", "53", "400", null);
        MainScreen.waitFor(() -> StandInServer.get().log.stream().anyMatch(l -> l.contains("alert_add")), 10000);
        // the monitor tab lists the live alerts from the stand-in
        ((ViewPager) page.getView().findViewById(ViewIds.viewPagerId)).setCurrentItem(1);
        AlarmMonitorFragment monitor = (AlarmMonitorFragment) page.childFM;
        monitor.sendRequest();
        MainScreen.waitFor(() -> monitor.adapter.getItems().size() == 1, 10000);
        AlertItem alert = monitor.adapter.getItems().get(0);
        assertEquals("700", alert.getCode());
        // the monitor tab's row is laid out inside the window under the tabs
        View decor = main.getWindow().getDecorView();
        MainScreen.waitFor(() -> firstRowInWindow(decor, monitor.getView().findViewById(ViewIds.listView)), 10000);
        // the search view (the filter icon) lists the same alert, laid out inside the window under its title bar
        MainTabFragment.toggleIcon.performClick();
        MainScreen.waitFor(() -> firstRowInWindow(decor, page.alarmFragment.getView().findViewById(ViewIds.listId)), 10000);
        page.getView().findViewById(ViewIds.backButtonId).performClick();

        AlertManager.modifyAlert("700", alert.getAid(), "53", "410", monitor.callback);
        MainScreen.waitFor(() -> StandInServer.get().log.stream().anyMatch(l -> l.contains("alert_modify")), 10000);
        monitor.sendRequest();
        MainScreen.waitFor(() -> "410.000".equals(monitor.adapter.getItems().get(0).getValue()), 10000);
        AlertManager.deleteAlert(alert.getAid(), 0, monitor.callback);
        MainScreen.waitFor(() -> StandInServer.get().log.stream().anyMatch(l -> l.contains("alert_delete")), 10000);
        monitor.sendRequest();
        MainScreen.waitFor(() -> monitor.adapter.getItems().isEmpty(), 10000);
    }

    /** Lays the window out at 1080x1920 and draws it; whether the list's first row is inside it, more than 0 px high. */
    private static boolean firstRowInWindow(View decor, ListView list) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the pager's scroll to the tab, drawn
        decor.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        View row = list.getChildAt(0);
        int[] at = new int[2];
        if (row != null) row.getLocationInWindow(at);
        return row != null && row.isShown() && row.getHeight() > 0 && at[0] >= 0 && at[0] + row.getWidth() <= 1080 && at[1] >= 0 && at[1] + row.getHeight() <= 1920;
    }
}
