/*
 * Relative strength indicator over the closes. It rebuilds the "Rsi" output group from the period
 * and average length, then returns the two lists filled by relativeStrengthIndex under the labels
 * Rsi and RSma.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.List;
import settings.ThreeValueSettings;

public class RsiIndicator extends IndicatorBase {
	public ThreeValueSettings params;
	private ArrayList[] buffers = new ArrayList[2];
	private String[] labels = { "Rsi", "RSma" };

	public RsiIndicator(ThreeValueSettings params) {
		this.params = params;
	}

	@Override
	public List[] values() {
		// Returns null, so calculate stores nothing, unless params, series and closes are set and
		// opens has at least one element.
		if (params == null || series == null || series.getCloses() == null || series.getOpens() == null
				|| series.getOpens().size() < 1)
			return null;

		int rsiCount = params.getWidth();
		boolean rsiFlag = params.getEnabled();
		int rsiSma = params.getDepth();

		params.removeGroup("Rsi");

		params.addOutput("Rsi", params.getWidth() + " RSI", "Rsi");
		// With width 14 and depth 9, the outputs are named "14 RSI" and "9-SMA".
		params.addOutput("Rsi", rsiSma + "-SMA", "RSma");

		List<Double> closes = series.getCloses();
		ArrayList<Double> gains = new ArrayList<Double>();
		ArrayList<Double> losses = new ArrayList<Double>();

		// On a false result, the buffer array still holds the previous call's lists, or nulls on
		// the first call.
		if (TechnicalIndicators.relativeStrengthIndex(closes, gains, losses, rsiFlag, rsiCount, rsiSma)) {

			buffers[0] = gains;
			buffers[1] = losses;
		}

		return buffers;
	}

	@Override
	public IndicatorOutputs getOutputs() {
		return params;
	}

	@Override
	public String[] getLabels() {
		// Labels from params, when non-empty, replace and keep overriding the defaults.
		String[] filterArray = params.getLabels();
		if (filterArray != null && filterArray.length > 0) {
			labels = filterArray;
		}
		return labels;
	}

}
