/*
 * Base for indicators that turn a PriceSeries into named output lists packed into a PriceCache.
 * Each subclass supplies values(), getLabels() and getOutputs(). calculate() hands each value list
 * and its label to putOutput(), which pairs the values with entry names. setSeries() must be
 * called before calculate(), because calculate() reads the series names directly.
 */
package app.chart.indicator3;

import quote.series.SeriesEntry;
import java.util.List;
import quote.data.ExchangeMap;
import quote.data.PriceCache;

public abstract class IndicatorBase {

	public PriceSeries series = null;
	private boolean visible = true;

	public abstract List[] values();

	public abstract IndicatorOutputs getOutputs();

	public abstract String[] getLabels();

	public void setSeries(PriceSeries series) {
		this.series = series;
	}

	/**
	 * Stores one output under name. The exchange map links each entry name to its value, or is
	 * stored as null when nothing pairs up. The raw list goes into the price history only when it
	 * is non-null. With 3 values and 5 names, values 2, 1, 0 go to names 4, 3, 2, and names 0 and
	 * 1 get no entry.
	 */
	private static void putOutput(List<Double> values, List<String> names, PriceCache priceCache, String name,
			boolean visible) {
		ExchangeMap exchangeMap = new ExchangeMap();
		int maxValueIdx = -1;
		maxValueIdx = (names == null) ? -1 : names.size() - 1;

		// Values and names are paired up from the end of both lists.
		if (values != null && maxValueIdx >= 0) {
			int valuesIdx = values.size() - 1;
			int namesIdx = names.size() - 1;
			while (valuesIdx >= 0 && namesIdx >= 0) {
				SeriesEntry tsEntry = new SeriesEntry();
				tsEntry.setValue(values.get(valuesIdx));
				exchangeMap.getProducts().put(names.get(namesIdx), tsEntry);
				valuesIdx--;
				namesIdx--;
			}
		}

		if (exchangeMap.getProducts().size() >= 1)
			priceCache.getExchanges().put(name, exchangeMap);
		else
			priceCache.getExchanges().put(name, null);

		if (values != null)
			priceCache.getPriceHistory().put(name, values);
	}

	public PriceCache calculate() {
		List[] values = this.values();
		IndicatorOutputs outputs = this.getOutputs();
		String[] labels = this.getLabels();

		PriceCache priceCache = new PriceCache();
		List<String> valueNames = series.getNames();

		int noOfValues = values != null ? values.length : 0;
		// The count is the shorter of values and labels, and either being null gives 0. For
		// example, 2 lists with 3 labels stores 2 outputs.
		noOfValues = labels != null ? (noOfValues > labels.length ? labels.length : noOfValues) : 0;

		for (int i = 0; i < noOfValues; i++) {
			putOutput(values[i], valueNames, priceCache, labels[i], visible);
		}

		return priceCache;
	}

}
