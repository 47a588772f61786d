/*
 * Computes the parabolic stop-and-reverse line from bar highs and lows. calculate checks the
 * inputs and passes the highs, lows and the maximum and starting acceleration factors to
 * computeSar. computeSar unboxes the bars and lets updateSarValues fill a zero-initialised array
 * in place. updateSarValues finds the first trend from consecutive highs, then moves the stop
 * toward the trend's extreme bar by bar and reverses when price crosses it.
 */
package app.indicator;

import app.chart.indicator.SARTiData;
import app.chart.ti.TiLine;
import app.indicator2.SarState;
import calc.IndicatorBase;
import calc.MathUtil;
import chart.data.InternalChartData;
import app.chart.line.SarLine;
import zentazo.SARConfig;

import java.util.ArrayList;
import java.util.List;

public class ParabolicSar extends IndicatorBase<SarState, SARConfig> {
    public ParabolicSar(InternalChartData chartData, SARConfig options) {
        this.chartData = chartData;
        this.options = options;
    }

    @Override
    public SARTiData calculate() {
        if (options == null || chartData == null || chartData.getHighs().size() != chartData.getLows().size())  return null;
        return computeSar(
                chartData.getTimes(),
                chartData.getHighs(),
                chartData.getLows(),
                options.getState().getMaxAccelerationFactor(),
                options.getState().getAccelerationFactor()
        );
    }

    private static SARTiData computeSar(
        List<Long> timestamp,
        List<Double> highData,
        List<Double> lowData,
        double optInMaximum,
        double optInAcceleration
    ) {
        List<Double> retList;
        {
            int size = highData.size();
            double[] arrSar = new double[size];

            // A null high or low throws NullPointerException on unboxing.
            double[][] arrHL = new double[size][2];
            for (int i = 0; i < size; i++) {
                arrHL[i][0] = highData.get(i);
                arrHL[i][1] = lowData.get(i);
            }

            // If updateSarValues returns early, every entry keeps its default of zero.
            updateSarValues(optInMaximum, optInAcceleration, arrHL, arrSar, size);

            ArrayList<Double> list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                list.add(arrSar[i]);
            }
            retList = list;
        }
        return new SARTiData(new TiLine(SarLine.SarValue.INSTANCE, alignListWithDefault(timestamp, retList)));
    }

    private static void updateSarValues(
        double maxFactor,
        double startFactor,
        double[][] highLow,
        double[] sar,
        int size
    ) {
        // PrevHigh holds the current SAR value, PrevLow the extreme point of the trend
        double PrevHigh;
        double PrevLow;
        double High;
        double Low;
        double newLow;
        double newHigh;
        double newSAR;
        double Acceleration;

        int nSize = size;
        if (size < 2) {
            return;
        }
        double[] arrHL = highLow[0];
        int direction = 0;
        int i = 0;
        double[] prevHL = null;
        // Stops at the first bar whose high differs from the previous high by more than 0.001: up
        // if higher, down if lower. With three or fewer bars, or no such move before index nSize -
        // 2, the method returns and leaves all values at zero.
        while (direction == 0 && ++i < nSize - 2) {
            double[] focusHL = highLow[i];
            if (focusHL[0] - arrHL[0] > 0.001) {
                direction = 1;
            } else if (focusHL[0] - arrHL[0] < -0.001) {
                direction = -1;
            }
            prevHL = arrHL;
            arrHL = focusHL;
        }
        if (i == nSize - 2) return;
        if (prevHL == null) return;
        // The start uses the two bars that set the direction. A falling trend keeps the stop at
        // the higher high and the extreme at the lower low; a rising trend swaps them so the stop
        // starts below price.
        PrevHigh = MathUtil.max(arrHL[0], prevHL[0]);
        PrevLow = MathUtil.min(arrHL[1], prevHL[1]);

        if (direction > 0) {
            double temp = PrevHigh;
            PrevHigh = PrevLow;
            PrevLow = temp;
        }
        newSAR = PrevHigh;
        Acceleration = startFactor;
        sar[i] = newSAR;
        while (++i < nSize) {
            double[] focusHL = highLow[i];
            High = focusHL[0];
            Low = focusHL[1];
            // Stop 11, extreme 9 and factor 0.02 give 11 + (9 - 11) * 0.02 = 10.96.
            newSAR = PrevHigh + (PrevLow - PrevHigh) * Acceleration;
            if (direction < 0) {
                // A stop below the bar's high reverses the downtrend: the old extreme becomes the
                // stop, the high becomes the extreme, and the factor restarts.
                if (newSAR < High) {
                    PrevHigh = PrevLow;
                    PrevLow = High;
                    direction = 1;
                    Acceleration = startFactor;
                } else if (arrHL != null && prevHL != null) {
                    PrevHigh = MathUtil.clampToHigh(newSAR, arrHL[0], prevHL[0]);
                    newLow = MathUtil.min(PrevLow, Low);
                    if (!MathUtil.isEqual(newLow, PrevLow)) {
                        // Each new low adds a fixed 0.02, whatever startFactor is. Starting from
                        // 0.02 with a cap of 0.2, nine new lows reach the cap.
                        Acceleration += 0.02;
                    }
                    if (Acceleration > maxFactor) {
                        Acceleration = maxFactor;
                    }
                    PrevLow = newLow;
                } else {
                    return;
                }
            } else {
                // Mirrors the downtrend: a stop above the low reverses, and each new higher high
                // raises the factor.
                if (newSAR > Low) {
                    PrevHigh = PrevLow;
                    PrevLow = Low;
                    direction = -1;
                    Acceleration = startFactor;
                } else {
                    PrevHigh = MathUtil.clampToLow(newSAR, arrHL[1], prevHL[1]);
                    newHigh = MathUtil.max(PrevLow, High);
                    if (!MathUtil.isEqual(newHigh, PrevLow)) {
                        Acceleration += 0.02;
                    }
                    if (Acceleration > maxFactor) {
                        Acceleration = maxFactor;
                    }
                    PrevLow = newHigh;
                }
            }
            // On a reversal the stored value is the previous extreme, not the computed stop.
            sar[i] = PrevHigh;
            prevHL = arrHL;
            arrHL = focusHL;
        }

        // The indices before the first computed value are still zero, so they take the first
        // non-zero value and the line starts flat there.
        i = 0;
        while (MathUtil.isEqual(sar[i], 0.)) i++;
        for (int j = 0; j < i; j++) {
            sar[j] = sar[i];
        }
    }
}
