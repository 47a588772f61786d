/*
 * Computes the directional movement lines of the loaded series and publishes them with their
 * legend entries. Each values() call first rebuilds the "Dmi" output group from the current period
 * and flag. It then refills the shared buffers from TechnicalIndicators.averageDirectionalIndex.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.List;
import settings.SizeFlagSettings;

/**
 * Publishes +DI, -DI and ADX over the period, and ADXR as well when the flag is set.
 */
public class DmiIndicator extends IndicatorBase {
	public SizeFlagSettings params;
	private ArrayList[] buffers = new ArrayList[4];
	private String[] labels = { "PlusDi", "MinusDi", "Adx", "Adxr" };

	public DmiIndicator(SizeFlagSettings params) {
		this.params = params;
	}

	@Override
	public List[] values() {
		if (params == null || series == null || series.getCloses() == null)
			return null;
		// Clearing the group first keeps repeated calls from stacking duplicate entries. With a
		// period of 14, the entries read "+DI(14)" and "-DI(14)".
		params.removeGroup("Dmi");

		int period = params.getSize();

		params.addOutput("Dmi", "+DI(" + period + ")", "PlusDi");
		params.addOutput("Dmi", "-DI(" + period + ")", "MinusDi");
		params.addOutput("Dmi", "ADX", "Adx");
		if (params.getEnabled())
			params.addOutput("Dmi", "ADXR", "Adxr");

		ArrayList<Double> plusDi = new ArrayList<Double>();
		ArrayList<Double> minusDi = new ArrayList<Double>();
		ArrayList<Double> adx = new ArrayList<Double>();
		ArrayList<Double> adxr = new ArrayList<Double>();

		if (TechnicalIndicators.averageDirectionalIndex(series.getCloses(), series.getHighs(), series.getLows(),
				plusDi, minusDi, adx, adxr, period)) {
			// Only a successful calculation replaces the buffers; otherwise the arrays from the
			// previous call are returned again.
			buffers[0] = plusDi;
			buffers[1] = minusDi;
			buffers[2] = adx;
			// Without the flag no ADXR is published.
			buffers[3] = params.getEnabled() ? adxr : null;
		}
		return buffers;
	}

	@Override
	public IndicatorOutputs getOutputs() {
		return params;
	}

	@Override
	public String[] getLabels() {
		// A non-empty label list from the settings replaces the defaults for good, since it is
		// stored in the field. A later empty list does not bring them back.
		String[] filterArray = params.getLabels();
		if (filterArray != null && filterArray.length > 0) {
			labels = filterArray;
		}

		return labels;
	}
}
