/*
 * Computes the KDJ stochastic lines. For each window of rsvN bars, RSV places the window's last
 * close within its high-low range on a 0-100 scale. K smooths RSV with weight kN, D smooths K with
 * weight dN, and J = 3K - 2D. Results are written at the index of each window's last bar, so
 * earlier entries stay null. Each line is aligned to times.
 */
package indicator;

import androidx.annotation.Nullable;

import app.chart.indicator.KDJTiData;
import app.chart.ti.TiLine;
import app.indicator2.KdjState;
import chart.data.InternalChartData;
import calc.IndicatorBase;
import app.chart.line.StochasticLineType;
import zentazo.KdjConfig;

import java.util.ArrayList;
import java.util.List;

public class StochasticIndicator extends IndicatorBase<KdjState, KdjConfig> {
    public StochasticIndicator(InternalChartData chartData, KdjConfig options) {
        this.chartData = chartData;
        this.options = options;
    }

    @Override
    @Nullable
    public KDJTiData calculate() {
        if (options != null && chartData != null) {
            return computeStochastic(
                    chartData.getTimes(),
                    chartData.getCloses(),
                    chartData.getHighs(),
                    chartData.getLows(),
                    options.getState().getRsvDay(),
                    options.getState().getKDay(),
                    options.getState().getDDay()
                    );
        }
        return null;
    }

    @Nullable
    public static KDJTiData computeStochastic(List<Long> times,List<Double> closes, List<Double> highs, List<Double> lows, int rsvN, int kN, int dN) {
        int m = closes.size();
        if (m <= 0) {
            return null;
        }
        Double[] rsv = new Double[m];
        Double[] k = new Double[m];
        Double[] d = new Double[m];
        Double[] j = new Double[m];
        double maxx = 0.0d;
        double minn = 0.0d;
        // kk is the index of the current window's last bar, starting at rsvN - 1 and moving with
        // l.
        int kk = rsvN - 1;
        for (int l = 0; l <= m - rsvN; l++) {
            int i = 0;
            while (i < rsvN) {
                int idx = l + i;
                Double close = closes.get(idx);
                // Only the close is checked for null; highs and lows are unboxed directly.
                if (close == null) {
                    return null;
                } else if (i == 0) {
                    maxx = highs.get(idx);
                    minn = lows.get(idx);
                } else {
                    if (highs.get(idx) > maxx) {
                        maxx = highs.get(idx);
                    }
                    if (minn > lows.get(idx)) {
                        minn = lows.get(idx);
                    }
                }
                i++;
            }
            double kp = 0.0d;
            // A flat range or a close below the low leaves RSV at 0. Example: high 20, low 10 and
            // close 15 give 50.
            if (maxx != minn && !(closes.get((i + l) - 1) < minn)) {
                kp = ((closes.get((i + l) - 1) - minn) * 100.0d) / (maxx - minn);
            }
            if (kp > 100.0d) {
                kp = 100.0d;
            } else if (kp < 0.0d) {
                kp = 0.0d;
            }
            rsv[kk] = kp;
            // For the first window (kk = 0 when rsvN is 1) previous K and D default to 50.
            Double pk = kk == 0 || k[kk - 1] == null ? 50.0d : k[kk - 1];
            // Example: kN = 3, RSV 80 and previous K 50 give K = (80 + 100) / 3 = 60; with dN = 3
            // and previous D 50, D = 53.33 and J = 180 - 106.67 = 73.33.
            k[kk] = Double.valueOf((rsv[kk] + (pk * ((double) (kN - 1)))) / ((double) kN));
            Double pd = kk == 0 || d[kk - 1] == null ? 50.0d : d[kk - 1];
            d[kk] = Double.valueOf((k[kk] + (pd * ((double) (dN - 1)))) / ((double) dN));
            j[kk] = Double.valueOf((k[kk] * 3.0d) - (d[kk] * 2.0d));
            kk++;
        }
        ArrayList k_line = new ArrayList();
        ArrayList d_line = new ArrayList();
        ArrayList j_line = new ArrayList();
        // Nulls are kept so each list has one entry per bar, matching times.
        for (int k2 = 0; k2 < m; k2++) {
            k_line.add(k[k2]);
            d_line.add(d[k2]);
            j_line.add(j[k2]);
        }
        return new KDJTiData(
                new TiLine(StochasticLineType.StochasticKLine.INSTANCE, alignListWithDefault(times, k_line)),
                new TiLine(StochasticLineType.StochasticDLine.INSTANCE, alignListWithDefault(times, d_line)),
                new TiLine(StochasticLineType.StochasticJLine.INSTANCE, alignListWithDefault(times, j_line))
        );
    }
}
