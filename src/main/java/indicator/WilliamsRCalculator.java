/*
 * Computes Williams %R, which places each close between the highest high and lowest low of the
 * last timePeriod bars on a -100 to 0 scale. It can add a simple moving average of %R over
 * timePeriodSma bars. calculate reads the series and settings from the chart data and config.
 * computeWilliamsR returns the %R line together with the SMA line, which is null when the SMA is
 * not shown.
 */
package indicator;

import androidx.annotation.Nullable;

import app.chart.indicator.WillPrtData;
import app.chart.ti.TiLine;
import app.indicator.SimpleMovingAverage;
import app.indicator2.WillPrState;
import chart.data.InternalChartData;
import calc.IndicatorBase;
import calc.MathUtil;
import app.chart.line.WilliamsRLineType;
import zentazo.WillPRConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WilliamsRCalculator extends IndicatorBase<WillPrState, WillPRConfig> {

    public WilliamsRCalculator(InternalChartData internalChartData, WillPRConfig tiConfig) {
        chartData = internalChartData;
        options = tiConfig;
    }

    @Nullable
    @Override
    public WillPrtData calculate() {
        // Highs and lows must have the same length, because each window slices both with the same
        // bounds.
        if (options == null || chartData == null || chartData.getHighs().size() != chartData.getLows().size()) {
            return null;
        }
        return computeWilliamsR(chartData.getTimes(), chartData.getHighs(), chartData.getLows(), chartData.getCloses(), options.getState().getTimePeriod(), options.getState().getTimePeriodSma(), options.getState().getShowSma());
    }

    private static double williamsR(double highestHigh, double lowestLow, double close) {
        // Range is -100 to 0. Example: high 20, low 10, close 18 gives (20 - 18) / 10 * -100 =
        // -20. A flat window has no range, and gives 0.
        double range = highestHigh - lowestLow;
        if (range == 0) {
            return 0;
        }
        return (highestHigh - close) / range * -100;
    }

    @Nullable
    public static WillPrtData computeWilliamsR(List<Long> times, List<Double> highs,
                                              List<Double> lows, List<Double> closes,
                                              int timePeriod, int timePeriodSma, boolean isShow) {
        int numSamples = closes.size();
        if (numSamples <= 0) return null;
        Double[] WillPrValue = new Double[numSamples];
        Double[] SmaList = new Double[numSamples];

        List<Double> highList;
        List<Double> lowList;
        // With fewer highs than timePeriod the loop never runs and the %R line stays all null.
        int j = timePeriod;
        // Windows end at j = timePeriod through highs.size(), and each value is stored at its
        // window's last bar, j - 1, so the first timePeriod - 1 slots stay null.
        while (j < highs.size() + 1) {
            int begin = j - timePeriod;
            int end = j;
            highList = highs.subList(begin, end);
            lowList = lows.subList(begin, end);
            double highestHigh = MathUtil.max(highList);
            double lowestLow = MathUtil.min(lowList);
            WillPrValue[j - 1] = williamsR(highestHigh, lowestLow, closes.get(j - 1));
            j++;
        }


        TiLine WillPrLine = new TiLine(WilliamsRLineType.Will.INSTANCE, alignListWithDefault(times, new ArrayList<>(Arrays.asList(WillPrValue))));


        // The SMA is built only when isShow is set, starting at the first non-null %R. An all-null
        // %R skips the computation but still yields an SMA line of nulls, while a failed
        // computeSma discards the whole result.
        TiLine SmaLine = null;
        if (isShow) {
            int startIndex = -1;
            for (int i = 0; i < numSamples; i++) {
                if (WillPrValue[i] != null) {
                    startIndex = i;
                    break;
                }
            }

            boolean isOk = true;
            if (startIndex != -1) {
                isOk = SimpleMovingAverage.computeSma(WillPrValue, SmaList, numSamples, startIndex, timePeriodSma);
            }
            if (!isOk) {
                return null;
            }
            SmaLine = new TiLine(WilliamsRLineType.Sma.INSTANCE, alignListWithDefault(times, new ArrayList<>(Arrays.asList(SmaList))));
        }

        return new WillPrtData(WillPrLine, SmaLine);
    }
}
