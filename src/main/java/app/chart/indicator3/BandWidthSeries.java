/*
 * Computes a single band-width line from a price series by reusing the Bollinger band calculation.
 * It registers that line as the "BW" output on the settings object it holds, whose size and weight
 * drive the calculation, so values() must run with a loaded series before the outputs reflect it.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.List;

import settings.SizeWeightValues;

public class BandWidthSeries extends IndicatorBase
{
	public SizeWeightValues source;
	private ArrayList[] series3 = new ArrayList[1];
	private String[] titles = new String[] { "BW" };
	
	public BandWidthSeries(SizeWeightValues source) {
		this.source = source;
	}

	@Override
	public List[] values() {
		// Returns null when the settings or price data are missing or when highs and lows differ
		// in length; closes are not checked here.
		if (source != null && series != null && series.getHighs() != null && series.getLows() != null && series.getHighs().size() == series.getLows().size()) {
			source.removeGroup("BW");
			source.addOutput("BW", "Band Width:", "BW");			
			int size = source.getSize();
			double weight = source.getWeight();
			
			List<Double> highs = series.getHighs();
			List<Double> lows = series.getLows();
			List<Double> closes = series.getCloses();
					
			ArrayList<Double> lower = new ArrayList<>();
			ArrayList<Double> upper = new ArrayList<>();
			ArrayList<Double> middle = new ArrayList<>();			
			ArrayList<Double> bw = new ArrayList<>();
			
			TechnicalIndicators.bollingerBands(highs, lows, closes, size, weight, lower, upper, new ArrayList<>(), bw, middle);
			// The same one-slot array is returned on every call, so a caller holding an earlier
			// result sees its contents replaced.
			series3[0] = bw;
			return series3;
		}
		return null;
	}

	@Override
	public IndicatorOutputs getOutputs() {
		return source;
	}

	@Override
	public String[] getLabels() {
		String[] names = source.getLabels();
		// Non-empty labels from the settings replace the default title and stay as the new default
		// even if a later call returns none.
		if (names != null && names.length > 0)
			titles = names;
		return titles;
	}
}
