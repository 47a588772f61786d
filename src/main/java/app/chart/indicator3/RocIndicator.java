/*
 * Rate-of-change indicator. It registers one output in the "Roc" group and returns the change
 * series and its average, both computed from the closes.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.List;
import settings.CountSetting;

public class RocIndicator extends IndicatorBase {
	public CountSetting params;
	private ArrayList[] buffers = new ArrayList[2];
	private String[] labels = { "Roc", "RAvg" };

	public RocIndicator(CountSetting params) {
		this.params = params;
	}

	@Override
	public List[] values() {

		if (params == null || series == null || series.getCloses() == null)
			return null;
		// Clearing the group first keeps repeated calls from piling up outputs. With count 12, the
		// output is named "12 ROC".
		params.removeGroup("Roc");

		int period = params.getCount();

		params.addOutput("Roc", period + " ROC", "Roc");

		List<Double> closes = series.getCloses();
		ArrayList<Double> roc = new ArrayList<Double>();
		ArrayList<Double> rocSma = new ArrayList<Double>();

		TechnicalIndicators.percentChange(closes, roc, rocSma, period);

		buffers[0] = roc;
		buffers[1] = rocSma;
		return buffers;
	}

	@Override
	public IndicatorOutputs getOutputs() {
		return params;
	}

	@Override
	public String[] getLabels() {
		// Non-empty params labels win and are stored in the field, so they persist when params
		// later return none.
		String[] filterArray = params.getLabels();
		if (filterArray != null && filterArray.length > 0) {
			labels = filterArray;
		}

		return labels;
	}

}
