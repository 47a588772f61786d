/*
 * Checks under Robolectric that TiConfigStore writes indicator parameters and the sub-chart
 * selection to preferences and reads them back, and that it folds the old chart keys in on its
 * first load. Each test builds stores with DefaultsFactory.create, loads a list, changes the state
 * objects in place, then saves. It then reloads through a fresh store, so each assertion checks
 * what reached storage and not the first store's list.
 */
package app.chart.indicator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import app.indicator2.RsiState;
import app.indicator2.SmaState;
import com.talrotia.library.android.util.AppHelper;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import zentazo.MainTiConfig;
import zentazo.StatefulTiConfig;

/**
 * The indicator choice of the full-screen chart is kept as JSON in SharedPreferences "TI_OPTION";
 * the parameters of the old chart ("Chart TI-Chart1 Ti-" keys) are moved there once.
 */
@RunWith(RobolectricTestRunner.class)
public class TiConfigStoreTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Set before any store is built; the migration test also reads the old chart preferences
		// through AppHelper.getChartPrefs.
		AppHelper.appContext = context;
	}

	@Test
	public void savedParametersAndSelectionAreRestored() {
		TiConfigStore store = TiConfigStore.DefaultsFactory.create();
		// The default sub list holds RSI at index 4 and MACD at index 1, and both tests reach them
		// by position.
		List<StatefulTiConfig<?>> subs = store.loadSubOptions(context);
		((RsiState) subs.get(4).getState()).setTimePeriod(21);
		// saveSubOptions stores the parameters of the whole list, and each saveSubOption call then
		// adds that indicator to the selection order.
		store.saveSubOptions(context, subs);
		store.saveSubOption(context, subs.get(4)); // RSI is active by default: selected
		subs.get(1).getState().setActive(true);
		store.saveSubOption(context, subs.get(1)); // MACD switched on: selected after RSI

		String json = context.getSharedPreferences("TI_OPTION", Context.MODE_PRIVATE).getString("SUB_TI_OPTION", "");
		assertTrue(json, json.contains("\"key\":\"RSI\""));

		TiConfigStore restored = TiConfigStore.DefaultsFactory.create();
		List<StatefulTiConfig<?>> back = restored.loadSubOptions(context);
		assertEquals("RSI", back.get(4).getName());
		assertEquals(21, ((RsiState) back.get(4).getState()).getTimePeriod());
		assertEquals(Arrays.asList("RSI", "MACD"), restored.getSubOrderNames(context));

		// switching MACD off takes it out of the selection again
		subs.get(1).getState().setActive(false);
		store.saveSubOption(context, subs.get(1));
		// restored was created before this save, yet it sees MACD gone, so getSubOrderNames reads
		// the stored order on every call.
		assertEquals(Arrays.asList("RSI"), restored.getSubOrderNames(context));
	}

	@Test
	public void oldChartKeysAreMigratedOnce() {
		// commit writes synchronously, so the store created below already sees these keys.
		SharedPreferences old = AppHelper.getChartPrefs();
		old.edit().putInt("Chart TI-Chart1 Ti-MA_ma1", 7).putInt("Chart TI-Chart1 Ti-RSI_interval", 9)
				.putString("whichChartUpTiSelect", "ema").putString("whichChartDownTiSelectOld", "rsi,macd").commit();

		TiConfigStore store = TiConfigStore.DefaultsFactory.create();
		List<MainTiConfig<?>> mains = store.loadMainOptions(context);
		// 7 from Ti-MA_ma1 becomes the first SMA period, 9 from Ti-RSI_interval becomes the RSI
		// period, and "rsi,macd" becomes the order RSI then MACD.
		assertEquals(7, ((SmaState) mains.get(0).getState()).getTimePeriod1());
		assertFalse(mains.get(0).getState().isActive());
		assertTrue(mains.get(1).getState().isActive()); // EMA was the old main choice
		List<StatefulTiConfig<?>> subs = store.loadSubOptions(context);
		assertEquals(9, ((RsiState) subs.get(4).getState()).getTimePeriod());
		assertEquals(Arrays.asList("RSI", "MACD"), store.getSubOrderNames(context));

		// the old keys are gone, so a later change is not overwritten by a second migration
		assertTrue(old.getAll().isEmpty());
		((RsiState) subs.get(4).getState()).setTimePeriod(30);
		// Reloading through a new store gives 30 and not the old 9, which shows the removed keys
		// are not migrated again.
		store.saveSubOptions(context, subs);
		assertEquals(30, ((RsiState) TiConfigStore.DefaultsFactory.create().loadSubOptions(context).get(4).getState())
				.getTimePeriod());
	}
}
