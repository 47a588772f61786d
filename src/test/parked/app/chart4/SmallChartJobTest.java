package app.chart4;

import static org.junit.Assert.assertTrue;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.MainScreen;

/** Job 3: the home page's small index chart (legacy ChartDrawable) gets its five-minute series from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SmallChartJobTest {

    @Test
    public void homePageIndexChartIsFilledFromTheStandIn() throws Exception {
        MainActivity main = MainScreen.start();
        MainScreen.open(main, 10);
        ChartDrawable hsi = (ChartDrawable) main.findViewById(R.id.hsi_chart_view).getBackground();
        MainScreen.waitFor(() -> hsi.getDataSource() != null, 30000);
        assertTrue(hsi.getDataSource().size() > 0);
    }
}
