/*
 * Computes the DMI lines (+DI, -DI, ADX and, on request, ADXR) from highs, lows and closes over
 * period n. calculate reads the data from chartData and the period and ADXR flag from the options
 * state, then calls the static computeAdx. computeAdx builds true range and directional movement
 * per bar, sums each over a plain n-bar window, and derives DI and DX from those sums. ADX is the
 * n-bar mean of DX, and ADXR averages two ADX values. Entries stay null until enough bars exist,
 * and each series is aligned to times via alignListWithDefault.
 */
package indicator;

import androidx.annotation.Nullable;

import app.chart.indicator.DMITiData;
import app.chart.ti.TiLine;
import app.indicator2.DmiState;
import chart.data.InternalChartData;
import calc.IndicatorBase;
import app.chart.line.AdxLineType;
import zentazo.AdxConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdxIndicator extends IndicatorBase<DmiState, AdxConfig> {

    public AdxIndicator(InternalChartData chartData, AdxConfig options) {
        this.chartData = chartData;
        this.options = options;
    }


    @Nullable
    @Override
    public DMITiData calculate() {
        if (options != null && chartData != null) {
            return computeAdx(
                    chartData.getTimes(),
                    chartData.getCloses(),
                    chartData.getHighs(),
                    chartData.getLows(),
                    options.getState().getTimePeriod(),
                    options.getState().getShowAdxr());
        }
        return null;
    }

    @Nullable
    public static DMITiData computeAdx(List<Long> times, List<Double> closes, List<Double> highs, List<Double> lows, int n, boolean showAdxr) {
        int m = closes.size();
        // With fewer than n closes no window fits, so null is returned.
        if (m <= 0 || m < n) {
            return null;
        }
        Double[] pdi = new Double[m];
        Double[] mdi = new Double[m];
        Double[] adx = new Double[m];
        Double[] adxr = new Double[m];
        Double[] tr = new Double[m];
        Double[] dmp = new Double[m];
        Double[] dmm = new Double[m];
        Double[] ntr = new Double[m];
        Double[] ndmp = new Double[m];
        Double[] ndmm = new Double[m];
        Double[] ndiff = new Double[m];
        Double[] nsum = new Double[m];
        Double[] dx = new Double[m];
        for (int i = 0; i < m; i++) {
            ntr[i] = null;
            ndmp[i] = null;
            ndmm[i] = null;
            ndiff[i] = null;
            nsum[i] = null;
            dx[i] = null;
        }
        // Index 0 has no previous bar, so tr, dmp and dmm stay null there. Example: high 12, low
        // 10, previous close 13 gives candidates 2, -1 and 3, so the true range is 3.
        for (int i2 = 1; i2 < m; i2++) {
            tr[i2] = maxOfThree(
                    highs.get(i2) - lows.get(i2),
                    highs.get(i2) - closes.get(i2 - 1),
                    closes.get(i2 - 1) - lows.get(i2));
            dmp[i2] = Math.max(highs.get(i2) - highs.get(i2 - 1), 0.00d);
            dmm[i2] = Math.max(lows.get(i2 - 1) - lows.get(i2), 0.00d);
        }
        // Starting at n, the window i3-n+1..i3 never reaches index 0, where the raw values are
        // null; each sum is a plain total of the last n values, not a smoothed average.
        for (int i3 = n; i3 < m; i3++) {
            ntr[i3] = tr[i3];
            ndmp[i3] = dmp[i3];
            ndmm[i3] = dmm[i3];
            for (int j = 1; j < n; j++) {
                ntr[i3] = ntr[i3] + tr[i3 - j];
                ndmp[i3] = ndmp[i3] + dmp[i3 - j];
                ndmm[i3] = ndmm[i3] + dmm[i3 - j];
            }
            // When the true range sum is zero, the previous DI values are carried forward; if
            // there are none yet, this bar stays null.
            if (ntr[i3] == null || ntr[i3] == 0.0d) {
                if (pdi[i3 - 1] != null && mdi[i3 - 1] != null) {
                    pdi[i3] = pdi[i3 - 1];
                    mdi[i3] = mdi[i3 - 1];
                }
            } else {
                // Example: a +DM sum of 3 over a true range sum of 12 gives +DI = 25.
                pdi[i3] = ((ndmp[i3] / ntr[i3]) * 100.0d) / 1.0d;
                mdi[i3] = ((ndmm[i3] / ntr[i3]) * 100.0d) / 1.0d;
            }
            if (!(pdi[i3] == null || mdi[i3] == null)) {
                ndiff[i3] = Math.abs(pdi[i3] - mdi[i3]);
                nsum[i3] = pdi[i3] + mdi[i3];
                if (nsum[i3] == null || nsum[i3] == 0.0d) {
                    if (dx[i3 - 1] != null) {
                        dx[i3] = dx[i3 - 1];
                    }
                } else {
                    // Example: +DI 30 and -DI 10 give DX = 20 / 40 * 100 = 50.
                    dx[i3] = ((ndiff[i3] / nsum[i3]) * 100.0d) / 1.0d;
                }
            }
        }
        // Find the first bar with a DX value; ADX averaging starts from there.
        int startIdx = -1;
        int _tmpStartInd1 = 0;
        while (true) {
            if (_tmpStartInd1 >= m) {
                break;
            } else if (dx[_tmpStartInd1] != null) {
                startIdx = _tmpStartInd1;
                break;
            } else {
                _tmpStartInd1++;
            }
        }
        if (startIdx != -1) {
            // ADX starts once n DX values exist and is their mean. Example: n = 3 with DX values
            // 40, 50 and 60 gives ADX 50.
            for (int i5 = startIdx + n - 1; i5 < m; i5++) {
                adx[i5] = dx[i5];
                for (int j2 = 1; j2 < n; j2++) {
                    adx[i5] = adx[i5] + dx[i5 - j2];
                }
                adx[i5] = (adx[i5] / ((double) n)) / 1.0d;
            }
        }
        int startIdx2 = -1;
        int _tmpStartInd2 = 0;
        while (true) {
            if (_tmpStartInd2 >= m) {
                break;
            } else if (adx[_tmpStartInd2] != null) {
                startIdx2 = _tmpStartInd2;
                break;
            } else {
                _tmpStartInd2++;
            }
        }
        if (startIdx2 != -1) {
            for (int i7 = (startIdx2 + n) - 1; i7 < m; i7++) {
                // ADXR averages the current ADX with the ADX n-1 bars earlier; starting at
                // startIdx2+n-1 makes the earliest one referenced the first ADX.
                adxr[i7] = (adx[i7] + adx[(i7 - n) + 1]) / 2.0d;
            }
        }
        ArrayList pdi_line = new ArrayList(Arrays.asList(pdi).subList(0, m));
        ArrayList mdi_line = new ArrayList(Arrays.asList(mdi).subList(0, m));
        ArrayList adx_line = new ArrayList(Arrays.asList(adx).subList(0, m));
        // The ADXR line is null when showAdxr is false, although its values are still computed.
        return new DMITiData(
                new TiLine(AdxLineType.PlusDiLine.INSTANCE, alignListWithDefault(times, pdi_line)),
                new TiLine(AdxLineType.MinusDiLine.INSTANCE, alignListWithDefault(times, mdi_line)),
                new TiLine(AdxLineType.AdxLine.INSTANCE, alignListWithDefault(times, adx_line)),
                showAdxr
                        ? new TiLine(AdxLineType.AdxrLine.INSTANCE,
                        alignListWithDefault(times, new ArrayList(Arrays.asList(adxr).subList(0, m))))
                        : null
        );
    }

    /**
     * Ties resolve to the earlier argument; the value returned is the same either way.
     */
    private static double maxOfThree(double a, double b, double c) {
        if (a >= b && a >= c) {
            return a;
        }
        if (b >= c && b >= a) {
            return b;
        }
        return c;
    }


}
