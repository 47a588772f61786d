/*
 * Builds a LayerChartView with a style in which only the first SMA colour is magenta and
 * everything else is grey. It feeds 30 daily bars through ChartDataAdapter and checks both the
 * computed SMA lines and the pixels drawn. The view needs its layout manager, adapter and TI
 * options, and must be measured and laid out before data arrives and drawing happens. The adapter
 * gets the same SMAConfig instance that later serves as the key for reading the computed lines.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import app.chart.indicator.SMATiData;
import app.chart.style.ChartStyle;
import app.indicator2.SmaState;
import chart.adapter.ChartDataAdapter;
import chart.adapter.ChartLayoutManager;
import chart.data.ChartDataContainer;
import chart.data.InternalChartData;
import chart.model.ChartInterval;
import chart.model.TimeZoneType;
import chart.style.BollingerBandsStyle;
import chart.style.EmaStyle;
import chart.style.MainChartTiStyle;
import chart.style.SarStyle;
import chart.style.SmaStyle;
import chart.style.WmaStyle;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import zentazo.SMAConfig;

/**
 * The main chart computes an active overlay from its bars when data arrives (ChartDataAdapter ->
 * ChartLayerData -> the calculators) and its painter draws the lines in the style's colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerChartViewTest {
	/**
	 * Magenta is used because the pixel scan below counts only colours near it, which tells the
	 * 10-SMA line apart from the grey rest.
	 */
	private static final int SMA10 = Color.rgb(255, 0, 255);

	@Test
	public void activeSmaIsComputedFromTheBarsAndDrawn() {
		LayerChartView view = new LayerChartView(RuntimeEnvironment.getApplication(), null);
		ChartDataAdapter adapter = new ChartDataAdapter();
		int grey = Color.GRAY;
		ChartStyle style = new ChartStyle.Builder("test", null).setMainChartTiStyle(new MainChartTiStyle(
				new SmaStyle(SMA10, grey, grey, grey), new WmaStyle(grey, grey, grey, grey),
				new EmaStyle(grey, grey, grey, grey), new BollingerBandsStyle(grey, grey), new SarStyle(grey))).build();
		view.setChartLayoutManager(new ChartLayoutManager(style));
		view.setChartDataAdapter(adapter);
		SMAConfig sma = new SMAConfig(SmaState.Factory.create(true)); // 10, 20, 50, 100
		List<SMAConfig> options = Collections.singletonList(sma);
		view.setTiOptions(options);
		// The exact 800 by 600 size matches the bitmap drawn into below, so every pixel of the
		// view is scanned.
		view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 800, 600);

		// 30 daily bars closing at 1, 2, ... 30
		InternalChartData bars = new InternalChartData();
		// Bars are one day apart in milliseconds, counted from a fixed start.
		long day = 86_400_000L, start = 1_767_225_600_000L;
		for (int i = 0; i < 30; i++) {
			long t = start + i * day;
			// Closes run from 1 to 30, so any 10-bar average is its middle value; for example,
			// bars 21 to 30 average 25.5.
			bars.putValues(t, t, i + 1, i + 1.5, i + 0.5, i + 1, 1000);
		}
		ChartDataContainer container = new ChartDataContainer("00700", ChartInterval.DAY, TimeZoneType.HONG_KONG);
		container.addData("default", bars);
		// This is the same SMAConfig instance passed to the view, so the computed data is keyed
		// the way getTiData(sma) looks it up.
		adapter.setTiOptions(Collections.singletonList(sma), false);
		adapter.setData(container, true, true);

		// The lines are read from the default data pair's display data, which setData has just
		// filled.
		SMATiData ti = (SMATiData) container.getDefaultDataPair().getDisplayData().getTiData(sma);
		List<Double> sma10 = ti.getLine1().getValues();
		assertEquals(30, sma10.size());
		// Index 8 is the ninth bar, one short of a full 10-bar window.
		assertTrue(Double.isNaN(sma10.get(8)));          // fewer than 10 bars so far
		assertEquals(5.5, sma10.get(9), 1e-9);           // (1 + ... + 10) / 10
		assertEquals(25.5, sma10.get(29), 1e-9);         // (21 + ... + 30) / 10
		assertEquals(20.5, ti.getLine2().getValues().get(29), 1e-9);
		assertTrue(Double.isNaN(ti.getLine3().getValues().get(29))); // 50 bars needed

		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int label = 0, line = 0; // antialiased, so near the colour
		for (int x = 0; x < 800; x++)
			for (int y = 0; y < 600; y++) {
				int p = bitmap.getPixel(x, y);
				// A pixel counts as near magenta when red and blue are above 200 and green is
				// below 120.
				if (Color.red(p) > 200 && Color.green(p) < 120 && Color.blue(p) > 200) {
					// Hits in the top 25 rows count as the label row, and all others count as the
					// line.
					if (y < 25) label++; else line++;
				}
			}
		assertTrue("label row \"10-SMA: 25.500\" drawn: " + label, label > 20);
		// The thresholds only require a visible trace, not exact pixel counts, because
		// antialiasing varies.
		assertTrue("10-day SMA line drawn: " + line, line > 200);
	}
}
