/*
 * Starts the main screen, sets the new-layout flag and has the home tab request its parts again.
 * It then lays out the window at 1080x1920 on each poll until the chart view's ChartDrawable
 * background holds data with at least one close.
 */
package app.home;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import testsupport.MainScreen;

/** The home tab's small index chart (ChartDrawable) gets its five-minute series from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallChartJobTest {

    @Test
    public void homePageIndexChartIsFilledFromTheStandIn() throws Exception {
        // The home tab (HomeFragment with HomeIndexFragment) is the first page of menu 20's pager, built on a layout pass.
        // A guest gets delayed quotes and no intraday chart (AppHelper.isDelayedQuote): the chart needs the state the
        // (missing) login page leaves; a pull-to-refresh then asks every part of the home tab again.
        MainActivity main = MainScreen.start();
        // The flag is a static set before requestSubFragments so that the re-requested parts read
        // it. It stays set for any later test in the same process.
        AppHelper.useNewLayout = true;
        HomeFragment.instance.requestSubFragments();
        View decor = main.getWindow().getDecorView();
        // The chart view exists only once a layout pass has built the pager's first page, so each
        // poll lays out again before looking it up.
        MainScreen.waitFor(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            View chart = main.findViewById(R.id.hsi_chart_view);
            // The cast throws ClassCastException from inside the poll if the view's background is
            // anything other than a ChartDrawable.
            return chart != null && ((ChartDrawable) chart.getBackground()).getChartData() != null;
        }, 30000);
        ChartDrawable hsi = (ChartDrawable) main.findViewById(R.id.hsi_chart_view).getBackground();
        assertTrue(hsi.getChartData().getCloses().size() > 0);
    }
}
