/*
 * Computes RSI over m bars and, when isMa is set, a signal line that is an n-bar simple moving
 * average of the RSI built with SimpleMovingAverage.computeSma. The first value averages the gains
 * and losses of the first m-change window that contains a loss. Later values smooth each average
 * as (previous * (m - 1) + current change) / m. Entries before the first RSI value stay null, and
 * any null close makes the result null.
 */
package indicator;

import androidx.annotation.Nullable;

import app.chart.indicator.RSITiData;
import app.chart.ti.TiLine;
import app.indicator.SimpleMovingAverage;
import app.indicator2.RsiState;
import chart.data.InternalChartData;
import calc.IndicatorBase;
import app.chart.line.RsiLineType;
import zentazo.RsiConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RsiIndicator extends IndicatorBase<RsiState, RsiConfig> {

    public RsiIndicator(InternalChartData chartData, RsiConfig options) {
        this.chartData = chartData;
        this.options = options;
    }

    @Nullable
    @Override
    public RSITiData calculate() {
        if (options != null && chartData != null) {
            if (chartData.getOpens().size() < 1) {
                return null;
            }
            return computeRsi(
                    chartData.getTimes(),
                    chartData.getCloses(),
                    options.getState().getShowSma(),
                    options.getState().getTimePeriod(),
                    options.getState().getTimePeriodSma());
        }
        return null;
    }

    @Nullable
    public static RSITiData computeRsi(List<Long> times, List<Double> closes, boolean isMa, int m, int n) {
        int size = closes.size();
        // m price changes need m + 1 closes.
        if (size < m + 1) {
            return null;
        }
        Double[] rs = new Double[size];
        Double[] ma = new Double[size];
        int sizeM = size - m;
        double sp = 0.0d, sn = 0.0d;
        double lastClose = 0.0;
        int t = 0;
        // Slides the start forward until the window has some loss; each attempt sums afresh.
        for (; t < sizeM; t++) {
            sp = 0.0d; sn = 0.0d;
            if (closes.get(t) == null) {
                return null;
            }
            lastClose = closes.get(t);
            for (int i = 1; i <= m; i++) {
                if (closes.get(t + i) == null) {
                    return null;
                }
                double clo = closes.get(t + i);
                if (clo >= lastClose) {
                    sp = sp + (clo - lastClose);
                } else {
                    sn = sn + (lastClose - clo);
                }
                lastClose = clo;
            }
            if (sn != 0.0d) {
                break;
            }
        }
        // No window had a loss, as in a series that only rises, so no RSI is produced.
        if (t >= sizeM) {
            return null;
        } else {
            double sp2 = sp / ((double) m);
            double sn2 = sn / ((double) m);
            // Example: m = 14 with gains summing to 7 and losses to 3.5 gives averages 0.5 and
            // 0.25, ratio 2, and RSI 100 - 100 / 3 = 66.67.
            rs[t + m] = Double.valueOf(100.0d - (100.0d / ((sp2 / sn2) + 1.0d)));
            // lastClose holds closes[t + m] here, so the first change measured is against the last
            // bar of the starting window.
            for (int t2 = t + m + 1; t2 <= size - 1; t2++) {
                if (closes.get(t2) == null) {
                    return null;
                }
                double clo2 = closes.get(t2);
                // Example: m = 14, previous average gain 0.5 and a new gain of 1.2 give (0.5 * 13
                // + 1.2) / 14 = 0.55.
                double sp3 = sp2 * ((double) (m - 1));
                double sn3 = sn2 * ((double) (m - 1));
                if (clo2 >= lastClose) {
                    sp3 = sp3 + (clo2 - lastClose);
                } else {
                    sn3 = sn3 + (lastClose - clo2);
                }
                sp2 = sp3 / ((double) m);
                sn2 = sn3 / ((double) m);
                // When either average is zero, RSI is reported as 0, even when the window held
                // only gains.
                if (sp2 == 0.0d || sn2 == 0.0d) {
                    rs[t2] = Double.valueOf(0.0d);
                } else {
                    rs[t2] = Double.valueOf(100.0d - (100.0d / ((sp2 / sn2) + 1.0d)));
                }
                lastClose = clo2;
            }
            ArrayList rs2 = new ArrayList(Arrays.asList(rs).subList(0, size));
            TiLine rsiL = new TiLine(RsiLineType.RsiLine.INSTANCE, alignListWithDefault(times, rs2));
            TiLine rsiSignalL = null;
            if (isMa) {
                // Find the first RSI value, at index t + m, so the SMA starts there.
                int index = -1;
                int _tmpStartInd2 = 0;
                while (true) {
                    if (_tmpStartInd2 >= size) {
                        break;
                    } else if (rs[_tmpStartInd2] != null) {
                        index = _tmpStartInd2;
                        break;
                    } else {
                        _tmpStartInd2++;
                    }
                }
                if (index != -1) {
                    SimpleMovingAverage.computeSma(rs, ma, size, index, n);
                }
                // When isMa is false, the signal line stays null.
                ArrayList ma2 = new ArrayList(Arrays.asList(ma).subList(0, size));
                rsiSignalL = new TiLine(RsiLineType.RsiSignalLine.INSTANCE, alignListWithDefault(times, ma2));
            }
            return new RSITiData(rsiL, rsiSignalL);
        }
    }
}
