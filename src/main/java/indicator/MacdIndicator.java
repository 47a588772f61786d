/*
 * Computes MACD from closes: a fast EMA over m bars and a slow EMA over n bars, their difference
 * DIFF, a signal line DEA that is an EMA of DIFF over k bars, and a histogram DIFF - DEA. The EMAs
 * come from ExponentialMovingAverage.computeEma, which fills the given output array; a false
 * return makes the whole result null. Each series is aligned to times.
 */
package indicator;

import androidx.annotation.Nullable;

import app.chart.indicator.MACDTiData;
import app.chart.ti.TiLine;
import app.indicator.ExponentialMovingAverage;
import app.indicator2.MacdState;
import chart.data.InternalChartData;
import calc.IndicatorBase;
import app.chart.line.MacdLineType;
import zentazo.MacdConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MacdIndicator extends IndicatorBase<MacdState, MacdConfig> {


    public MacdIndicator(InternalChartData chartData, MacdConfig options) {
        this.chartData = chartData;
        this.options = options;
    }

    @Nullable
    @Override
    public MACDTiData calculate() {
        if (options != null && chartData != null) {
            return computeMacd(
                    chartData.getTimes(),
                    chartData.getCloses(),
                    options.getState().getTimePeriod1(),
                    options.getState().getTimePeriod2(),
                    options.getState().getDiff());
        }
        return null;
    }

    @Nullable
    public static MACDTiData computeMacd(List<Long> times, List<Double> closes, int m, int n, int k) {
        int i = closes.size();
        if (i <= 0) {
            return null;
        }
        Double[] emac = new Double[i];
        // The closes are copied into an array because computeEma takes arrays as input and output.
        for (int j = 0; j < i; j++) {
            emac[j] = closes.get(j);
        }
        Double[] diff = new Double[i];
        Double[] dea = new Double[i];
        Double[] macd = new Double[i];
        Double[] emasm = new Double[i];
        Double[] emabg = new Double[i];
        if (!ExponentialMovingAverage.computeEma(emac, emasm, i, 0, m)) {
            return null;
        }
        if (!ExponentialMovingAverage.computeEma(emac, emabg, i, 0, n)) {
            return null;
        }
        int j2 = 1;
        // DIFF is filled from index 1, so diff[0] stays null, and the signal EMA below starts from
        // index 1.
        while (j2 < i) {
            diff[j2] = Double.valueOf(emasm[j2] - emabg[j2]);
            j2++;
        }
        int j3 = i - 1;
        // With a single close there is no index 1, so the signal EMA is skipped and every line
        // stays null.
        if (1 <= j3 && !ExponentialMovingAverage.computeEma(diff, dea, i, 1, k)) {
            return null;
        }
        // The histogram is filled from index 2, leaving indexes 0 and 1 null. Example: DIFF 0.8
        // and DEA 0.5 give 0.3.
        for (int j4 = 2; j4 <= j3; j4++) {
            macd[j4] = Double.valueOf(diff[j4] - dea[j4]);
        }
        ArrayList diffL = new ArrayList(Arrays.asList(diff));
        ArrayList deaL = new ArrayList(Arrays.asList(dea));
        ArrayList macdL = new ArrayList(Arrays.asList(macd));
        return new MACDTiData(
                new TiLine(MacdLineType.MacdLine.INSTANCE, alignListWithDefault(times, diffL)),
                new TiLine(MacdLineType.MacdSignalLine.INSTANCE, alignListWithDefault(times, deaL)),
                new TiLine(MacdLineType.MacdHistogramLine.INSTANCE, alignListWithDefault(times, macdL)));
    }
}
