/*
 * Computes up to four exponential moving averages of the closing prices, each with its own period
 * and visibility flag. calculate passes the closes, periods and flags from the configuration to
 * computeEmaSeries. That method copies the closes into an array once, runs computeEma into a
 * separate array for each visible line, and wraps each result as a chart line, leaving hidden
 * lines null.
 */
package app.indicator;

import androidx.annotation.Nullable;

import app.chart.indicator.EMATiData;
import app.chart.ti.TiLine;
import app.indicator2.EmaState;
import calc.IndicatorBase;
import chart.data.InternalChartData;
import app.chart.line.EmaLine;
import zentazo.EmaConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExponentialMovingAverage extends IndicatorBase<EmaState, EmaConfig> {
    public ExponentialMovingAverage(InternalChartData chartData, EmaConfig options) {
        this.chartData = chartData;
        this.options = options;
    }

    /**
     * Returns false without writing when either array is empty, listSize is not positive, or
     * startIdx is negative or not below listSize. Unlike the simple and weighted averages it
     * writes every index from startIdx on, so there are no leading nulls, and the period only sets
     * the smoothing factor.
     */
    public static boolean computeEma(
            Double[] inputReal,
            Double[] emaData,
            int listSize,
            int startIdx,
            int optInTimePeriod) {
        int today;
        double prevMA;

        if (inputReal.length <= 0 || emaData.length <= 0) return false;

        if (listSize <= 0) return false;

        if (startIdx < 0) return false;

        if ((listSize - startIdx) <= 0) return false;

        /* The EMA is seeded with the first value and smoothed
         * from there on up to the end of the list.
         */
        {
            double k1, tempReal;

            // The factor shrinks as the period grows: period 3 gives 0.5 and period 9 gives 0.2.
            k1 = 2.0 / (optInTimePeriod + 1);
            prevMA = emaData[startIdx] = inputReal[startIdx];
            today = startIdx + 1;
            while (today < listSize) {
                tempReal = inputReal[today];
                // Moves the previous average toward the new price by the factor. With factor 0.5
                // and prices 10, 12, 11 the stored values are 10, 11, 11. A null price throws
                // NullPointerException on unboxing.
                prevMA = ((tempReal - prevMA) * k1) + prevMA;
                emaData[today++] = prevMA;
            }
        }
        return true;
    }

    @Nullable
    @Override
    public EMATiData calculate() {
        // Only missing configuration or chart data is rejected here; an empty close series yields
        // null in computeEmaSeries.
        if (options == null || chartData == null)  return null;
        return computeEmaSeries(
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

    @Nullable
    public static EMATiData computeEmaSeries(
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

            // A hidden line counts as calculated without running computeEma, so null is returned
            // only when all four lines are visible and every computation fails. A visible line
            // that fails while another succeeds is still built from its all-null array.
            boolean arrLine1Calculated = !isShowLine1 || computeEma(d, arrLine1, size, 0, timePeriod1);
            boolean arrLine2Calculated = !isShowLine2 || computeEma(d, arrLine2, size, 0, timePeriod2);
            boolean arrLine3Calculated = !isShowLine3 || computeEma(d, arrLine3, size, 0, timePeriod3);
            boolean arrLine4Calculated = !isShowLine4 || computeEma(d, arrLine4, size, 0, timePeriod4);
            if (!arrLine1Calculated && !arrLine2Calculated && !arrLine3Calculated && !arrLine4Calculated) {
                return null;
            }

            // subList(0, length) spans the whole array, so each visible list holds one average per
            // close.
            last1 = isShowLine1 ? new ArrayList<>(Arrays.asList(arrLine1).subList(0, length)) : null;
            last2 = isShowLine2 ? new ArrayList<>(Arrays.asList(arrLine2).subList(0, length)) : null;
            last3 = isShowLine3 ? new ArrayList<>(Arrays.asList(arrLine3).subList(0, length)) : null;
            last4 = isShowLine4 ? new ArrayList<>(Arrays.asList(arrLine4).subList(0, length)) : null;

            // Each visible line is passed with the timestamps through the inherited
            // alignListWithDefault; hidden lines stay null.
            line1 = isShowLine1 ? new TiLine(
                    EmaLine.Line1.INSTANCE,
                    alignListWithDefault(
                            timestamp,
                            last1
                    )
            ) : null;
            line2 = isShowLine2 ? new TiLine(
                    EmaLine.Line2.INSTANCE,
                    alignListWithDefault(
                            timestamp,
                            last2
                    )
            ) : null;
            line3 = isShowLine3 ? new TiLine(
                    EmaLine.Line3.INSTANCE,
                    alignListWithDefault(
                            timestamp,
                            last3
                    )
            ) : null;
            line4 = isShowLine4 ? new TiLine(
                    EmaLine.Line4.INSTANCE,
                    alignListWithDefault(
                            timestamp,
                            last4
                    )
            ) : null;
        }
        return new EMATiData(line1, line2, line3, line4);
    }
}
