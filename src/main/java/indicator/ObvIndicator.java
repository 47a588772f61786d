/*
 * Computes on-balance volume, a running total that adds a bar's volume when price rose against the
 * previous bar, subtracts it when price fell, and keeps the total when price is unchanged. Price
 * is the close, or with the weighted option H + L + 2C scaled by 10000. calculate returns null
 * when there are no opens, then passes the chart series to the static computeObv.
 */
package indicator;

import androidx.annotation.Nullable;

import app.chart.indicator.OBVTiData;
import app.chart.ti.TiLine;
import app.indicator2.ObvState;
import chart.data.InternalChartData;
import calc.IndicatorBase;
import app.chart.line.ObvLineType;
import zentazo.ObvConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ObvIndicator extends IndicatorBase<ObvState, ObvConfig> {

    public ObvIndicator(InternalChartData chartData, ObvConfig options) {
        this.chartData = chartData;
        this.options = options;
    }

    @Nullable
    @Override
    public OBVTiData calculate() {
        if (options != null && chartData != null) {
            if (chartData.getOpens().size() < 1) {
                return null;
            }
            return computeObv(
                    chartData.getTimes(),
                    chartData.getCloses(),
                    chartData.getHighs(),
                    chartData.getLows(),
                    chartData.getVolumes(),
                    options.getState().getUseWeightedClosingPrice());
        }
        return null;
    }

    @Nullable
    public static OBVTiData computeObv(List<Long> times, List<Double> closes, List<Double> highs, List<Double> lows, List<Long> volumes, boolean isWcp) {
        double previousPrice;
        double currentPrice;
        // Only the shortest of the four series is used, and at least two bars are needed for one
        // price change.
        int m = Math.min(Math.min(Math.min(closes.size(), highs.size()), lows.size()), volumes.size());
        if (m <= 1) {
            return null;
        }
        Double[] obv = new Double[m];
        obv[0] = 0.0d;
        // l always equals i, so obv[l - 1] is the previous bar's total.
        int l = 1;
        for (int i = 1; i <= m - 1; i++) {
            // A null in the current or previous bar aborts the whole line, not just that bar.
            if (closes.get(i) == null || highs.get(i) == null || lows.get(i) == null || volumes.get(i) == null || closes.get(i - 1) == null || highs.get(i - 1) == null || lows.get(i - 1) == null || volumes.get(i - 1) == null) {
                return null;
            }
            double vol = (double) volumes.get(i).longValue();
            if (isWcp) {
                // Example: high 11, low 9, close 10 gives 110000 + 90000 + 200000 = 400000; the
                // scaling does not change the sign of the difference.
                previousPrice = (highs.get(i - 1) * 10000.0d) + (lows.get(i - 1) * 10000.0d) + (closes.get(i - 1) * 10000.0d * 2.0d);
            } else {
                previousPrice = closes.get(i - 1);
            }
            if (isWcp) {
                currentPrice = (highs.get(i) * 10000.0d) + (lows.get(i) * 10000.0d) + (closes.get(i) * 10000.0d * 2.0d);
            } else {
                currentPrice = closes.get(i);
            }
            double diff = currentPrice - previousPrice;
            if (diff > 0.0d) {
                // Example: a previous total of 1000 and volume 200 on a rise give 1200.
                obv[l] = obv[l - 1] + vol;
            } else if (diff < 0.0d) {
                obv[l] = obv[l - 1] - vol;
            } else {
                obv[l] = obv[l - 1];
            }
            l++;
        }

        // The zero seed only starts the running total; clearing it leaves the first bar with no
        // value.
        obv[0] = null;
        ArrayList obvL = new ArrayList(Arrays.asList(obv));
        return new OBVTiData(new TiLine(ObvLineType.ObvLine.INSTANCE, alignListWithDefault(times, obvL)));
    }
}
