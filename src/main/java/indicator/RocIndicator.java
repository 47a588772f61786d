/*
 * Computes rate of change: for each bar t from n on, closes[t] / closes[t - n] * 100 - 100, with
 * earlier entries left null and the series aligned to times. calculate reads the period from the
 * options state and calls the static computeRoc.
 */
package indicator;

import androidx.annotation.Nullable;

import app.chart.indicator.ROCTiData;
import app.chart.ti.TiLine;
import app.indicator2.RocState;
import chart.data.InternalChartData;
import calc.IndicatorBase;
import app.chart.line.RocLineType;
import zentazo.RocConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RocIndicator extends IndicatorBase<RocState, RocConfig> {

    public RocIndicator(InternalChartData chartData, RocConfig options) {
        this.chartData = chartData;
        this.options = options;
    }

    @Override
    public ROCTiData calculate() {
        if (options != null && chartData != null) {
            return computeRoc(
                    chartData.getTimes(),
                    chartData.getCloses(),
                    options.getState().getTimePeriod());
        }
        return null;
    }

    @Nullable
    public static ROCTiData computeRoc(List<Long> times, List<Double> closes, int n) {
        int m = closes.size();
        if (m <= 0) {
            return null;
        }
        // Requires more than n closes, so at least one bar has a close n bars before it.
        if (m <= n) {
            return null;
        }
        Double[] roc = new Double[m];
        int l = m - 1;
        // Walks backwards from the last bar; l moves in step with t, so each result lands at
        // roc[t], and any null close aborts the whole line.
        for (int t = m - 1; t > n - 1 && t > -1; t--) {
            Double cur = closes.get(t);
            Double prev = closes.get(t - n);
            if (cur == null || prev == null) {
                return null;
            }
            // Example: a close of 110 against 100 n bars earlier gives 10.
            roc[l] = Double.valueOf(((cur / prev) * 100.0d) - 100.0d);
            l--;
        }
        ArrayList rocL = new ArrayList(Arrays.asList(roc));
        return new ROCTiData(new TiLine(RocLineType.RocLine.INSTANCE, alignListWithDefault(times, rocL)));
    }
}
