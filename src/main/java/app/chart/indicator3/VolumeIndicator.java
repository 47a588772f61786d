/*
 * Volume indicator. It reads the long volumes, registers the raw volume output and its average in
 * the "Vol" group, and returns the two lists produced by smoothLongSeries.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.List;
import settings.ThreeValueSettingsB;

public class VolumeIndicator extends IndicatorBase {
	public ThreeValueSettingsB params;
	private ArrayList[] buffers = new ArrayList[2];
	private String[] labels = { "Vol", "VAvg" };

	public VolumeIndicator(ThreeValueSettingsB params) {
		this.params = params;
	}

	@Override
	public List[] values() {
		if (params == null || series == null || series.getVolumes() == null)
			return null;

		params.removeGroup("Vol");
		int volumePeriod = params.getWidth();
		boolean volumeFlag = params.getEnabled();
		int volumeAverage = params.getDepth();

		params.addOutput("Vol", "Vol:", "Vol");
		// With depth 20, the average output is named "20-SMA".
		params.addOutput("Vol", volumeAverage + "-SMA", "VAvg");

		List<Long> volumes = series.getVolumes();
		ArrayList<Double> vBuffer = new ArrayList<Double>();
		ArrayList<Double> vaBuffer = new ArrayList<Double>();

		boolean success = TechnicalIndicators.smoothLongSeries(volumes, vBuffer, vaBuffer, volumeFlag, volumePeriod,
				volumeAverage);
		// The first list is stored even when the call fails. The average is stored only on
		// success; otherwise the previous call's average stays.
		buffers[0] = vBuffer;
		if (success) {
			buffers[1] = vaBuffer;
		}

		return buffers;
	}

	@Override
	public IndicatorOutputs getOutputs() {
		return params;
	}

	@Override
	public String[] getLabels() {
		// Non-empty labels from params replace the defaults and persist in the field.
		String[] filterArray = params.getLabels();
		if (filterArray != null && filterArray.length > 0) {
			labels = filterArray;
		}
		return labels;
	}

}
