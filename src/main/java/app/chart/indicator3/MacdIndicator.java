/*
 * Computes MACD from the closes and publishes the line, the signal and the histogram with their
 * legend entries. Every values() call clears the "Macd" group and re-adds entries from the current
 * alpha, beta and gamma before it fills the shared buffers.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.List;
import settings.TripleIntSettings;

/**
 * Publishes the MACD line, its signal line and the histogram of the closes; alpha is the fast
 * period, beta the slow one and gamma the signal period.
 */
public class MacdIndicator extends IndicatorBase {
	public TripleIntSettings params;
	private ArrayList[] buffers = new ArrayList[3];
	private String[] labels = { "Macd", "Signal", "Hist" };

	public MacdIndicator(TripleIntSettings params) {
		this.params = params;
	}

	@Override
	public List[] values() {
		// Without settings, a series or its closes there is nothing to compute, and null is
		// returned rather than the buffers.
		if (params == null || series == null || series.getCloses() == null)
			return null;
		params.removeGroup("Macd");

		// With alpha 12, beta 26 and gamma 9, the legend reads "MACD(12,26)", "Signal(9)" and
		// "Hist".
		params.addOutput("Macd", "MACD(" + params.getAlpha() + "," + params.getBeta() + ")", "Macd");
		params.addOutput("Macd", "Signal(" + params.getGamma() + ")", "Signal");
		params.addOutput("Macd", "Hist", "Hist");

		ArrayList<Double> macd = new ArrayList<Double>();
		ArrayList<Double> signal = new ArrayList<Double>();
		ArrayList<Double> histogram = new ArrayList<Double>();
		ArrayList<Double> intersection = new ArrayList<Double>();

		// On failure the buffers keep what the previous call left in them.
		if (TechnicalIndicators.macd(series.getCloses(), macd, signal, histogram, intersection, params.getAlpha(),
				params.getBeta(), params.getGamma())) {
			buffers[0] = macd;
			buffers[1] = signal;
			buffers[2] = histogram;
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
		// Non-empty labels from the settings replace the defaults and stay in the field
		// afterwards.
		if (filterArray != null && filterArray.length > 0) {
			labels = filterArray;
		}

		return labels;
	}
}
