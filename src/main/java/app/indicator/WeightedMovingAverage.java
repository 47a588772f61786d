/*
 * Computes up to four linearly weighted moving averages of the closing prices. calculate passes
 * the closes, periods and visibility flags to computeWmaSeries, which runs computeWma for each
 * visible line and wraps each result as a chart line. computeWma sums every window again from
 * scratch, with weights from 1 on the oldest price up to the period on the newest.
 */
package app.indicator;

import androidx.annotation.Nullable;

import app.chart.indicator.WmaTiData;
import app.chart.ti.TiLine;
import app.indicator2.WmaState;
import calc.IndicatorBase;
import chart.data.InternalChartData;
import app.chart.line.WmaLine;
import zentazo.WMAConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeightedMovingAverage extends IndicatorBase<WmaState, WMAConfig> {
    public WeightedMovingAverage(InternalChartData chartData, WMAConfig options) {
        this.chartData = chartData;
        this.options = options;
    }

    @Nullable
    @Override
    public WmaTiData calculate() {
        // Chart series lengths are not compared here; an empty close series yields null in
        // computeWmaSeries.
        if (options == null || chartData == null)  return null;
        return computeWmaSeries(
                chartData.getTimes(),
                chartData.getCloses(),
                options.getState().getTimePeriod1(),
                options.getState().getTimePeriod2(),
                options.getState().getTimePeriod3(),
                options.getState().getTimePeriod4(),
                options.getState().isShowLine1(),
                options.getState().isShowLine2(),
                options.getState().isShowLine3(),
                options.getState().isShowLine4()
        );
    }

    /**
     * endIdx is an exclusive bound and startIdx is the first input used, with the same range
     * checks as computeSma. Entries before startIdx + period - 1 are never written, so they stay
     * null in fresh arrays. A null input returns false, possibly after earlier windows were
     * written.
     */
    public static boolean computeWma(
        Double[] inputReal,
        Double[] outputReal,
        int endIdx,
        int startIdx,
        int optInTimePeriod
    ) {


        double periodSum;
        int i, outIdx, lastStartIdx, weightSum;

        if (endIdx < optInTimePeriod) {
            return false;
        }


        if (startIdx < 0) return false;
        if (endIdx - startIdx < optInTimePeriod)
            return false;

        // Sum of the weights 1..optInTimePeriod
        weightSum = 0;
        // This gives period * (period + 1) / 2, for example 6 for period 3.
        for (i = 1; i <= optInTimePeriod; i++) {
            weightSum += i;
        }

        outIdx = startIdx + optInTimePeriod - 1;
        // The start of the last window that fits below endIdx: 10 inputs with period 3 give 7,
        // covering indices 7 to 9.
        lastStartIdx = endIdx - (optInTimePeriod - 1) - 1;
        // Each window takes period steps, so a full pass costs about size * period operations.
        for (; startIdx <= lastStartIdx; startIdx++) {
            periodSum = 0.0;
            int weight = 0;
            // The weight is incremented before use, so the oldest price gets 1 and the newest gets
            // the period. Prices 1, 2, 3 with period 3 give (1 + 4 + 9) / 6 ≈ 2.333 at index 2.
            while (weight < optInTimePeriod) {
                Double inputReal2 = inputReal[startIdx + weight];
                if (inputReal2 == null) return false;
                weight++;
                periodSum += weight * inputReal2;
            }
            outputReal[outIdx] = periodSum / weightSum / 1.0;
            outIdx++;
        }
        return true;
    }

    @Nullable
    public static WmaTiData computeWmaSeries(
        List<Long> timestamp,
        List<Double> data,
        int timePeriod1,
        int timePeriod2,
        int timePeriod3,
        int timePeriod4,
        boolean isShowLine1,
        boolean isShowLine2,
        boolean isShowLine3,
        boolean isShowLine4
    ) {
        int length = data.size();
        if (length <= 0) {
            return null;
        }

        TiLine line1;
        TiLine line2;
        TiLine line3;
        TiLine line4;

        List<Double> last1;
        List<Double> last2;
        List<Double> last3;
        List<Double> last4;
        {

            int size = data.size();
            Double[] d = new Double[size];
            Double[] arrLine1 = new Double[size];
            Double[] arrLine2 = new Double[size];
            Double[] arrLine3 = new Double[size];
            Double[] arrLine4 = new Double[size];
            for (int i = 0; i < size; i++) d[i] = data.get(i);

            // Null is returned only when all four lines are visible and all fail. A failing line
            // among successful ones, such as period 20 over 10 closes, is built from an all-null
            // array.
            boolean arrLine1Calculated = !isShowLine1 || computeWma(d, arrLine1, size, 0, timePeriod1);
            boolean arrLine2Calculated = !isShowLine2 || computeWma(d, arrLine2, size, 0, timePeriod2);
            boolean arrLine3Calculated = !isShowLine3 || computeWma(d, arrLine3, size, 0, timePeriod3);
            boolean arrLine4Calculated = !isShowLine4 || computeWma(d, arrLine4, size, 0, timePeriod4);
            if (!arrLine1Calculated && !arrLine2Calculated && !arrLine3Calculated && !arrLine4Calculated) {
                return null;
            }

            // Each list spans the whole array, one entry per close.
            last1 = isShowLine1 ? new ArrayList<>(Arrays.asList(arrLine1).subList(0, length)) : null;
            last2 = isShowLine2 ? new ArrayList<>(Arrays.asList(arrLine2).subList(0, length)) : null;
            last3 = isShowLine3 ? new ArrayList<>(Arrays.asList(arrLine3).subList(0, length)) : null;
            last4 = isShowLine4 ? new ArrayList<>(Arrays.asList(arrLine4).subList(0, length)) : null;

            // Each visible line is passed with the timestamps through the inherited
            // alignListWithDefault; hidden lines stay null.
            line1 = isShowLine1 ? new TiLine(
                    WmaLine.Line1.INSTANCE,
                    alignListWithDefault(
                            timestamp,
                            last1
                    )
            ) : null;
            line2 = isShowLine2 ? new TiLine(
                    WmaLine.Line2.INSTANCE,
                    alignListWithDefault(
                            timestamp,
                            last2
                    )
            ) : null;
            line3 = isShowLine3 ? new TiLine(
                    WmaLine.Line3.INSTANCE,
                    alignListWithDefault(
                            timestamp,
                            last3
                    )
            ) : null;
            line4 = isShowLine4 ? new TiLine(
                    WmaLine.Line4.INSTANCE,
                    alignListWithDefault(
                            timestamp,
                            last4
                    )
            ) : null;
        }
        return new WmaTiData(line1, line2, line3, line4);

    }
}
