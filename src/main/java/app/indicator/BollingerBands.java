/*
 * Builds three bands around a moving average of a weighted price taken from each bar's high, low
 * and close. calculate checks that the configuration and chart data exist and that highs and lows
 * have equal length, then passes the series, the period and the band width to computeBands.
 * computeBands derives the weighted price, a rolling population standard deviation of it, and its
 * simple average via SimpleMovingAverage.computeSma. The upper and lower bands are the average
 * plus and minus the deviation times the width, and any failure yields null instead of partial
 * bands.
 */
package app.indicator;

import androidx.annotation.Nullable;

import app.chart.indicator.BBTiData;
import app.chart.ti.TiLine;
import app.indicator2.BollingerState;
import calc.IndicatorBase;
import chart.data.InternalChartData;
import app.chart.line.BollingerLine;
import zentazo.BollingerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BollingerBands extends IndicatorBase<BollingerState, BollingerConfig> {
    public BollingerBands(InternalChartData chartData, BollingerConfig options) {
        this.chartData = chartData;
        this.options = options;
    }

    @Nullable
    @Override
    public BBTiData calculate() {
        // Closes are not compared here; computeBands checks them against the period and trims
        // every series to the shortest one.
        if (
            options == null || chartData == null || chartData.getHighs().size() != chartData
                .getLows().size()
        ) {
            return null;
        }
        return computeBands(
            chartData.getTimes(),
            chartData.getHighs(),
            chartData.getLows(),
            chartData.getCloses(),
            options.getState().getTimePeriod(),
            options.getState().getStandardDeviation()
        );
    }

    @Nullable
    public static BBTiData computeBands(
        List<Long> timestamp,
        List<Double> highData,
        List<Double> lowData,
        List<Double> closeData,
        int timePeriod,
        double numStdDev
    ) {
        int size = closeData.size();
        // Fewer closes than one full window cannot give any band value.
        if (size < timePeriod) {
            return null;
        }
        // Only as many points as all three price series provide
        int count = Math.min(Math.min(size, highData.size()), lowData.size());
        Double[] tp;
        Double[] stdTp;
        Double[] midRealBand;
        Double[] upRealBand;
        Double[] lowRealBand;
        {
            int outIdx;
            int i;
            double periodTotal1;
            double periodTotal2;
            int trailingIdx;
            int nbInitialElementNeeded;


            tp           = new Double[count];
            double ld;

            double tempReal;

            // Weighted price (high + low + 2 * close) / 4, truncated to five decimals
            for (i = 0; i < count; ++i) {
                if (highData.get(i) != null && closeData.get(i) != null && lowData.get(i) != null) {
                    // Each price is scaled and cut to a long before summing, so truncation happens
                    // per price: high 10.123456, low 9.5 and close 10 give (1012345 + 950000 +
                    // 2000000) / 4 / 100000 = 9.9058625. A null price in any of the first count
                    // bars aborts the whole calculation.
                    tp[i] = ((long) (100000 * highData.get(i)) + (long) (100000 * lowData.get(i)) + (long) (100000 * closeData.get(i)) * 2L) / 4. / 100000;
                } else {
                    return null;
                }
            }

            stdTp        = new Double[count];
            periodTotal1 = 0.;
            periodTotal2 = 0.;
            trailingIdx  = 0;
            nbInitialElementNeeded = (timePeriod - 1);
            // Pre-loads the running sum and sum of squares with the first timePeriod - 1 prices,
            // so the first pass of the loop below completes a full window.
            for (i = trailingIdx; i < nbInitialElementNeeded; ++i) {
                ld            = tp[i];
                periodTotal2 += Math.pow(ld, 2);
                periodTotal1 += ld;
            }

            outIdx = timePeriod - 1;
            // Each pass adds the newest price, writes sqrt((n * sumSq - sum^2) / n^2) at the
            // window's last index, then drops the oldest price. For prices 1, 2, 3 with n = 3 that
            // is sqrt((42 - 36) / 9) ≈ 0.816. Indices before timePeriod - 1 stay null.
            do {
                ld            = tp[i++];
                periodTotal2 += Math.pow(ld, 2);
                periodTotal1 += ld;

                tempReal         = periodTotal1;
                stdTp[outIdx++] = Math.pow((periodTotal2 * timePeriod - Math.pow(tempReal, 2.)) / Math.pow(timePeriod, 2), 0.5);
                ld               = tp[trailingIdx++];
                periodTotal2 -= Math.pow(ld, 2);
                periodTotal1 -= ld;
            }
            while (i < count);

            midRealBand = new Double[count];
            // The middle band averages the same weighted prices over the same window, so its first
            // non-null entry is at the same index as the first deviation.
            if (!SimpleMovingAverage.computeSma(tp, midRealBand, count, 0, timePeriod)) {
                return null;
            }

            // Bands are written only from the first index that has an average, so all three lines
            // share the same leading nulls.
            int firstNotNullMidIndex = -1;
            for (i = 0; i < count; i++) {
                if (midRealBand[i] != null) {
                    firstNotNullMidIndex = i;
                    break;
                }
            }

            upRealBand = new Double[count];
            if (firstNotNullMidIndex != -1) {
                for (i = firstNotNullMidIndex; i < count; i++) {
                    // With mean 10, deviation 0.5 and width 2 the upper band is 11, and the lower
                    // band below is 9.
                    upRealBand[i] = (midRealBand[i]) + (stdTp[i]) * numStdDev;
                }
            }

            lowRealBand = new Double[count];
            firstNotNullMidIndex = -1;
            for (i = 0; i < count; i++) {
                if (midRealBand[i] != null) {
                    firstNotNullMidIndex = i;
                    break;
                }
            }
            if (firstNotNullMidIndex != -1) {
                for (i = firstNotNullMidIndex; i < count; i++) {
                    lowRealBand[i] = (midRealBand[i]) - (stdTp[i]) * numStdDev;
                }
            }

            if (firstNotNullMidIndex != -1) {
                for (i = firstNotNullMidIndex; i < count; i++) {
                    if (closeData.get(i) == null) {
                        return null;
                    }
                }
            }
        }

        // subList(0, count) spans each whole array, so the lists keep every value, including the
        // leading nulls.
        List<Double> listLow = new ArrayList<>(Arrays.asList(lowRealBand).subList(0, count));
        List<Double> listMid = new ArrayList<>(Arrays.asList(midRealBand).subList(0, count));
        List<Double> listUp = new ArrayList<>(Arrays.asList(upRealBand).subList(0, count));

        // Each band is passed with the timestamps through the inherited alignListWithDefault
        // before it is wrapped as a chart line.
        return new BBTiData(
            new TiLine(
                BollingerLine.UpperBand.INSTANCE,
                alignListWithDefault(
                    timestamp,
                    listUp
                )
            ),
            new TiLine(
                BollingerLine.MiddleBand.INSTANCE,
                alignListWithDefault(
                    timestamp,
                    listMid
                )
            ),
            new TiLine(
                BollingerLine.LowerBand.INSTANCE,
                alignListWithDefault(
                    timestamp,
                    listLow
                )
            )
        );
    }
}
