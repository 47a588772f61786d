/*
 * Builds the volume indicator's data from a chart's times and volumes. calculate reads the chart
 * data and VOLConfig state given to the constructor and passes them to the static computeVolume,
 * which can also be called directly. computeVolume turns the volumes into doubles and wraps them
 * as the volume line. When the SMA is shown, it also fills a same-length array through
 * SimpleMovingAverage.computeSma and wraps that as the SMA line. Both lines are aligned against
 * the same times list.
 */
package indicator;

import androidx.annotation.Nullable;

import app.chart.indicator.VOLTiData;
import app.chart.ti.TiLine;
import app.indicator.SimpleMovingAverage;
import app.indicator2.VolState;
import chart.data.InternalChartData;
import calc.IndicatorBase;
import app.chart.line.SeriesLineType;
import zentazo.VOLConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Volume indicator: the raw volume line plus an optional simple moving average of it.
 */
public class VolumeCalculator extends IndicatorBase<VolState, VOLConfig> {

    /**
     * Stores both inputs in the base-class fields that calculate reads; if either is null,
     * calculate returns null.
     */
    public VolumeCalculator(InternalChartData internalChartData, VOLConfig tiConfig) {
        chartData = internalChartData;
        options = tiConfig;
    }

    @Nullable
    @Override
    public VOLTiData calculate() {
        if (options == null || chartData == null) {
            return null;
        }
        // getTimePeriod is read but computeVolume never uses timePeriod; only timePeriodSma affects
        // the output.
        return computeVolume(chartData.getTimes(), chartData.getVolumes(), options.getState().getShowSma(), options.getState().getTimePeriod(), options.getState().getTimePeriodSma());
    }

    /**
     * Returns null for an empty volume list; for volumes [100, 200] the volume line gets [100.0,
     * 200.0].
     */
    @Nullable
    public static VOLTiData computeVolume(List<Long> times, List<Long> volumes, boolean isShow, int timePeriod, int timePeriodSma) {
        int numSamples = volumes.size();
        if (numSamples <= 0) {
            return null;
        }
        List<Double> volListDouble = new ArrayList<>();
        for (int i = 0; i < numSamples; i++) {
            // Converts each Long through its string form; a null volume would throw here.
            volListDouble.add(i, Double.parseDouble(volumes.get(i).toString()));
        }
        TiLine VolumeLine;
        TiLine SmaLine = null;

        VolumeLine = new TiLine(SeriesLineType.VolLine.INSTANCE, alignListWithDefault(times, volListDouble));

        if (isShow) {
            // computeSma works on arrays, so the doubles are copied into one; smaList starts all
            // null, and any slot computeSma leaves unwritten stays null in the SMA line.
            Double[] smaList = new Double[numSamples];
            Double[] volListArray = new Double[numSamples];
            for (int i = 0; i < numSamples; i++) {
                volListArray[i] = volListDouble.get(i);
            }
            int startIndex = -1;
            for (int i = 0; i < numSamples; i++) {
                // Every entry was just filled from a non-null Long, so startIndex is always 0 when
                // there is any data.
                if (volListArray[i] != null) {
                    startIndex = i;
                    break;
                }
            }
            if(startIndex != -1) {
                // The return value of computeSma is ignored, so the SMA line is still built even
                // if that call reports failure.
                SimpleMovingAverage.computeSma(volListArray, smaList, numSamples, startIndex, timePeriodSma);
            }
            ArrayList<Double> smaAL = new ArrayList<>(Arrays.asList(smaList));
            SmaLine = new TiLine(SeriesLineType.SmaLine.INSTANCE, alignListWithDefault(times, smaAL));
        }

        // SmaLine is null when isShow is false.
        return new VOLTiData(VolumeLine, SmaLine);
    }
}
