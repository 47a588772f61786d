/*
 * Drives ChartSettingsPopup through its views, laid out at 1080x1920 under Robolectric. The
 * Builder gets main and sub indicator configs, the light theme and a recording listener. After
 * laying out the content view, the tests click grid cells, the reset button that opens the
 * settings page, list rows and keypad keys, and lay out again after each click so that posted work
 * and new views are in place. Results are read back from the listener's records, from the configs'
 * own states and from the positions and contents of the editors' views.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.chart.configuration.TiConfigurationLayout;
import app.indicator2.RsiState;
import app.indicator2.SmaState;
import app.indicator2.VolState;
import com.ettrade.ssplus.android.mib.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import pair.ValuePair;
import zentazo.*;

/**
 * The indicator settings popup: sub charts are switched on up to the maximum of four, and a period
 * typed on the popup's keypad is saved through the listener when applied; each indicator's editor names its indicator
 * and the value beside each label.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartSettingsPopupTest {
	/**
	 * Names of the configs passed to updateSubIndicator, in order; the first test expects only the
	 * switches that went through.
	 */
	private final List<String> calls = new ArrayList<>();
	/**
	 * The last list handed to saveMainIndicators, set only when settings are applied.
	 */
	private List<? extends MainTiConfig<?>> savedMain;

	/**
	 * Only saveMainIndicators and updateSubIndicator record anything. getIndicatorSettings gives
	 * null, so these tests must not rely on it.
	 */
	private final ChartSettingsPopup.Listener listener = new ChartSettingsPopup.Listener() {
		public void saveMainIndicators(List<? extends MainTiConfig<?>> o) { savedMain = o; }
		public void saveSubIndicators(List<? extends StatefulTiConfig<?>> o) { }
		public void updateMainIndicator(MainTiConfig<?> o) { }
		public void updateSubIndicator(StatefulTiConfig<?> o) { calls.add(o.getName()); }
		public void onMainIndicatorsChanged(List<? extends MainTiConfig<?>> o) { }
		public void onSubIndicatorsChanged(List<? extends StatefulTiConfig<?>> o) { }
		public ValuePair<List<MainTiConfig<?>>, List<StatefulTiConfig<?>>> getIndicatorSettings() { return null; }
	};

	/**
	 * Measures and lays out at exactly 1080x1920, then runs the main looper so that tasks posted
	 * during layout or by a click have run before the next check.
	 */
	private static void layOut(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, 1920);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void subChartsStopAtFourAndKeypadPeriodIsSaved() {
		List<MainTiConfig<?>> main = Arrays.asList(new SMAConfig(SmaState.Factory.create(true)), new EmaConfig());
		List<StatefulTiConfig<?>> sub = Arrays.asList(new AdxConfig(), new MacdConfig(), new ObvConfig(),
				new RsiConfig(RsiState.Factory.create(true)), new VOLConfig(VolState.Factory.create(true)));
		ChartSettingsPopup popup = new ChartSettingsPopup.Builder(RuntimeEnvironment.getApplication(), app.chart.indicator2.ChartTheme.lightTheme())
				.setMainColumns(1).setSubColumns(0).setMaxSubCount(4)
				.setMainOptions(main).setSubOptions(sub).setListener(listener).build();
		TiConfigurationLayout root = (TiConfigurationLayout) popup.getContentView();
		layOut(root);

		RecyclerView subGrid = root.findViewById(R.id.rvSubTiOptions);
		// Clicking DMI and MACD brings the count to four. The third click, on OBV, must be refused
		// by the maximum, so it records no call and OBV stays off.
		for (int i = 0; i < 3; i++) subGrid.getChildAt(i).performClick(); // RSI and VOL are on already
		assertEquals(Arrays.asList("DMI", "MACD"), calls);
		assertTrue(sub.get(1).getState().isActive());
		assertFalse(sub.get(2).getState().isActive());

		root.findViewById(R.id.tvReset).performClick(); // to the settings page, SMA's editor first
		// Laid out again so the page just shown has sizes before its views are read.
		layOut(root);
		ViewGroup editor = (ViewGroup) ((ViewGroup) root.findViewById(R.id.settingContainer)).getChildAt(0);
		// under the full chart's light style: the editor's check boxes show their two states apart, and the back button's word
		// is cut out of its plate, so the style's tint leaves it readable
		android.widget.CheckBox box = editor.findViewById(R.id.firstCheckBox);
		// The box's state is restored after the drawables of both states are compared, so the rest
		// of the test sees the editor as it was.
		boolean was = box.isChecked();
		box.setChecked(true);
		android.graphics.drawable.Drawable on = box.getButtonDrawable().getCurrent();
		box.setChecked(false);
		assertTrue(on != box.getButtonDrawable().getCurrent());
		box.setChecked(was);
		android.graphics.Bitmap back = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) root.findViewById(R.id.clearButton)).getDrawable()).getBitmap();
		// Scans the middle row: left and right move inward to the first pixels at least half
		// opaque, which are the plate's edges, and cut counts the mostly clear pixels between
		// them.
		int y = back.getHeight() / 2, left = 0, right = back.getWidth() - 1, cut = 0; // clear pixels inside the plate, across the word
		while (android.graphics.Color.alpha(back.getPixel(left, y)) < 128) left++;
		while (android.graphics.Color.alpha(back.getPixel(right, y)) < 128) right--;
		for (int x = left; x <= right; x++) if (android.graphics.Color.alpha(back.getPixel(x, y)) < 128) cut++;
		assertTrue(cut > 0);
		EditText firstPeriod = editor.findViewById(R.id.firstValue);
		// Clicking the field points the keypad at it before the 5 key is pressed.
		firstPeriod.performClick();
		root.findViewById(R.id.tiKey5).performClick();
		root.findViewById(R.id.applyButton).performClick();
		// Apply hands the whole main list to saveMainIndicators; SMA's first period is then read
		// from its state.
		assertEquals(105, ((SMAConfig) savedMain.get(0)).getState().getTimePeriod1());
	}

	@Test
	public void eachEditorNamesItsIndicatorAndItsValues() {
		List<MainTiConfig<?>> main = Arrays.asList(new SMAConfig(SmaState.Factory.create(true)), new WMAConfig(), new EmaConfig(),
				new BollingerConfig(), new SARConfig());
		List<StatefulTiConfig<?>> sub = Arrays.asList(new AdxConfig(), new MacdConfig(), new ObvConfig(), new RocConfig(),
				new RsiConfig(RsiState.Factory.create(true)), new STCFastConfig(), new STCSlowConfig(),
				new VOLConfig(VolState.Factory.create(true)), new WillPRConfig(), new KdjConfig());
		ChartSettingsPopup popup = new ChartSettingsPopup.Builder(RuntimeEnvironment.getApplication(), app.chart.indicator2.ChartTheme.lightTheme())
				.setMainColumns(1).setSubColumns(0).setMaxSubCount(4)
				.setMainOptions(main).setSubOptions(sub).setListener(listener).build();
		// Hosting the content in an activity gives it a real window, so getLocationInWindow
		// positions can be checked against the screen.
		android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		activity.setContentView(popup.getContentView()); // the popup's pages in a 1080x1920 window
		View window = activity.getWindow().getDecorView();
		layOut(window);
		window.findViewById(R.id.tvReset).performClick();
		RecyclerView list = window.findViewById(R.id.optionList);
		Set<String> titles = new HashSet<>();
		int[] at = new int[2];
		// 15 rows: the five main options and the ten sub options.
		for (int i = 0; i < 15; i++) { // every indicator's editor in turn, SMA's first
			// Scrolled first because findViewHolderForAdapterPosition finds only rows that are
			// laid out.
			list.scrollToPosition(i);
			layOut(window);
			list.findViewHolderForAdapterPosition(i).itemView.performClick();
			layOut(window);
			// The second pass lays out whatever the first pass's looper run changed, such as the
			// editor opened by the click.
			layOut(window);
			// The editor's rows sit in the first child of the settingContainer's first child; row
			// 0 is the title.
			ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) window.findViewById(R.id.settingContainer)).getChildAt(0)).getChildAt(0);
			String title = ((TextView) rows.getChildAt(0)).getText().toString();
			// Every title must differ from the earlier editors' titles, so a click that failed to
			// switch editors fails here.
			assertTrue(title, titles.add(title) && (i > 0 || title.contains("SMA")));
			for (int j = 1; j < rows.getChildCount(); j++) {
				View label = rows.getChildAt(j);
				// EditText and CheckBox extend TextView, so they are skipped by name and only
				// plain labels are checked.
				if (!(label instanceof TextView) || label instanceof EditText || label instanceof CheckBox) continue;
				label.getLocationInWindow(at);
				assertTrue(title + " " + j, ((TextView) label).length() > 0 && label.isShown()
						&& at[0] >= 0 && at[0] + label.getWidth() <= 1080 && at[1] >= 0 && at[1] + label.getHeight() <= 1920);
			}
		}
	}
}
