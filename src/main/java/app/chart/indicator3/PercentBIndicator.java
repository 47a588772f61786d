/*
 * Percent B indicator. It computes Bollinger bands of highs, lows and closes from the size and
 * width weight, and keeps only the %B list as its single output in the "PB" group.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.List;
import settings.SizeWeightConfig;

public class PercentBIndicator extends IndicatorBase {

	public SizeWeightConfig params;
	private ArrayList[] buffers = new ArrayList[1];

	private String[] labels = { "%B" };

	public PercentBIndicator(SizeWeightConfig params) {
		this.params = params;
	}

	@Override
	public List[] values() {

		// Returns null, so nothing is stored, unless highs and lows are set and have equal length.
		if (params == null || series == null || series.getHighs() == null || series.getLows() == null
				|| series.getHighs().size() != series.getLows().size())
			return null;

		params.removeGroup("PB");

		params.addOutput("PB", "%B:", "%B");

		int size = params.getSize();
		double weight = params.getWeight();
		List<Double> bsHighs = series.getHighs();
		List<Double> bsLows = series.getLows();
		List<Double> bsCloses = series.getCloses();

		List<Double> centralLine = new ArrayList<Double>();
		List<Double> upperBand = new ArrayList<Double>();
		List<Double> lowerBand = new ArrayList<Double>();
		ArrayList<Double> percentB = new ArrayList<Double>();
		List<Double> bandwidth = new ArrayList<Double>();

		// The call fills all five lists, but the central line, the two bands and the bandwidth are
		// discarded.
		TechnicalIndicators.bollingerBands(bsHighs, bsLows, bsCloses, size, weight, centralLine, upperBand, percentB,
				bandwidth, lowerBand);

		// The same array is returned on every call, with its only slot replaced.
		buffers[0] = percentB;
		return buffers;
	}

	@Override
	public IndicatorOutputs getOutputs() {
		return params;
	}

	@Override
	public String[] getLabels() {
		// Non-empty labels from params replace the defaults and are kept in the field, so later
		// calls return them even if params then give none.
		String[] filterArray = params.getLabels();
		if (filterArray != null && filterArray.length > 0) {
			labels = filterArray;
		}

		return labels;
	}
}
