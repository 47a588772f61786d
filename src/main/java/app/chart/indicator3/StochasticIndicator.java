/*
 * Stochastic oscillator over closes, highs and lows, with two modes picked by the third setting: 1
 * runs the fast form, and any other value runs the slow form. Both modes register three outputs in
 * the "Stc" group and return two lists labelled %K and %D.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.List;
import settings.FiveIntSettings;

public class StochasticIndicator extends IndicatorBase {
	public FiveIntSettings params;
	private ArrayList[] buffers = new ArrayList[2];
	private String[] labels = { "%K", "%D" };

	public StochasticIndicator(FiveIntSettings params) {
		this.params = params;
	}

	@Override
	public List[] values() {

		if (params == null || series == null || series.getHighs() == null || series.getLows() == null
				|| series.getCloses() == null)
			return null;

		params.removeGroup("Stc");

		List<Double> closes = series.getCloses();
		List<Double> highs = series.getHighs();
		List<Double> lows = series.getLows();

		ArrayList<Double> kBuffer = new ArrayList<Double>();
		ArrayList<Double> dBuffer = new ArrayList<Double>();
		ArrayList<Double> signalBuffer = new ArrayList<Double>();

		// Fast mode passes second, then first, as the periods. With fourth set to 14, the first
		// output is named "14%K".
		if (params.getThird() == 1) {
			params.addOutput("Stc", params.getFourth() + "%K", "%K");
			params.addOutput("Stc", params.getFifth() + "%D", "%D");
			// The third output in each mode has an empty label.
			params.addOutput("Stc", "STC", "");

			if (TechnicalIndicators.stochastic(closes, highs, lows, kBuffer, dBuffer, params.getSecond(),
					params.getFirst())) {
				buffers[0] = kBuffer;
				buffers[1] = dBuffer;
			}
		} else {
			// Slow mode uses fourth and fifth as its periods and returns the d and signal lists.
			// The k list is filled but not returned.
			params.addOutput("Stc", params.getFourth() + "%SK", "%K");
			params.addOutput("Stc", params.getFifth() + "%SD", "%D");
			params.addOutput("Stc", "STC(Slow)", "");

			if (TechnicalIndicators.stochasticEma(closes, highs, lows, kBuffer, dBuffer, signalBuffer,
					params.getFourth(), params.getFifth())) {
				buffers[0] = dBuffer;
				buffers[1] = signalBuffer;
			}
		}

		return buffers;
	}

	@Override
	public IndicatorOutputs getOutputs() {
		return params;
	}

	@Override
	public String[] getLabels() {
		// Non-empty labels from params override the defaults and are kept for later calls.
		String[] filterArray = params.getLabels();
		if (filterArray != null && filterArray.length > 0) {
			labels = filterArray;
		}
		return labels;
	}

}
