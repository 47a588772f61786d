/*
 * Opens the broker module on the main screen after forcing the logged-in state and the new layout.
 * It keeps laying out the window until section 0 of the broker list has more than one row. Then it
 * checks that the top row's code resolves to stock detail. adapter and turnoverRows dig the
 * BrokerStockAdapter out of the rankList view so that the polling lambda can read it safely before
 * the page is ready. StandInServer is stopped once, after all cases.
 */
package app.solvotor;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StandInServer;
import testsupport.MainScreen;

// The broker-flow menu (50, logged-in set) lists the stand-in's top brokers of the stock: the first page
// (BrokerStockFragment) waits for the broker list (static table 5), then sends its broker-flow requests (brokerType=).
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrokerMenuJobTest {

    @AfterClass
    public static void down() { StandInServer.stop(); }

    /**
     * Returns null while the list view is absent or has no adapter yet, so callers can poll before
     * the page has loaded.
     */
    private static BrokerStockAdapter adapter(View root) {
        View list = root.findViewById(R.id.rankList);
        if (list == null || ((android.widget.ListView) list).getAdapter() == null) return null;
        ListAdapter a = ((android.widget.ListView) list).getAdapter();
        // A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, so
        // unwrapping reaches the BrokerStockAdapter that the page set.
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return (BrokerStockAdapter) a;
    }

    /**
     * Counts only section 0's rows and reports 0 while no adapter exists, so the wait condition
     * never throws.
     */
    private static int turnoverRows(View root) {
        BrokerStockAdapter a = adapter(root);
        return a == null ? 0 : a.getCountForSection(0);
    }

    @Test
    public void theBrokerMenuListsTheBrokerFlow() throws Exception {
        MainActivity screen = MainScreen.start();
        // the state a member login leaves (status 3, the new layout), where menu 50 lives
        AppHelper.useNewLayout = true;
        // The status field is static and not public, so it is set by reflection with a null
        // instance; the field name must match exactly or getDeclaredField throws.
        Field status = AppStateFlags.class.getDeclaredField("status");
        status.setAccessible(true);
        status.setInt(null, 3);
        MainScreen.open(screen, ModuleManager.BROKER);
        View root = screen.getWindow().getDecorView();
        MainScreen.waitFor(() -> {
            // Each poll measures and lays out the decor view at a fixed 1080x1920, so the list
            // view is sized and the wait sees rows as they arrive.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return turnoverRows(root) > 1;
        }, 20000);
        // the top broker's name comes from the broker list (static table 5) the page waited for
        Map<?, ?> top = (Map<?, ?>) adapter(root).getItem(0, 0);
        // The row is a map keyed by "code"; the assertion only requires getStockDetail to return
        // something for that code.
        assertNotNull(DataLoadScreen.getStockDetail((String) top.get("code"), true));
    }
}
