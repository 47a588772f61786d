/*
 * Computes the momentum of the closes and its base line, and publishes both. Each values() call
 * rebuilds the "Mom" legend group from the current period; a period of 10 reads "10 MOM". It then
 * refills the shared buffers from TechnicalIndicators.rateOfChange.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.List;
import settings.GaugeValue;

/**
 * Publishes the momentum of the closes (close / close n bars back * 100) and its base line of
 * 100.
 */
public class MomentumIndicator extends IndicatorBase {
	public GaugeValue params;
	private ArrayList[] buffers = new ArrayList[2];
	private String[] labels = { "Mom", "MBase" };

	public MomentumIndicator(GaugeValue params) {
		this.params = params;
	}

	@Override
	public List[] values() {
		if (params == null || series == null || series.getCloses() == null)
			return null;
		// Removing the group first stops entries from piling up across calls.
		params.removeGroup("Mom");

		int period = params.getValue();

		params.addOutput("Mom", period + " MOM", "Mom");

		ArrayList<Double> momentum = new ArrayList<Double>();
		ArrayList<Double> base = new ArrayList<Double>();

		// Too few closes for the period leave the buffers as they were.
		if (TechnicalIndicators.rateOfChange(series.getCloses(), momentum, base, period)) {
			buffers[0] = momentum;
			buffers[1] = base;
		}
		return buffers;
	}

	@Override
	public IndicatorOutputs getOutputs() {
		return params;
	}

	@Override
	public String[] getLabels() {
		String[] filterArray = params.getLabels();
		// Labels from the settings, when present, overwrite the default pair and are kept.
		if (filterArray != null && filterArray.length > 0) {
			labels = filterArray;
		}

		return labels;
	}
}
