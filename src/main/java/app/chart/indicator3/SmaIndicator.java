/*
 * Up to five moving averages of the closes in one indicator. It names five outputs from the five
 * lengths and the average type, then asks movingAverageSet to fill five lists, one per length,
 * each with its own flag.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.List;
import settings.MultiParamSettings;

public class SmaIndicator extends IndicatorBase {

	public MultiParamSettings params;
	/**
	 * One slot per average. The array lives across calls, so the slots hold the last successful
	 * results.
	 */
	private List<Double>[] buffers = new ArrayList[5];
	private String[] labels = { "Sma1", "Sma2", "Sma3", "Sma4", "Sma5" };

	public SmaIndicator(MultiParamSettings params) {
		this.params = params;
	}

	@Override
	public List[] values() {
		if (params == null || series == null || series.getCloses() == null)
			return null;

		List<Double> bsCloses = series.getCloses();

		// Removing the group before adding keeps outputs from piling up. An average type other
		// than 0, 1 or 2 leaves the group with no outputs.
		params.removeGroup("Sma");

		// The average type selects the label suffix: 0 simple, 1 exponential, 2 weighted.
		if (params.getValueF() == 0) {
			// With valueA set to 20, the first output is named "20-SMA" and labelled Sma1.
			params.addOutput("Sma", params.getValueA() + "-SMA", "Sma1");
			params.addOutput("Sma", params.getValueB() + "-SMA", "Sma2");
			params.addOutput("Sma", params.getValueC() + "-SMA", "Sma3");
			params.addOutput("Sma", params.getValueD() + "-SMA", "Sma4");
			params.addOutput("Sma", params.getValueE() + "-SMA", "Sma5");
		} else if (params.getValueF() == 1) {
			params.addOutput("Sma", params.getValueA() + "-EMA", "Sma1");
			params.addOutput("Sma", params.getValueB() + "-EMA", "Sma2");
			params.addOutput("Sma", params.getValueC() + "-EMA", "Sma3");
			params.addOutput("Sma", params.getValueD() + "-EMA", "Sma4");
			params.addOutput("Sma", params.getValueE() + "-EMA", "Sma5");
		} else if (params.getValueF() == 2) {
			params.addOutput("Sma", params.getValueA() + "-WMA", "Sma1");
			params.addOutput("Sma", params.getValueB() + "-WMA", "Sma2");
			params.addOutput("Sma", params.getValueC() + "-WMA", "Sma3");
			params.addOutput("Sma", params.getValueD() + "-WMA", "Sma4");
			params.addOutput("Sma", params.getValueE() + "-WMA", "Sma5");
		}

		List<Double> smaBufferA = new ArrayList<Double>();
		List<Double> smaBufferB = new ArrayList<Double>();
		List<Double> smaBufferC = new ArrayList<Double>();
		List<Double> smaBufferD = new ArrayList<Double>();
		List<Double> smaBufferE = new ArrayList<Double>();

		// All five lists are passed at once. On a false result none is stored, and the previous
		// call's lists stay in the array.
		if (TechnicalIndicators.movingAverageSet(bsCloses, smaBufferA, smaBufferB, smaBufferC, smaBufferD, smaBufferE,
				params.getValueA(), params.getValueB(), params.getValueC(), params.getValueD(), params.getValueE(),
				params.getValueF(), params.getFlagA(), params.getFlagB(), params.getFlagC(), params.getFlagD(),
				params.getFlagE())) {

			buffers[0] = smaBufferA;
			buffers[1] = smaBufferB;
			buffers[2] = smaBufferC;
			buffers[3] = smaBufferD;
			buffers[4] = smaBufferE;
		}

		return buffers;
	}

	@Override
	public IndicatorOutputs getOutputs() {
		return params;
	}

	@Override
	public String[] getLabels() {
		// Non-empty labels from params override the five defaults and are remembered.
		String[] filterArray = params.getLabels();
		if (filterArray != null && filterArray.length > 0) {
			labels = filterArray;
		}

		return labels;
	}
}
