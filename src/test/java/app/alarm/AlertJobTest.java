package app.alarm;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import app.model.AlertItem;
import app.resources.ViewIds;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import java.lang.reflect.Field;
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

        AlertManager.modifyAlert("700", alert.getAid(), "53", "410", monitor.callback);
        MainScreen.waitFor(() -> StandInServer.get().log.stream().anyMatch(l -> l.contains("alert_modify")), 10000);
        monitor.sendRequest();
        MainScreen.waitFor(() -> "410.000".equals(monitor.adapter.getItems().get(0).getValue()), 10000);
        AlertManager.deleteAlert(alert.getAid(), 0, monitor.callback);
        MainScreen.waitFor(() -> StandInServer.get().log.stream().anyMatch(l -> l.contains("alert_delete")), 10000);
        monitor.sendRequest();
        MainScreen.waitFor(() -> monitor.adapter.getItems().isEmpty(), 10000);
    }
}
