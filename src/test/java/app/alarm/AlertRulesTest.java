/*
 * Checks two rules of OrderEntryPopup under Robolectric with a plain Application. The first test
 * seeds 18 alerts through AlertManager and StandInServer, then opens the popup through
 * loadAlertsInto. Filled in one way, the popup refuses the submit with an error formatted with 18
 * and 20. With one field cleared, the same click closes it and the add reaches the server. The
 * second test writes AppStateFlags.panelMode by reflection to change which typed codes
 * validateStockCode accepts. Each test calls open() first, which points AppHelper's static
 * context, resources and current activity at a new FragmentActivity.
 */
package app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import app.resources.ResIds.StringIds;
import app.resources.ResIds.ViewIds;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlertRulesTest {

    private Activity open() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppHelper.appContext = activity.getApplicationContext();
        AppHelper.appResources = activity.getResources();
        AppHelper.currentActivity = activity;
        return activity;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        testsupport.MainScreen.waitFor(done, 10000);
    }

    /**
     * Only the first test starts StandInServer; stopping it after every test keeps it from staying
     * up for the next one.
     */
    @After
    public void stop() {
        StandInServer.stop();
    }

    @Test
    public void alertsBeyondTwentyAreRefusedAndUpToTwentyGoToTheServer() throws Exception {
        StandInServer server = StandInServer.start();
        Activity activity = open();
        AppHelper.altUserId = "ALERT18";
        // 18 alerts the user set earlier
        AlertManager.addAlert("700", "53,53,53,53,53,53,53,53,53,53,53,53,53,53,53,53,53,53",
                "401,402,403,404,405,406,407,408,409,410,411,412,413,414,415,416,417,418", null);
        waitFor(() -> server.log.stream().anyMatch(l -> l.contains("alert_add")));
        OrderEntryPopup popup = new OrderEntryPopup(null);
        View anchor = activity.findViewById(android.R.id.content);
        // the quote page's reminder: the live alerts are counted, then the popup opens for the stock
        AlertManager.loadAlertsInto(popup, anchor, "700");
        waitFor(popup::isShowing);
        View root = popup.getContentView();
        ((EditText) root.findViewById(ViewIds.J0)).setText("450");
        ((EditText) root.findViewById(ViewIds.g0)).setText("380");
        ((EditText) root.findViewById(ViewIds.k2)).setText("5");

        root.findViewById(ViewIds.p).performClick();
        TextView error = root.findViewById(ViewIds.qf);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The error text is checked in full against the resource formatted with 18 and 20. The
        // popup must stay open, so the refused values can still be edited.
        assertEquals(activity.getString(StringIds.k, 18, 20), error.getText().toString());
        assertTrue(popup.isShowing());

        ((EditText) root.findViewById(ViewIds.k2)).setText("");
        root.findViewById(ViewIds.p).performClick();
        assertFalse(popup.isShowing());
        waitFor(() -> server.log.stream().filter(l -> l.contains("alert_add")).count() == 2);
    }

    @Test
    public void aTypedCodeIsAcceptedOnlyForAMarketTheLoginHasOn() throws Exception {
        Activity activity = open();
        OrderEntryPopup popup = new OrderEntryPopup(null);
        EditText code = popup.getContentView().findViewById(ViewIds.y2);
        // no A-share rights: the code box takes five digits, HK codes only
        code.setText("600000");
        assertEquals("60000", code.getText().toString());
        assertNull(popup.validateStockCode());
        // the login's module 8000 turns Shanghai on (LoginValidationListener): six digits, Shenzhen stays off
        Field panel = AppStateFlags.class.getDeclaredField("panelMode");
        panel.setAccessible(true);
        panel.setInt(null, 2);
        // The finally block puts panelMode back to 0 even when an assertion fails, so later tests
        // do not see mode 2.
        try {
            // A new popup and code box are built after the flag is set; the earlier popup is not
            // reused.
            popup = new OrderEntryPopup(null);
            code = popup.getContentView().findViewById(ViewIds.y2);
            code.setText("600000");
            assertNull(popup.validateStockCode());
            code.setText("000001");
            assertEquals(activity.getString(StringIds.y8), popup.validateStockCode());
        } finally {
            panel.setInt(null, 0);
        }
    }
}
