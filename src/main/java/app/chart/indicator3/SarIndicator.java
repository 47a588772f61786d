/*
 * Parabolic SAR over highs and lows. It rebuilds the "Sar" group with a single output, then fills
 * one list using the rate and decay settings.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.List;
import settings.RatioSettings;

public class SarIndicator extends IndicatorBase {
	public RatioSettings params;
	private ArrayList[] buffers = new ArrayList[1];
	private String[] labels = { "Sar" };

	public SarIndicator(RatioSettings params) {
		this.params = params;
	}

	@Override
	public List[] values() {

		// Returns null, storing nothing, unless highs and lows both exist with equal lengths.
		if (params == null || series == null || series.getHighs() == null || series.getLows() == null
				|| series.getHighs().size() != series.getLows().size())
			return null;

		params.removeGroup("Sar");

		params.addOutput("Sar", "SAR:", "Sar");

		double rate = params.getRate();
		double decay = params.getDecay();
		List<Double> highs = series.getHighs();
		List<Double> lows = series.getLows();

		ArrayList<Double> sarBuffer = new ArrayList<Double>();

		// The count of highs is passed as the number of bars to process.
		TechnicalIndicators.parabolicSar(rate, decay, highs, lows, sarBuffer, highs.size());

		buffers[0] = sarBuffer;

		return buffers;
	}

	@Override
	public IndicatorOutputs getOutputs() {
		return params;
	}

	@Override
	public String[] getLabels() {
		// Non-empty labels from params replace the defaults and stay in the field for later calls.
		String[] filterArray = params.getLabels();
		if (filterArray != null && filterArray.length > 0) {
			labels = filterArray;
		}

		return labels;
	}

}
