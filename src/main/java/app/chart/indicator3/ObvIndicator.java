/*
 * Computes on-balance volume from the closes, highs, lows and volumes and publishes it as one
 * line. Each values() call rebuilds the "Obv" legend entry and passes the settings flag straight
 * to TechnicalIndicators.onBalanceVolume. After a failed calculation, the previous buffer is
 * returned unchanged.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.List;
import settings.FlagSetting;

/**
 * Publishes the on-balance volume; the flag picks the typical price instead of the close for the
 * direction of each bar.
 */
public class ObvIndicator extends IndicatorBase {
	public FlagSetting params;
	private ArrayList[] buffers = new ArrayList[1];
	private String[] labels = { "Obv" };

	public ObvIndicator(FlagSetting params) {
		this.params = params;
	}

	@Override
	public List[] values() {
		if (params == null || series == null || series.getCloses() == null)
			return null;
		params.removeGroup("Obv");

		params.addOutput("Obv", "OBV", "Obv");

		ArrayList<Double> obv = new ArrayList<Double>();
		if (TechnicalIndicators.onBalanceVolume(series.getCloses(), series.getHighs(), series.getLows(),
				series.getVolumes(), obv, params.getEnabled())) {
			buffers[0] = obv;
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
		// A non-empty label list from the settings replaces the default and is kept.
		if (filterArray != null && filterArray.length > 0) {
			labels = filterArray;
		}

		return labels;
	}
}
