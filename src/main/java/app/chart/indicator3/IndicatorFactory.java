/*
 * Builds indicators from settings and recomputes them against the current quote book. refresh()
 * turns the book into a PriceSeries. For each settings name it then takes a cached indicator or
 * creates one from the name's type prefix, gives it the series, runs calculate() and stores the
 * resulting PriceCache in the store's symbol caches under that name. Indicators live in a static
 * map for the life of the class, and refresh() is synchronized so only one recompute runs at a
 * time.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import quote.data.PriceCache;
import quote.data.QuoteBook;
import quote.data.QuoteSnapshot;
import quote.data.QuoteStore;
import settings.CountSetting;
import settings.FiveIntSettings;
import settings.FlagSetting;
import settings.GaugeValue;
import settings.MultiParamSettings;
import settings.RatioSettings;
import settings.SizeFlagSettings;
import settings.SizeWeightConfig;
import settings.SizeWeightHolder;
import settings.SizeWeightSettings;
import settings.SizeWeightValues;
import settings.ThreeValueSettings;
import settings.ThreeValueSettingsB;
import settings.TripleIntSettings;
import settings.WidthHeightFlagSettings;

public class IndicatorFactory {
	/**
	 * Pairs a created indicator with the settings name it was built from and its type number.
	 */
	private static class CachedIndicator {
		public int id;
		public String name;
		public IndicatorBase indicator;

		public CachedIndicator(int id, String name, IndicatorBase indicator) {
			this.id = id;
			this.name = name;
			this.indicator = indicator;
		}
	}

	/**
	 * Keyed by the full settings name, so "SMA_1" and "SMA_2" are separate instances, each with
	 * its own parameters.
	 */
	private static Map<String, CachedIndicator> cache = new ConcurrentHashMap<String, CachedIndicator>();

	private static long generation = 0;

	/**
	 * Reads positional parameters for the matched type and returns null for an unknown type. Too
	 * few parameters throw ArrayIndexOutOfBoundsException, and a null array throws
	 * NullPointerException; refresh catches both. For example, "rsi_fast" gives type "rsi", which
	 * matches RSI ignoring case, and reads a count, a flag and an average length.
	 */
	private static CachedIndicator createIndicator(String name, Object[] indicatorParams) {
		// The indicator type is the part of the name before the first underscore.
		String type = name.split("_")[0];
		int id = 0;
		IndicatorBase indicator = null;

		if (type.equalsIgnoreCase("MACD")) {
			int fast = toInt(indicatorParams[0]);
			int slow = toInt(indicatorParams[1]);
			int signal = toInt(indicatorParams[2]);

			TripleIntSettings macdParams = new TripleIntSettings(fast, slow, signal);
			indicator = new MacdIndicator(macdParams);
			id = 11;
		} else if (type.equalsIgnoreCase("SMA")) {
			// SMA reads five lengths, then the average type at position 5, then five flags at
			// positions 6 to 10.
			int countA = toInt(indicatorParams[0]);
			int countB = toInt(indicatorParams[1]);
			int countC = toInt(indicatorParams[2]);
			int countD = toInt(indicatorParams[3]);
			int countE = toInt(indicatorParams[4]);

			int smaFilterState = toInt(indicatorParams[5]);

			boolean flagA = toBoolean(indicatorParams[6]);
			boolean flagB = toBoolean(indicatorParams[7]);
			boolean flagC = toBoolean(indicatorParams[8]);
			boolean flagD = toBoolean(indicatorParams[9]);
			boolean flagE = toBoolean(indicatorParams[10]);

			MultiParamSettings smaParams = new MultiParamSettings(countA, countB, countC, countD, countE,
					smaFilterState, flagA, flagB, flagC, flagD, flagE);
			indicator = new SmaIndicator(smaParams);
			id = 2;
		} else if (type.equalsIgnoreCase("SAR")) {
			double rate = toDouble(indicatorParams[0]);
			double decay = toDouble(indicatorParams[1]);

			RatioSettings macdParams = new RatioSettings(rate, decay);
			indicator = new SarIndicator(macdParams);
			id = 1;
		} else if (type.equalsIgnoreCase("RSI")) {
			int count = toInt(indicatorParams[0]);
			boolean flag = toBoolean(indicatorParams[1]);
			int sma = toInt(indicatorParams[2]);

			ThreeValueSettings rsiParams = new ThreeValueSettings(count, flag, sma);
			indicator = new RsiIndicator(rsiParams);
			id = 3;
		} else if (type.equalsIgnoreCase("BB")) {
			int size = toInt(indicatorParams[0]);
			double weight = toDouble(indicatorParams[1]);

			SizeWeightSettings bbParams = new SizeWeightSettings(size, weight);
			indicator = new BollingerSeries(bbParams);
			id = 4;
		} else if (type.equalsIgnoreCase("VOL")) {
			int count = toInt(indicatorParams[0]);
			boolean flag = toBoolean(indicatorParams[1]);
			int sma = toInt(indicatorParams[2]);

			ThreeValueSettingsB volumeParams = new ThreeValueSettingsB(count, flag, sma);
			indicator = new VolumeIndicator(volumeParams);
			id = 5;
		} else if (type.equalsIgnoreCase("OBV")) {
			boolean flag = toBoolean(indicatorParams[0]);

			FlagSetting obvParam = new FlagSetting(flag);

			indicator = new ObvIndicator(obvParam);
			id = 6;
		} else if (type.equalsIgnoreCase("ROC")) {
			int count = toInt(indicatorParams[0]);

			CountSetting rocParam = new CountSetting(count);

			indicator = new RocIndicator(rocParam);
			id = 7;
		} else if (type.equalsIgnoreCase("MOM")) {
			int count = toInt(indicatorParams[0]);

			GaugeValue momParam = new GaugeValue(count);

			indicator = new MomentumIndicator(momParam);
			id = 8;
		} else if (type.equalsIgnoreCase("DMI")) {
			int count = toInt(indicatorParams[0]);
			boolean flag = toBoolean(indicatorParams[1]);

			SizeFlagSettings dmiParam = new SizeFlagSettings(count, flag);

			indicator = new DmiIndicator(dmiParam);
			id = 9;
		} else if (type.equalsIgnoreCase("STC")) {
			int first = toInt(indicatorParams[0]);
			int second = toInt(indicatorParams[1]);
			int third = toInt(indicatorParams[2]);
			int fourth = toInt(indicatorParams[3]);
			int fifth = toInt(indicatorParams[4]);

			FiveIntSettings stochastic = new FiveIntSettings(first, second, third, fourth, fifth);

			indicator = new StochasticIndicator(stochastic);
			id = 10;
		} else if (type.equalsIgnoreCase("ENV")) {
			int size = toInt(indicatorParams[0]);
			double weight = toDouble(indicatorParams[1]);

			SizeWeightHolder envelopeParams = new SizeWeightHolder(size, weight);

			indicator = new EnvelopeIndicator(envelopeParams);
			id = 12;
		} else if (type.equalsIgnoreCase("BW")) {
			int size = toInt(indicatorParams[0]);
			double weight = toDouble(indicatorParams[1]);

			SizeWeightValues bandwidthParams = new SizeWeightValues(size, weight);

			indicator = new BandWidthSeries(bandwidthParams);
			id = 13;
		} else if (type.equalsIgnoreCase("PB")) {
			int size = toInt(indicatorParams[0]);
			double weight = toDouble(indicatorParams[1]);

			SizeWeightConfig percentBParams = new SizeWeightConfig(size, weight);

			indicator = new PercentBIndicator(percentBParams);
			id = 14;
		} else if (type.equalsIgnoreCase("WILL")) {
			int count1 = toInt(indicatorParams[0]);
			int count2 = toInt(indicatorParams[1]);
			boolean flag = toBoolean(indicatorParams[2]);

			WidthHeightFlagSettings willParam = new WidthHeightFlagSettings(count1, count2, flag);

			indicator = new WilliamsSmaProvider(willParam);
			id = 14;
		}
		if (indicator != null) {
			return new CachedIndicator(id, name, indicator);
		}
		return null;
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case, so "yes", "1" and null all
	 * give false.
	 */
	private static boolean toBoolean(Object o) {
		if (o != null) {
			try {
				return Boolean.parseBoolean(o.toString());
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Null or unparseable text gives 0.
	 */
	private static double toDouble(Object o) {
		if (o != null) {
			try {
				return Double.parseDouble(o.toString());
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Integer.parseInt rejects decimals, so "12.5" becomes 0, as do null and non-numeric text. A
	 * Number argument is read through its toString.
	 */
	private static int toInt(Object o) {
		if (o != null) {
			try {
				return Integer.parseInt(o.toString());
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * When purge is true, every symbol cache is cleared first. Otherwise, caches for names no
	 * longer in the settings keep their last result.
	 */
	public synchronized static void refresh(boolean purge, QuoteStore quoteStore,
			Map<String, Object[]> indicatorSettings) {
		// Any exception escaping this block is caught at the end and dropped. The method then
		// returns normally, keeping the cache entries already written.
		try {
			QuoteBook book = quoteStore.getBook();
			PriceSeries series = new PriceSeries();

			List<String> names = new ArrayList<>();
			List<Double> opens = new ArrayList<>();
			List<Double> highs = new ArrayList<>();
			List<Double> lows = new ArrayList<>();
			List<Double> closes = new ArrayList<>();
			List<Long> volumes = new ArrayList<>();

			series.setHighs(highs);
			series.setLows(lows);
			series.setOpens(opens);
			series.setCloses(closes);
			series.setVolumes(volumes);
			series.setNames(names);

			// Quotes with any zero field are left out of the series.
			for (String id : book.getEntries().keySet()) {
				// A book entry of another type throws ClassCastException here, which ends the
				// whole refresh through the outer catch.
				QuoteSnapshot product = (QuoteSnapshot) book.getEntries().get(id);
				if (product.getBid() == 0 || product.getAsk() == 0 || product.getLast() == 0
						|| product.getChange() == 0 || product.getVolume() == 0) {
					continue;
				}

				// Each kept quote adds one element at the same index to all six lists: id to
				// names, bid to highs, ask to lows, last to opens, change to closes and volume to
				// volumes.
				names.add(id);
				highs.add(product.getBid());
				lows.add(product.getAsk());
				opens.add(product.getLast());
				closes.add(product.getChange());
				volumes.add(product.getVolume());
			}

			Map<String, PriceCache> values = quoteStore.getSymbolCaches();
			if (purge) {
				values.clear();
			}

			for (String indicatorName : indicatorSettings.keySet()) {
				// Instances are reused by name. While an entry stays in the cache, its settings
				// are not read again.
				CachedIndicator tsIndicator = cache.get(indicatorName);
				if (tsIndicator == null) {
					try {
						tsIndicator = IndicatorFactory.createIndicator(indicatorName,
								indicatorSettings.get(indicatorName));
					} catch (RuntimeException e) {
						// A settings entry that cannot be read is skipped so the others still run.
						e.printStackTrace();
					}
					if (tsIndicator != null) {
						cache.put(indicatorName, tsIndicator);

					}
				}
				if (tsIndicator != null) {
					IndicatorBase indicator = tsIndicator.indicator;
					// Each refresh builds a new series object, so the cached indicator must be
					// pointed at it before computing.
					indicator.setSeries(series);

					PriceCache series2 = indicator.calculate();
					series2.setDirty(true);
					values.put(indicatorName, series2);
				}
			}

		} catch (Exception e) {

		}

	}
}
