/*
 * Computes up to four simple moving averages of the closing prices. calculate passes the closes,
 * four periods and four visibility flags to computeSmaSeries. That method copies the closes into
 * an array once, runs computeSma for each visible line and wraps each result as a chart line,
 * leaving hidden lines null. computeSma also supplies the Bollinger middle band, and it writes
 * only from the first full window on.
 */
package app.indicator;

import androidx.annotation.Nullable;

import app.chart.indicator.SMATiData;
import app.chart.ti.TiLine;
import app.indicator2.SmaState;
import calc.IndicatorBase;
import chart.data.InternalChartData;
import app.chart.line.SmaLine;
import zentazo.SMAConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleMovingAverage extends IndicatorBase<SmaState, SMAConfig> {
    public SimpleMovingAverage(InternalChartData chartData, SMAConfig options) {
        this.chartData = chartData;
        this.options = options;
    }

    /**
     * endIdx is an exclusive bound and startIdx is the first input used. Returns false when endIdx
     * is below the period, startIdx is negative, or less than a full window lies between them. A
     * null input also returns false, possibly after earlier averages were written.
     */
    public static boolean computeSma(
        Double[] inputReal,
        Double[] outputReal,
        int endIdx,
        int startIdx,
        int optInTimePeriod
    ) {


        double periodTotal, tempReal;
        int i, outIdx, trailingIdx;

        if (endIdx < optInTimePeriod) {
            return false;
        }
        if (startIdx < 0) {
            return false;
        }
        if (endIdx - startIdx < optInTimePeriod) {
            return false;
        }

        periodTotal = 0;
        trailingIdx = startIdx;
        i = trailingIdx;
        // Sums the first window and stores its average at the window's last index, so period 3
        // from startIdx 0 first writes index 2.
        while (i < trailingIdx + optInTimePeriod) {
            Double inputReal1 = inputReal[i];
            if (inputReal1 == null) return false;
            periodTotal += inputReal1;
            i++;
        }
        outIdx = trailingIdx - 1 + optInTimePeriod;
        tempReal = periodTotal / optInTimePeriod;
        outputReal[outIdx++] = tempReal/1;
        // Slide the window one element at a time
        i = trailingIdx + 1;
        // Runs while the incoming index i - 1 + period is below endIdx. For inputs 1, 2, 3, 4 and
        // period 2: index 1 gets 1.5, then adding 3 and dropping 1 gives 2.5 at index 2, then
        // adding 4 and dropping 2 gives 3.5 at index 3.
        while (endIdx - 1 - i >= optInTimePeriod - 1) {
            Double inputReal1 = inputReal[i - 1 + optInTimePeriod];
            if (inputReal1 == null) return false;
            Double inputReal2 = inputReal[i++ - 1];
            if (inputReal2 == null) return false;
            // Updates the running total instead of summing again, so each step costs constant
            // time.
            periodTotal -= inputReal2;
            periodTotal += inputReal1;
            tempReal = periodTotal / optInTimePeriod;
            outputReal[outIdx++] = tempReal / 1;
        }
        return true;
    }

    @Nullable
    @Override
    public SMATiData calculate() {
        // Only missing configuration or chart data is rejected; an empty close series yields null
        // in computeSmaSeries.
        if (options == null || chartData == null)  return null;
        return computeSmaSeries(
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
    public static SMATiData computeSmaSeries(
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

            // A hidden line counts as calculated without running computeSma, so null is returned
            // only when all four lines are visible and all fail. A visible line that fails while
            // others succeed is built from an all-null array: with 10 closes and periods 5 and 20,
            // the period-20 line is all nulls.
            boolean arrLine1Calculated = !isShowLine1 || computeSma(d, arrLine1, size, 0, timePeriod1);
            boolean arrLine2Calculated = !isShowLine2 || computeSma(d, arrLine2, size, 0, timePeriod2);
            boolean arrLine3Calculated = !isShowLine3 || computeSma(d, arrLine3, size, 0, timePeriod3);
            boolean arrLine4Calculated = !isShowLine4 || computeSma(d, arrLine4, size, 0, timePeriod4);
            if (!arrLine1Calculated && !arrLine2Calculated && !arrLine3Calculated && !arrLine4Calculated) {
                return null;
            }

            // Each visible list spans the whole array, one entry per close, null before the first
            // full window.
            last1 = isShowLine1 ? new ArrayList<>(Arrays.asList(arrLine1).subList(0, length)) : null;
            last2 = isShowLine2 ? new ArrayList<>(Arrays.asList(arrLine2).subList(0, length)) : null;
            last3 = isShowLine3 ? new ArrayList<>(Arrays.asList(arrLine3).subList(0, length)) : null;
            last4 = isShowLine4 ? new ArrayList<>(Arrays.asList(arrLine4).subList(0, length)) : null;

            // Each visible line is passed with the timestamps through the inherited
            // alignListWithDefault.
            line1 = isShowLine1 ? new TiLine(
                    SmaLine.Line1.INSTANCE,
                    alignListWithDefault(
                            timestamp,
                            last1
                    )
            ) : null;
            line2 = isShowLine2 ? new TiLine(
                    SmaLine.Line2.INSTANCE,
                    alignListWithDefault(
                            timestamp,
                            last2
                    )
            ) : null;
            line3 = isShowLine3 ? new TiLine(
                    SmaLine.Line3.INSTANCE,
                    alignListWithDefault(
                            timestamp,
                            last3
                    )
            ) : null;
            line4 = isShowLine4 ? new TiLine(
                    SmaLine.Line4.INSTANCE,
                    alignListWithDefault(
                            timestamp,
                            last4
                    )
            ) : null;
        }
        return new SMATiData(line1, line2, line3, line4);
    }
}
