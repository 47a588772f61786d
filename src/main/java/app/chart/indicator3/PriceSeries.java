/*
 * Holds market entries as parallel lists, where index i in names, opens, highs, lows, closes and
 * volumes belongs to the same entry. Indicators read the lists through the getters. The setters
 * keep the caller's list as given, so the caller's later changes show through. putValue,
 * removeEntry and size synchronize on the instance, and clone gives the copy its own lists.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import quote.data.QuoteSnapshot;

public class PriceSeries implements Cloneable {
	List<String> names;
	List<Double> opens;
	List<Double> highs;
	List<Double> lows;
	List<Double> closes;
	List<Long> volumes;

	String symbol;

	long timestamp;

	HashMap<IndicatorOutputs, List<Double>[]> indicatorCache = new HashMap<>(3);

	public QuoteSnapshot currentBar = new QuoteSnapshot();

	/**
	 * Returns a new ArrayList with the input's elements, or an empty one for null input. The copy
	 * helpers let a clone avoid sharing lists with its source.
	 */
	private List<Double> copyDoubles(List<Double> input) {
		List<Double> newList = new ArrayList<Double>();
		if (input != null)
			newList.addAll(input);
		return newList;
	}

	private List<Long> copyLongs(List<Long> input) {
		List<Long> newList = new ArrayList<Long>();
		if (input != null)
			newList.addAll(input);
		return newList;
	}

	private List<String> copyNames(List<String> input) {
		List<String> newList = new ArrayList<String>();
		if (input != null)
			newList.addAll(input);
		return newList;
	}

	/**
	 * Inserts when index equals the size or the name at index differs, shifting later names and
	 * closes up by one. Otherwise it overwrites the close in place. Only names and closes change.
	 * An index above the size throws IndexOutOfBoundsException from names.get.
	 */
	public synchronized void putValue(int index, String prodSymbol, double value) {
		if (names.size() == index || !names.get(index).equals(prodSymbol)) {
			names.add(index, prodSymbol);
			closes.add(index, value);
		} else {
			closes.set(index, value);
		}

	}

	@Override
	public PriceSeries clone() throws CloneNotSupportedException {
		// super.clone copies only field references, so each list is then replaced with a fresh
		// copy.
		PriceSeries sampleSeries = (PriceSeries) super.clone();

		sampleSeries.setNames(copyNames(sampleSeries.getNames()));
		sampleSeries.setOpens(copyDoubles(sampleSeries.getOpens()));
		sampleSeries.setHighs(copyDoubles(sampleSeries.getHighs()));
		sampleSeries.setLows(copyDoubles(sampleSeries.getLows()));
		sampleSeries.setCloses(copyDoubles(sampleSeries.getCloses()));
		sampleSeries.setVolumes(copyLongs(sampleSeries.getVolumes()));
		sampleSeries.indicatorCache.clear();
		sampleSeries.indicatorCache.putAll((HashMap) sampleSeries.indicatorCache.clone());

		return sampleSeries;
	}

	public List<Double> getCloses() {
		return closes;
	}

	public List<Double> getHighs() {
		return highs;
	}

	public List<Double> getLows() {
		return lows;
	}

	public String getSymbol() {
		return symbol;
	}

	public List<Double> getOpens() {
		return opens;
	}

	public List<String> getNames() {
		return names;
	}

	public List<Long> getVolumes() {
		return volumes;
	}

	/**
	 * Removes the index from all six lists when it is below the names size. Any exception thrown
	 * by a list, such as for a negative index, is caught and dropped.
	 */
	public synchronized void removeEntry(int index) {
		try {
			if (names != null) {
				if (names.size() > index) {
					names.remove(index);
					opens.remove(index);
					highs.remove(index);
					lows.remove(index);
					closes.remove(index);
					volumes.remove(index);
				}
			}

		} catch (Exception e) {

		}
	}

	public void setCloses(List<Double> closes) {
		this.closes = closes;
	}

	public void setHighs(List<Double> highs) {
		this.highs = highs;
	}

	public void setLows(List<Double> lows) {
		this.lows = lows;
	}

	public void setOpens(List<Double> opens) {
		this.opens = opens;
	}

	public void setNames(List<String> names) {
		this.names = names;
	}

	public void setVolumes(List<Long> volumes) {
		this.volumes = volumes;
	}

	/**
	 * Counts entries by the names list, giving 0 when names is unset.
	 */
	public synchronized int size() {
		if (names == null)
			return 0;
		return names.size();
	}
}
