package app.chart.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.RequestUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.chart.indicator.MACDTiData;
import app.chart.indicator2.ChartDataModel;
import app.chart.layout.LayerLayoutCalculator;
import app.marketdata.CoreManager;
import chart.data.ChartDataContainer;
import chart.data.InternalChartData;
import chart.data.OriginalChartValues;
import chart.model.ChartInterval;
import chart.model.ChartType;
import stubserver.StandInServer;
import testsupport.MainScreen;
import zentazo.SMAConfig;

/**
 * The full-screen chart, opened from the quote page, draws bars the stand-in computes, through
 * its bottom bar (intervals, chart types, theme), touch (drag, pinch) and rotation, and moves its last bar with a price
 * streamed after it opens; its settings popup switches sub charts on and off, computed from those bars and kept
 * for the next chart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullChartJobTest {

    /** Each test's screen leaves the window after it (MainScreen.leave). */
    @After
    public void leaveScreen() {
        MainScreen.leave();
    }

    @Test
    public void quotePageOpensTheChartForHkAndUsStocks() throws Exception {
        MainActivity main = MainScreen.start();
        MainScreen.open(main, 40);
        ChartDataModel hk = openChart(main, "00700", ChartInterval.MIN_5);
        // five-minute bars of today's session, the last one at the stand-in's price
        assertTrue(hk.getChartData().getValue().getDefaultDataPair().getChartData().getSize() >= 5);
        // the last one, added as the price moves, stamped in Hong Kong time, the chart's (its day is the machine's), at a price
        // as the stand-in writes its others (no float noise)
        InternalChartData bars = hk.getChartData().getValue().getDefaultDataPair().getChartData();
        assertTrue(Math.floorMod(System.currentTimeMillis() - bars.getLastValue().getTime(), 86400000L) < 600000);
        for (OriginalChartValues v : bars.getChartDataMap().values())
            for (double p : new double[]{v.getOpen(), v.getHigh(), v.getLow(), v.getClose()}) assertEquals(Math.round(p * 1000) / 1000.0, p, 0);

        // other intervals through the interval popup: weekly, then monthly bars
        pick(R.id.interval_value, R.id.interval_week);
        MainScreen.waitFor(() -> loaded(hk, ChartInterval.WEEK), 30000);
        pick(R.id.interval_value, R.id.interval_month);
        MainScreen.waitFor(() -> loaded(hk, ChartInterval.MONTH), 30000);
        assertTrue(hk.getChartData().getValue().getDefaultDataPair().getChartData().getSize() > 0);

        // a US stock over all sessions: the chart switches a daily-or-longer interval to 60-minute bars. The US core
        // logs in with the credentials and state the (missing) login page leaves, as UsStreamingJobTest does.
        controller.pause().stop().destroy(); // the HK chart, built under the old layout, is left first
        MainScreen.idle();
        AppHelper.primaryFragment = null; // and no longer gets the feed's rows (the main screen's page, resumed, would take them)
        AppHelper.useNewLayout = true;
        CoreManager.getInstance().release();
        CoreManager.getInstance().setAppId("charts");
        CoreManager.getInstance().setAppToken(StandInServer.get().tokenFor("charts"));
        ChartDataModel us = openChart(main, "US.AAPL", ChartInterval.MIN_60);
        assertTrue(us.getChartData().getValue().getDefaultDataPair().getChartData().getSize() > 0);
        // the US feed's bars at the interval asked: hourly bars start on the hour, weekly bars sum market.txt's days
        for (long t : us.getChartData().getValue().getDefaultDataPair().getChartData().getTimeList()) assertEquals(0, t % 3600000);
        pick(R.id.interval_value, R.id.interval_week);
        MainScreen.waitFor(() -> loaded(us, ChartInterval.WEEK), 30000);
        InternalChartData weeks = us.getChartData().getValue().getDefaultDataPair().getChartData();
        assertEquals(13, weeks.getSize()); // market.txt's twelve weeks from that of 14 March 2024 to 28-31 May, and this week
        assertEquals(52300000L + 53000000 + 49900000 + 75100000, weeks.getChartValueAt(11).getVolume());
        assertEquals(193.0, weeks.getChartValueAt(11).getHigh(), 0);
    }

    @Test
    public void streamedPriceMovesTheLastBar() throws Exception {
        MainActivity main = MainScreen.start();
        app.login.AppConfig.debugMode = true; // the trading socket's certificate pin is the code's own: skipped in debug mode only
        MainScreen.logIn(main, "stream", "stream1234");
        // the stream user's quote tier (status 3) binds the HK feed; the chart streams under the new layout, as above
        MainScreen.waitFor(() -> AppStateFlags.isStatusThree() && RequestUtils.isConnected(), 30000);
        AppHelper.useNewLayout = true;
        openChart(main, "00700", ChartInterval.MIN_5);
        LayerChartView chart = shown().getView().findViewById(R.id.main_chart);
        // the price panel over the chart leaves the chart its height inside the window
        layOut(AppHelper.currentActivity.getWindow().getDecorView());
        assertTrue(inWindow(chart));
        // the price panel's figures beside their captions: the day's high and low (fields 41, 42), the open (54, in
        // prevClose) and previous close (49, in openPrice), the turnover (37), the volume (38) and the trades (39), each
        // right of its caption on its row
        assertCaptioned(new int[][]{{R.id.bidLabel, R.id.bidPrice}, {R.id.askLabel, R.id.askPrice}, {R.id.accentLabel1, R.id.prevClose}, {R.id.accentLabel2, R.id.openPrice}, {R.id.rowLabel1, R.id.rowValue1}, {R.id.rowLabel2, R.id.rowValue2}, {R.id.rowLabel3, R.id.rowValue3}},
                "(Record h|H)igh", "Low", "Open", "Previous close", "Turnover", "Volume", "Trades"); // 00700 stands over its 52-week high (the high's badge)
        assertTrue(lastClose(chart) != 400.0);
        StandInServer.get().setPrice("00700", 400.0); // a trade after the chart is open, pushed on the feed
        MainScreen.waitFor(() -> lastClose(chart) == 400.0, 20000);
        // an index's row: its 1-month high and low (fields 9, 10); a future's: its volume (38) and trades (39)
        openChart(main, "HSIS.HSI", null);
        assertCaptioned(new int[][]{{R.id.rowLabel1, R.id.rowValue1}, {R.id.rowLabel2, R.id.rowValue2}}, "1-month high", "1-month low");
        openChart(main, "HSI.2406", null);
        assertCaptioned(new int[][]{{R.id.rowLabel2, R.id.rowValue2}, {R.id.rowLabel3, R.id.rowValue3}}, "Volume", "Trades");
        // a US code's chart on the stream user's US feed: a trade's live bar is stamped in New York time, the time the chart reads
        // a US code's bars in, so it lands at the time of the trade, not hours after it
        StandInServer.get().setPrice("US.AAPL", 200.0);
        InternalChartData us = openChart(main, "US.AAPL", ChartInterval.MIN_5).getChartData().getValue().getDefaultDataPair().getChartData();
        assertEquals(200.0, us.getLastValue().getClose(), 0);
        assertTrue(Math.floorMod(System.currentTimeMillis() - us.getLastValue().getTime(), 86400000L) < 600000);
        StandInServer.get().releasePrices();
        AppHelper.useNewLayout = false;
        LoginManager.logout(); // the class's next tests start logged out (the app keeps its state in statics)
        MainScreen.waitFor(() -> !AppStateFlags.isStatusThree(), 10000);
    }

    /** Each caption reads its text, left of its value on its row, both inside the window, once the values have come. */
    private static void assertCaptioned(int[][] captioned, String... captions) throws Exception {
        View panel = shown().getView();
        MainScreen.waitFor(() -> java.util.Arrays.stream(captioned).allMatch(p -> ((TextView) panel.findViewById(p[1])).getText().length() > 0), 20000);
        layOut(AppHelper.currentActivity.getWindow().getDecorView());
        for (int i = 0; i < captions.length; i++) {
            TextView caption = panel.findViewById(captioned[i][0]), value = panel.findViewById(captioned[i][1]);
            int[] c = new int[2], v = new int[2];
            caption.getLocationInWindow(c);
            value.getLocationInWindow(v);
            assertTrue(caption.getText().toString(), caption.getText().toString().matches(captions[i]));
            assertTrue(value.getText().length() > 0 && inWindow(caption) && inWindow(value) && c[1] == v[1] && c[0] + caption.getWidth() <= v[0]);
        }
    }

    private static double lastClose(LayerChartView chart) {
        return chart.getChartLayerData().getChartData().getDefaultDataPair().getChartData().getLastValue().getClose();
    }

    @Test
    public void settingsPopupAddsASubChartComputedFromTheBars() throws Exception {
        MainActivity main = MainScreen.start();
        openChart(main, "00700", null);
        View page = shown().getView();
        ViewGroup subCharts = page.findViewById(R.id.sub_chart_container);
        int before = subCharts.getChildCount();
        // the settings cell shows its word inside the window, so a finger can reach it
        layOut(AppHelper.currentActivity.getWindow().getDecorView());
        View cell = page.findViewById(R.id.settings_value);
        assertTrue(inWindow(cell));
        cell.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View root = layOut(popup.getContentView());
        // the popup's first page: its options inside the window, the keypad hidden until a value is typed
        View macdCell = ((RecyclerView) root.findViewById(R.id.rvSubTiOptions)).getChildAt(1);
        assertTrue(inWindow(macdCell));
        assertEquals(View.GONE, root.findViewById(R.id.keypadView).getVisibility());
        macdCell.performClick(); // MACD on
        popup.dismiss();
        MainScreen.idle();
        assertEquals(before + 1, subCharts.getChildCount());
        // the indicator is computed off the main thread from the bars the chart holds (a streamed quote gives the chart a copy
        // of the model's bars)
        LayerChartView chart = page.findViewById(R.id.main_chart);
        MainScreen.waitFor(() -> chart.getChartLayerData().getChartData().getDefaultDataPair().getDisplayData().getTiDataMap().values()
                .stream().anyMatch(ti -> ti instanceof MACDTiData), 30000);
    }

    @Test
    public void settingsPopupChoiceIsSavedAndRestoredInANewChart() throws Exception {
        MainActivity main = MainScreen.start();
        openChart(main, "00700", null);
        ViewGroup subCharts = shown().getView().findViewById(R.id.sub_chart_container);
        assertEquals(2, subCharts.getChildCount()); // RSI and VOL
        shown().getView().findViewById(R.id.settings_value).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View root = layOut(popup.getContentView());
        RecyclerView grid = root.findViewById(R.id.rvSubTiOptions);
        for (int i : new int[]{0, 1, 2, 4}) grid.getChildAt(i).performClick(); // DMI, MACD on; OBV refused (four shown); RSI off
        root.findViewById(R.id.tvReset).performClick(); // the settings page, SMA's editor first
        ViewGroup editor = (ViewGroup) ((ViewGroup) layOut(root).findViewById(R.id.settingContainer)).getChildAt(0);
        editor.findViewById(R.id.firstValue).performClick();
        root.findViewById(R.id.tiKey5).performClick(); // SMA 10 -> 105 on the keypad
        root.findViewById(R.id.applyButton).performClick();
        popup.dismiss();
        MainScreen.idle();
        assertEquals(3, subCharts.getChildCount());

        // kept in "TI_OPTION": the next chart shows the same choice
        openChart(main, "00700", null);
        assertEquals(3, ((ViewGroup) shown().getView().findViewById(R.id.sub_chart_container)).getChildCount());
        LayerChartView chart = shown().getView().findViewById(R.id.main_chart);
        assertEquals(105, ((SMAConfig) chart.getTiOptions().get(0)).getState().getTimePeriod1());
    }

    @Test
    public void codePickerChartsACodeFromItsKeypadAndItsSearch() throws Exception {
        MainActivity main = MainScreen.start();
        app.login.AppConfig.debugMode = true; // as above
        AppHelper.useNewLayout = false; // the old layout's login, whatever a test before left: its quote login follows the trading login
        MainScreen.logIn(main, "demo", "demo1234"); // and grants the US feed, and with it the picker's search tab
        MainScreen.waitFor(() -> !AppStateFlags.isModeUnset(), 20000);
        ChartDataModel model = openChart(main, "00700", null);
        // the code tapped opens the picker, its keypad inside the window: 3, 8, 8 and OK chart 388
        shown().getView().findViewById(R.id.code_text).performClick();
        View picker = layOut(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertTrue(inWindow(picker.findViewById(R.id.keypadKey1)) && inWindow(picker.findViewById(R.id.confirmKey)) && inWindow(picker.findViewById(R.id.stockSearchTab)));
        for (int key : new int[]{R.id.keypadKey3, R.id.keypadKey8, R.id.keypadKey8, R.id.confirmKey}) picker.findViewById(key).performClick();
        MainScreen.waitFor(() -> loaded(model, null) && "388".equals(model.getChartData().getValue().getCode()), 30000);
        // its search tab: a name typed lists the stand-in's hits, and the one picked is charted
        shown().getView().findViewById(R.id.code_text).performClick();
        picker.findViewById(R.id.stockSearchTab).performClick();
        ((TextView) picker.findViewById(R.id.inputEdit)).setText("APPLE");
        ListView hits = picker.findViewById(R.id.suggestionList);
        MainScreen.waitFor(() -> hits.getAdapter().getCount() == 1, 20000);
        layOut(picker);
        assertTrue(inWindow(hits.getChildAt(0)));
        hits.performItemClick(hits.getChildAt(0), 0, 0);
        MainScreen.waitFor(() -> loaded(model, null) && "US.AAPL".equals(model.getChartData().getValue().getCode()), 30000);
        LoginManager.logout(); // the class's next tests start logged out
    }

    @Test
    public void chartTypePopupSwitchesCandleBarLineAndArea() throws Exception {
        ChartDataModel hk = openChart(MainScreen.start(), "00700", null);
        int[] items = {R.id.type_bar, R.id.type_line, R.id.type_area, R.id.type_candle_stick};
        ChartType[] types = {ChartType.BAR, ChartType.LINE, ChartType.AREA, ChartType.CANDLE_STICK};
        int[] labels = {R.string.chart_type_bar, R.string.chart_type_line, R.string.chart_type_area, R.string.chart_type_candle};
        for (int i = 0; i < items.length; i++) {
            pick(R.id.chart_type_value, items[i]);
            assertEquals(types[i], hk.getQuoteData().getValue());
            assertEquals(AppHelper.getString2(labels[i]), text(R.id.chart_type_value));
            assertEquals(types[i].getKey(), AppHelper.getChartPrefs().getString("whichChartMainTypeSelect", null));
        }
    }

    @Test
    public void themeButtonSwitchesLightAndDark() throws Exception {
        openChart(MainScreen.start(), "00700", null);
        LayerChartView chart = shown().getView().findViewById(R.id.main_chart);
        assertEquals("Light", chart.getChartLayoutManager().getDataSource().getKey());
        for (String theme : new String[]{"Dark", "Light"}) {
            shown().getView().findViewById(R.id.theme_button).performClick();
            MainScreen.idle();
            assertEquals(theme, chart.getChartLayoutManager().getDataSource().getKey());
            assertEquals(AppHelper.getString2(theme.equals("Dark") ? R.string.style_dark : R.string.style_light), text(R.id.theme_value));
        }
    }

    @Test
    public void pinchZoomsAndDragScrollsTheVisibleBars() throws Exception {
        ChartDataModel hk = openChart(MainScreen.start(), "00388", null);
        pick(R.id.interval_value, R.id.interval_day); // market.txt's 45 daily bars and today's
        MainScreen.waitFor(() -> loaded(hk, ChartInterval.DAY), 30000);
        layOut(AppHelper.currentActivity.getWindow().getDecorView());
        LayerChartView chart = shown().getView().findViewById(R.id.main_chart);
        float y = chart.getHeight() / 2f;
        double[] start = range(chart);

        // fingers 200 px apart spread to 400 px: half the bars in view, the bars under the fingers stay under them
        pinch(chart, y, 400, 600, 300, 700);
        double[] zoomed = range(chart);
        assertEquals((start[1] - start[0]) / 2, zoomed[1] - zoomed[0], 0.01);
        assertEquals(barAt(chart, start, 400), barAt(chart, zoomed, 300), 0.01);

        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int x = 320; x <= 600; x += 20)
            chart.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 10, MotionEvent.ACTION_MOVE, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 600, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 600, y, 0)); // lifted after a stop: a drag, no fling
        MainScreen.idle();
        double[] scrolled = range(chart);
        assertEquals(barAt(chart, zoomed, 300), barAt(chart, scrolled, 600), 0.01); // the bar follows the finger
        assertEquals(zoomed[1] - zoomed[0], scrolled[1] - scrolled[0], 1e-6);

        // a finger held still shows the crosshair: its readout (date, open, high, low, close) inside the window
        t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        layOut(AppHelper.currentActivity.getWindow().getDecorView());
        assertTrue(text(R.id.close_value).length() > 0 && inWindow(shown().getView().findViewById(R.id.close_value)));
        assertEquals(1, ((TextView) shown().getView().findViewById(R.id.low_value)).getLineCount());
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 500, y, 0));
    }

    /** The bar position at a pixel of the chart's content area for a visible range. */
    private static double barAt(LayerChartView chart, double[] range, float x) {
        LayerLayoutCalculator.LayoutModel content = chart.getChartLayoutModel().getChartContentModel();
        return range[0] + (x - content.getLeft()) * (range[1] - range[0]) / (content.getRight() - content.getLeft());
    }

    @Test
    public void rotationSwitchesThePortraitAndLandscapeLayouts() throws Exception {
        ChartDataModel portrait = openChart(MainScreen.start(), "00700", null);
        assertTrue(!shown().isLandscape && shown().getView().findViewById(R.id.date_text) != null);
        // the device turned to landscape: what ChartActivity.OrientationListener requests, then the new configuration,
        // which ChartActivity handles itself (android:configChanges)
        controller.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertTrue(shown().isLandscape && shown().getView().findViewById(R.id.ohlc_view) != null);
        ChartDataModel landscape = new ViewModelProvider(shown()).get(ChartDataModel.class);
        assertTrue(landscape != portrait);
        MainScreen.waitFor(() -> loaded(landscape, null), 30000);
        assertEquals("00700", landscape.getChartData().getValue().getCode());

        // back in landscape returns to portrait (chart mode 1, the quote page's)
        shown().getView().findViewById(R.id.back_button).performClick();
        rotate(Configuration.ORIENTATION_PORTRAIT);
        assertTrue(!shown().isLandscape && shown().getView().findViewById(R.id.date_text) != null);
    }

    private static ActivityController<ChartActivity> controller;

    @After
    public void keepNoChartSettings() {
        AppHelper.getChartPrefs().edit().clear().commit(); // the app keeps its chart preferences in a static
    }

    private static ChartDataModel openChart(MainActivity main, String code, ChartInterval interval) throws Exception {
        AppHelper.openChart(main, code, "I5");
        controller = Robolectric.buildActivity(ChartActivity.class, MainScreen.waitForStart(ChartActivity.class, 10000)).setup();
        ChartDataModel model = new ViewModelProvider(shown()).get(ChartDataModel.class);
        MainScreen.waitFor(() -> loaded(model, interval), 30000);
        assertEquals(code, model.getChartData().getValue().getCode());
        return model;
    }

    private static boolean loaded(ChartDataModel model, ChartInterval interval) {
        ChartDataContainer bars = model.getChartData().getValue();
        return bars != null && (interval == null || bars.getInterval() == interval) && bars.getDefaultDataPair() != null;
    }

    private static FullChartFragment shown() {
        return (FullChartFragment) ((ChartActivity) AppHelper.currentActivity).getSupportFragmentManager().findFragmentById(R.id.chart_container);
    }

    private static String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    /** Clicks a bottom-bar value and an item of the popup it shows. */
    private static void pick(int value, int item) {
        shown().getView().findViewById(value).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        MainScreen.idle();
    }

    private static void rotate(int orientation) {
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = orientation;
        controller.get().onConfigurationChanged(config);
        MainScreen.idle();
    }

    private static View layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        MainScreen.idle();
        return root;
    }

    /** Whether a laid-out view is more than 0 px in each direction and inside a 1080x1920 window. */
    private static boolean inWindow(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= 1080 && at[1] + v.getHeight() <= 1920;
    }

    private static double[] range(LayerChartView chart) {
        return new double[]{chart.getXMapper().getValueRange().getMinValue(), chart.getXMapper().getValueRange().getMaxValue()};
    }

    private static void pinch(View chart, float y, float from1, float from2, float to1, float to2) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from1, y, 0));
        chart.dispatchTouchEvent(twoFingers(t, t + 1, MotionEvent.ACTION_POINTER_DOWN | second, p, from1, from2, y));
        for (int i = 1; i <= 5; i++)
            chart.dispatchTouchEvent(twoFingers(t, t + 1 + i, MotionEvent.ACTION_MOVE, p, from1 + (to1 - from1) * i / 5, from2 + (to2 - from2) * i / 5, y));
        chart.dispatchTouchEvent(twoFingers(t, t + 7, MotionEvent.ACTION_POINTER_UP | second, p, to1, to2, y));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 8, MotionEvent.ACTION_UP, to1, y, 0));
        MainScreen.idle();
    }

    private static MotionEvent twoFingers(long down, long t, int action, MotionEvent.PointerProperties[] p, float x1, float x2, float y) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
        a.x = x1;
        a.y = y;
        b.x = x2;
        b.y = y;
        return MotionEvent.obtain(down, t, action, 2, p, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
