/*
 * Computes a fast stochastic oscillator. %K places each close between the highest high and lowest
 * low of the last periodK bars on a 0 to 100 scale, and %D is an EMA of %K over periodD bars.
 * calculate reads the series and periods from the chart data and config, and computeStochastic is
 * also called directly by other calculators. Both lines are aligned to the times before they are
 * returned.
 */
package indicator;

import androidx.annotation.Nullable;

import app.chart.indicator.STCFastTiData;
import app.chart.ti.TiLine;
import app.indicator.ExponentialMovingAverage;
import app.indicator2.StcFastState;
import chart.data.InternalChartData;
import calc.IndicatorBase;
import app.chart.line.StochasticLineType2;
import zentazo.STCFastConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StochasticCalculator extends IndicatorBase<StcFastState, STCFastConfig> {

    public StochasticCalculator(InternalChartData internalChartData, STCFastConfig tiConfig) {
        chartData = internalChartData;
        options = tiConfig;
    }

    @Override
    public STCFastTiData calculate() {
        if (options == null || chartData == null) {
            return null;
        }
        return computeStochastic(chartData.getTimes(), chartData.getCloses(), chartData.getHighs(),
                chartData.getLows(), options.getState().getPeriodK(), options.getState().getPeriodD());
    }

    @Nullable
    public static STCFastTiData computeStochastic(List<Long> times, List<Double> closes,
                                                  List<Double> highs, List<Double> lows,
                                                  int rangeK, int rangeD) {

        int reslength = closes.size();
        if (reslength <= 0) {
            return null;
        }
        Double[] stoch = new Double[reslength];
        Double[] emaList = new Double[reslength];

        int index = 0;
        // Each window's value is stored at the window's last bar, so the first rangeK - 1 slots
        // stay null.
        int count = rangeK - 1;
        double hh = 0, ll = 0;
        // Window i covers bars i to i + rangeK - 1, and after the inner loop, i + index - 1 is its
        // last bar. A null close in any window aborts with null.
        for (int i = 0; i <= reslength - rangeK; i++) {
            for (index = 0; index < rangeK; index++) {
                if (closes.get(i + index) == null) return null;
                if (index == 0) {
                    hh = highs.get(i + index);
                    ll = lows.get(i + index);

                } else {
                    if (highs.get(i + index) > hh) hh = highs.get(i + index);
                    if (ll > lows.get(i + index)) ll = lows.get(i + index);
                }
            }
            // For example, high 20, low 10 and close 18 give (18 - 10) * 100 / 10 = 80. A flat
            // window or a close below the low gives 0.
            if (!(hh == ll)) {
                if (closes.get(i + index - 1) < ll) {
                    stoch[count] = 0D;
                } else {
                    stoch[count] = (closes.get(i + index - 1) - ll) * 100 / (hh - ll);
                }
            } else {
                stoch[count] = 0D;
            }
            if (stoch[count] > 100) stoch[count] = 100D;
            if (stoch[count] < 0) stoch[count] = 0D;
            count++;
        }

        // With fewer bars than rangeK no %K exists, so the EMA is skipped and both lines stay all
        // null.
        int startIndex = -1;
        for (int i = 0; i < reslength; i++) {
            if (stoch[i] != null) {
                startIndex = i;
                break;
            }
        }

        boolean isOk = true;
        if (startIndex != -1) {
            isOk = ExponentialMovingAverage.computeEma(stoch, emaList, reslength, startIndex, rangeD);
        }
        if (!isOk) {
            return null;
        }
        ArrayList<Double> stochAL = new ArrayList<>(Arrays.asList(stoch));
        ArrayList<Double> emaAL = new ArrayList<>(Arrays.asList(emaList));

        TiLine KLine = new TiLine(StochasticLineType2.KLine.INSTANCE, alignListWithDefault(times, stochAL));
        TiLine DLine = new TiLine(StochasticLineType2.DLine.INSTANCE, alignListWithDefault(times, emaAL));

        return new STCFastTiData(KLine, DLine);
    }


}
