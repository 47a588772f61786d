package app.chart.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.chart.indicator.MACDTiData;
import app.chart.indicator2.ChartDataModel;
import app.marketdata.CoreManager;
import chart.data.ChartDataContainer;
import chart.model.ChartInterval;
import stubserver.StandInServer;
import testsupport.MainScreen;

/**
 * Jobs 1 and 2: the full-screen chart, opened from the quote page, draws bars the stand-in computes; its
 * settings popup switches a sub chart on, computed from those bars.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullChartJobTest {

    @Test
    public void quotePageOpensTheChartForHkAndUsStocks() throws Exception {
        MainActivity main = MainScreen.start();
        MainScreen.open(main, 40);
        ChartDataModel hk = openChart(main, "00700", ChartInterval.MIN_5);
        // five-minute bars of today's session, the last one at the stand-in's price
        assertTrue(hk.getChartData().getValue().getDefaultDataPair().getChartData().getSize() >= 5);

        // another interval through the interval popup: weekly bars
        FullChartFragment fragment = (FullChartFragment) ((ChartActivity) AppHelper.currentActivity)
                .getSupportFragmentManager().findFragmentById(R.id.chart_container);
        fragment.getView().findViewById(R.id.interval_value).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.interval_week).performClick();
        MainScreen.waitFor(() -> loaded(hk, ChartInterval.WEEK), 30000);

        // a US stock over all sessions: the chart switches a daily-or-longer interval to 60-minute bars. The US core
        // logs in with the credentials and state the (missing) login page leaves, as UsStreamingJobTest does.
        AppHelper.useNewLayout = true;
        CoreManager.getInstance().release();
        CoreManager.getInstance().setAppId("charts");
        CoreManager.getInstance().setAppToken(StandInServer.get().tokenFor("charts"));
        ChartDataModel us = openChart(main, "US.AAPL", ChartInterval.MIN_60);
        assertTrue(us.getChartData().getValue().getDefaultDataPair().getChartData().getSize() > 0);
    }

    @Test
    public void settingsPopupAddsASubChartComputedFromTheBars() throws Exception {
        MainActivity main = MainScreen.start();
        ChartDataModel hk = openChart(main, "00700", null);
        View page = ((ChartActivity) AppHelper.currentActivity).getSupportFragmentManager().findFragmentById(R.id.chart_container).getView();
        ViewGroup subCharts = page.findViewById(R.id.sub_chart_container);
        int before = subCharts.getChildCount();
        page.findViewById(R.id.settings_value).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View root = popup.getContentView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        MainScreen.idle();
        ((RecyclerView) root.findViewById(R.id.rvSubTiOptions)).getChildAt(1).performClick(); // MACD on
        popup.dismiss();
        MainScreen.idle();
        assertEquals(before + 1, subCharts.getChildCount());
        boolean macd = false;
        for (Object ti : hk.getChartData().getValue().getDefaultDataPair().getDisplayData().getTiDataMap().values())
            macd |= ti instanceof MACDTiData;
        assertTrue(macd);
    }

    private static ChartDataModel openChart(MainActivity main, String code, ChartInterval interval) throws Exception {
        AppHelper.openChart(main, code, "I5");
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, MainScreen.waitForStart(ChartActivity.class, 10000)).setup().get();
        FullChartFragment fragment = (FullChartFragment) chart.getSupportFragmentManager().findFragmentById(R.id.chart_container);
        ChartDataModel model = new ViewModelProvider(fragment).get(ChartDataModel.class);
        MainScreen.waitFor(() -> loaded(model, interval), 30000);
        assertEquals(code, model.getChartData().getValue().getCode());
        return model;
    }

    private static boolean loaded(ChartDataModel model, ChartInterval interval) {
        ChartDataContainer bars = model.getChartData().getValue();
        return bars != null && (interval == null || bars.getInterval() == interval) && bars.getDefaultDataPair() != null;
    }
}
