package app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        MainScreen.waitFor(() -> rowInWindow(decor, monitor.getView().findViewById(ViewIds.listView), 0), 10000);
        // its code beside its name, the condition beside its value, the arrow at the row's end
        View row = ((ListView) monitor.getView().findViewById(ViewIds.listView)).getChildAt(0);
        assertTrue(sideBySide(row, ViewIds.codeText, ViewIds.statusText) && sideBySide(row, ViewIds.nameText, ViewIds.valueText)
                && sideBySide(row, ViewIds.codeText, ViewIds.arrowView));
        // the search view (the filter icon) lists the same alert, laid out inside the window under its title bar
        MainTabFragment.toggleIcon.performClick();
        MainScreen.waitFor(() -> rowInWindow(decor, page.alarmFragment.getView().findViewById(ViewIds.listId), 0), 10000);
        assertTrue(sideBySide(((ListView) page.alarmFragment.getView().findViewById(ViewIds.listId)).getChildAt(0), ViewIds.codeText, ViewIds.deleteButton));
        page.getView().findViewById(ViewIds.backButtonId).performClick();

        AlertManager.modifyAlert("700", alert.getAid(), "53", "410", monitor.callback);
        MainScreen.waitFor(() -> StandInServer.get().log.stream().anyMatch(l -> l.contains("alert_modify")), 10000);
        monitor.sendRequest();
        MainScreen.waitFor(() -> "410.000".equals(monitor.adapter.getItems().get(0).getValue()), 10000);
        AlertManager.deleteAlert(alert.getAid(), 0, monitor.callback);
        MainScreen.waitFor(() -> AlertManager.getAlertCount() == 0, 10000); // its reply handled before the list is asked again
        monitor.sendRequest(); // the last one deleted, the list comes back empty with result 0: no rows, no alerts counted
        MainScreen.waitFor(() -> monitor.adapter.getItems().isEmpty(), 10000);
        assertEquals(0, AlertManager.getAlertCount());

        // an alert the price already meets is sent at once: the alerted tab lists it under its day, code beside name,
        // the condition beside its value and the price it met at the row's end
        AlertManager.addAlert("700", "52", "100000", null);
        MainScreen.waitFor(() -> StandInServer.get().log.stream().filter(l -> l.contains("alert_add")).count() == 2, 10000);
        ((ViewPager) page.getView().findViewById(ViewIds.viewPagerId)).setCurrentItem(0);
        SectionListFragment alerted = (SectionListFragment) page.childFM;
        alerted.sendRequest();
        ListView sections = alerted.getView().findViewById(ViewIds.sectionListId);
        MainScreen.waitFor(() -> rowInWindow(decor, sections, 1), 10000); // under the day's header (the list's pinned header covers its own)
        View sent = sections.getChildAt(1);
        assertTrue(sideBySide(sent, ViewIds.codeTextId, ViewIds.nameTextId) && sideBySide(sent, ViewIds.typeTextId, ViewIds.amountTextId)
                && sideBySide(sent, ViewIds.codeTextId, ViewIds.priceTextId));
    }

    /** Whether the row's second view is shown on the first's line, after it and inside the window. */
    private static boolean sideBySide(View row, int first, int second) {
        View a = row.findViewById(first), b = row.findViewById(second);
        int[] at = new int[2], bt = new int[2];
        a.getLocationInWindow(at);
        b.getLocationInWindow(bt);
        return a.isShown() && b.isShown() && bt[0] >= at[0] + a.getWidth() && bt[0] + b.getWidth() <= 1080
                && bt[1] < at[1] + a.getHeight() && at[1] < bt[1] + b.getHeight();
    }

    /** Lays the window out at 1080x1920 and draws it; whether the list's row at that index is inside it, more than 0 px high. */
    private static boolean rowInWindow(View decor, ListView list, int index) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the pager's scroll to the tab, drawn
        decor.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        View row = list.getChildAt(index);
        int[] at = new int[2];
        if (row != null) row.getLocationInWindow(at);
        return row != null && row.isShown() && row.getHeight() > 0 && at[0] >= 0 && at[0] + row.getWidth() <= 1080 && at[1] >= 0 && at[1] + row.getHeight() <= 1920;
    }
}
