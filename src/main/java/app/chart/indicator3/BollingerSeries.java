/*
 * Computes lower, middle and upper Bollinger bands from a series' highs, lows and closes, using
 * the size and weight from its settings object. That object also receives the three "BB" outputs
 * and supplies the labels, and values() rebuilds the output group and recalculates on each call.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.List;

import settings.SizeWeightSettings;

public class BollingerSeries extends IndicatorBase
{
	public SizeWeightSettings source;
	private ArrayList[] series2 = new ArrayList[3];
	private String[] titles = new String[] { "Lower", "Middle", "Upper" };
	
	public BollingerSeries(SizeWeightSettings source) {
		this.source = source;
	}

	@Override
	public List[] values() {
		// Returns null when the settings or price data are missing or when highs and lows differ
		// in length.
		if (source != null && series != null && series.getHighs() != null && series.getLows() != null && series.getHighs().size() == series.getLows().size()) {
			source.removeGroup("BB");
			source.addOutput("BB", "Upper BB:", "Upper");
			source.addOutput("BB", "Middle BB:", "Middle");
			source.addOutput("BB", "Lower BB:", "Lower");
			
			int size = source.getSize();
			double weight = source.getWeight();
			
			List<Double> highs = series.getHighs();
			List<Double> lows = series.getLows();
			List<Double> closes = series.getCloses();
					
			ArrayList<Double> lower = new ArrayList<>();
			ArrayList<Double> upper = new ArrayList<>();
			ArrayList<Double> middle = new ArrayList<>();
			// Only the lower, upper and middle lists are kept; the two fresh lists fill slots this
			// indicator does not show, the second of which BandWidthSeries keeps as its width
			// line.
			TechnicalIndicators.bollingerBands(highs, lows, closes, size, weight, lower, upper, new ArrayList<>(), new ArrayList<>(), middle);
			// The slots run lower, middle, upper to match the default titles, while the outputs
			// above are registered upper first.
			series2[0] = lower;
			series2[1] = middle;
			series2[2] = upper;			
			return series2;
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
		if (names != null && names.length > 0)
			titles = names;
		return titles;
	}
}
