/*
 * Computes the EMA envelope of the closes and publishes it with one legend entry. Each values()
 * call clears and rebuilds the "Env" group. It then refills the shared three-slot buffer array
 * when TechnicalIndicators.emaEnvelope succeeds.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.List;
import settings.SizeWeightHolder;

/**
 * Publishes the EMA envelope of the closes: the upper band, the EMA itself and the lower band,
 * the bands lying weight percent away from the EMA.
 */
public class EnvelopeIndicator extends IndicatorBase {
	public SizeWeightHolder params;
	private ArrayList[] buffers = new ArrayList[3];
	private String[] labels = { "EnvHigh", "EnvMid", "EnvLow" };

	public EnvelopeIndicator(SizeWeightHolder params) {
		this.params = params;
	}

	@Override
	public List[] values() {
		if (params == null || series == null || series.getCloses() == null)
			return null;
		params.removeGroup("Env");

		// One entry, under the upper band's key, names the whole envelope with both parameters; a
		// size of 20 gives a name starting "ENV(20,".
		params.addOutput("Env", "ENV(" + params.getSize() + "," + params.getWeight() + ")", "EnvHigh");

		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> mid = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();

		if (TechnicalIndicators.emaEnvelope(series.getCloses(), high, mid, low, params.getSize(), params.getWeight())) {
			buffers[0] = high;
			buffers[1] = mid;
			buffers[2] = low;
		}
		return buffers;
	}

	@Override
	public IndicatorOutputs getOutputs() {
		return params;
	}

	@Override
	public String[] getLabels() {
		// Labels from the settings, when non-empty, overwrite the defaults in the field and are
		// kept for later calls.
		String[] filterArray = params.getLabels();
		if (filterArray != null && filterArray.length > 0) {
			labels = filterArray;
		}

		return labels;
	}
}
