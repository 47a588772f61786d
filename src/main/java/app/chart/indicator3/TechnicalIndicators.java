/*
 * Computes chart indicators over price series: simple, exponential and weighted moving averages,
 * Bollinger bands, directional index, envelopes, MACD, rate of change, on-balance volume, percent
 * change, RSI, parabolic SAR, stochastics and Williams %R. Most public methods copy the input
 * lists into Double arrays, where null means no value yet for that bar. The three moving-average
 * methods do the averaging for the others, and results are appended to output lists the caller
 * passes in. rateOfChange, percentChange and onBalanceVolume instead read what their output lists
 * already hold and recompute only the last bar or the new bars. Tolerance comparisons all go
 * through computeTolerance, which overwrites the shared static tolerance field on every call.
 */
package app.chart.indicator3;

import java.util.ArrayList;
import java.util.List;

public class TechnicalIndicators {

    /**
     * Shared by every comparison helper and rewritten by each computeTolerance call to either
     * 0.001 or 1e-6. Its value at any moment reflects only the last pair of numbers compared, not
     * a fixed setting.
     */
    public static double tolerance = 0.001;

    public TechnicalIndicators() {

    }

    /**
     * Returns d1 only when it exceeds d2 by at least the tolerance, and d2 otherwise, so near-ties
     * resolve to the second argument. Example: 2.25 against 2.0 returns 2.25, and 2.0 against 2.25
     * also returns 2.25.
     */
    private static double maxWithTolerance(double d1, double d2) {
        return d1 - d2 < computeTolerance(d1, d2) ? d2 : d1;
    }

    /**
     * Folds left: d1 is replaced by d2 unless it beats d2 by the tolerance, then the survivor is
     * tested against d3 the same way. The result is the largest of the three, with near-ties going
     * to the later argument.
     */
    private static double maxOfThreeWithTolerance(double d1, double d2, double d3) {
        if (d1 - d2 < computeTolerance(d1, d2))
            d1 = d2;

        if (d1 - d3 < computeTolerance(d1, d3))
            d1 = d3;
        return d1;
    }

    /**
     * Mirror of maxWithTolerance: returns d2 only when d1 is larger by more than the tolerance, so
     * near-ties keep the first argument.
     */
    private static double minWithTolerance(double d1, double d2) {
        return d1 - d2 > computeTolerance(d1, d2) ? d2 : d1;
    }

    /**
     * Same two-step fold as maxOfThreeWithTolerance, but it keeps the smaller value, and near-ties
     * keep the earlier survivor.
     */
    private static double minOfThreeWithTolerance(double d1, double d2, double d3) {
        if (d1 - d2 > computeTolerance(d1, d2))
            d1 = d2;

        if (d1 - d3 > computeTolerance(d1, d3))
            d1 = d3;
        return d1;
    }

    /**
     * Seeds the average with inputData[startIndex] and writes outputs from startIndex to
     * inputLength-1. Earlier output slots are left untouched, so they stay null in a fresh Double
     * array. Returns false for empty arrays, a non-positive inputLength, a negative startIndex, or
     * a startIndex at or past inputLength; period is not checked. A null element after the seed
     * throws on unboxing, so callers pass a startIndex at or after any leading nulls.
     */
    public static boolean exponentialMovingAverage(Double[] inputData, Double[] outputData, int inputLength, int startIndex, int period) {
        if (inputData.length <= 0 || outputData.length <= 0)
            return false;

        if (inputLength <= 0)
            return false;

        if (startIndex < 0)
            return false;

        if (inputLength - startIndex <= 0)
            return false;

        // Smoothing factor 2/(period+1): period 3 gives 0.5 and period 9 gives 0.2. Trace: inputs
        // 10 then 12 with k 0.5 give outputs 10 and then 10+(12-10)*0.5 = 11.
        double k = (2.0D / (double) (period + 1)) / 1.0D;

        double multiplier = inputData[startIndex];
        outputData[startIndex] = multiplier;

        // Each step moves the previous average toward the new input by the fraction k.
        for (int i = startIndex + 1; i < inputLength; i++) {

            multiplier = multiplier + (inputData[i] - multiplier) * k;
            outputData[i] = multiplier;
        }
        return true;
    }

    /**
     * Writes the mean of each full window of period inputs at that window's last index, so the
     * period-1 slots from startIndex onward stay unset. A running sum is kept: the first window is
     * summed once, then each step subtracts the value leaving and adds the one entering. A null
     * inside any window returns false, but outputs already written stay in outputData.
     */
    public static boolean simpleMovingAverage(Double[] inputData, Double[] outputData, int inputLength, int startIndex, int period) {
        int i;
        if (inputLength < period) {
            return false;
        }
        if (startIndex < 0) {
            return false;
        }
        if (inputLength - startIndex < period) {
            return false;
        }

        // First output index is the last bar of the first window.
        int index = (startIndex + period) - 1;

        double Sum = 0.0D;
        for (i = startIndex; i < startIndex + period; i++) {
            if (inputData[i] == null) {
                return false;
            }
            Sum += inputData[i];
        }

        outputData[index] = Sum / period / 1.0D;
        index++;

        // The loop condition keeps the entering index i+period-1 within inputLength-1. Trace with
        // period 3 and inputs 1,2,3,4: the first window writes 6/3=2 at index 2. At i=1 the sum
        // drops 1 and adds 4, giving 9/3=3 at index 3. At i=2 the loop stops, since 4-1-2=1 is
        // below 2.
        for (i = startIndex + 1; inputLength - 1 - i >= period - 1; i++) {
            if (inputData[i - 1] == null) {
                return false;
            }
            Sum -= inputData[i - 1];

            if (inputData[i + (period - 1)] == null) {
                return false;
            }
            Sum += inputData[i + (period - 1)];

            outputData[index] = (Sum / period / 1.0D);
            index++;
        }

        return true;
    }

    /**
     * Weights each window linearly, from weight 1 for the oldest bar up to weight period for the
     * newest, and divides by the weight total. Every window is summed from scratch, so each output
     * costs period operations. Bounds checks, null handling and output positions match
     * simpleMovingAverage: each result lands on its window's last index.
     */
    public static boolean weightedMovingAverage(Double[] inputData, Double[] outputData, int inputLength, int startIndex, int period) {
        int i;
        if (inputLength < period) {
            return false;
        }
        if (startIndex < 0) {
            return false;
        }
        if (inputLength - startIndex < period) {
            return false;
        }

        // Total weight is 1+2+...+period, for example 6 for period 3.
        int totalWeight = 0;
        for (i = 1; i <= period; i++) {
            totalWeight += i;
        }
        int index = (startIndex + period) - 1;

        // j is the window start, and the last start is inputLength-period so that the final window
        // ends on the last input. Trace with period 3 and inputs 1,2,3: (1*1+2*2+3*3)/6 = 14/6,
        // about 2.333, stored at index 2.
        for(int j = startIndex; j <= inputLength-(period-1)-1; j++) {
            double Sum = 0.0D;
            for (i = 0; i < period; i++) {
                if (inputData[j + i] == null) {
                    return false;
                }
                Sum += (i + 1) * inputData[j + i];
            }
            outputData[index] = (Sum / totalWeight / 1.0D);
            index++;
        }

        return true;
    }

    /**
     * Equal arguments return d2.
     */
    public static double max(double d1, double d2) {
        if (d1 > d2)
            return d1;
        return d2;
    }

    /**
     * Ties favour the earlier argument: when d1 equals d2 and both exceed d3, d1 is returned.
     */
    public static double maxOfThree(double d1, double d2, double d3) {
        if (d1 >= d2 && d1 >= d3)
            return d1;
        if (d2 >= d3 && d2 >= d1)
            return d2;
        return d3;
    }

    /**
     * Builds bands around a Period-bar simple average of the typical price, using the population
     * standard deviation of the same window. Works on n, the length of the shortest of the three
     * price lists. The size check covers only CloseArray, yet HighArray and LowArray also need at
     * least Period elements, because the first deviation window reads indices below Period.
     * Appends n entries to each of the five output lists, null before index Period-1, and returns
     * false on a null price.
     */
    public static boolean bollingerBands(List<Double> HighArray, List<Double> LowArray, List<Double> CloseArray, int Period, double k, List<Double> BollingerLow, List<Double> BollingerHigh, List<Double> BollingerPercent, List<Double> BollingerWidth, List<Double> BollingerSma) {
        int size = CloseArray.size();

        if (size < Period) {
            return false;
        }

        int n = Math.min(size, HighArray.size());
        n = Math.min(n, LowArray.size());

        Double[] TypicalPriceArray = new Double[n];
        Double[] SDArray = new Double[n];
        Double[] SmaArray = new Double[n];
        Double[] BollingerBands_Low = new Double[n];
        Double[] BollingerBands_High = new Double[n];
        Double[] BollingerBands_Percent = new Double[n];
        Double[] BollingerBands_Width = new Double[n];

        int i;
        // Each price is truncated, not rounded, to five decimals by the long cast before the
        // averaging, so 1.234567 contributes as 1.23456.
        for (i = 0; i <= n - 1; i++) {
            if (HighArray.get(i) == null || CloseArray.get(i) == null || LowArray.get(i) == null)
                return false;
            // (high + low + 2 * close) / 4, computed in fixed point with five decimals
            TypicalPriceArray[i] = ((long) (HighArray.get(i) * 100000.0D) + (long) (LowArray.get(i) * 100000.0D) + (long) (CloseArray.get(i) * 100000.0D) * 2L) / 4.0D / 100000.0D;
        }

        // d1 holds the window's sum of squares and d2 its plain sum; the loop below rolls both
        // forward one bar per step.
        double d1 = 0.0D;
        double d2 = 0.0D;

        for (i = 0; i < Period; i++) {
            d1 += Math.pow(TypicalPriceArray[i], 2.0D);
            d2 += TypicalPriceArray[i];
        }
        // Variance is (Period*sumOfSquares - sum^2)/Period^2, the population form. Trace with
        // typical prices 1,2,3 and Period 3: (3*14 - 36)/9 = 0.667, whose square root is 0.816.
        SDArray[Period - 1] = Math.pow((d1 * Period - Math.pow(d2, 2.0D)) / Math.pow(Period, 2.0D), 0.5D);

        // Each step removes the square and the value of the bar leaving the window and adds those
        // of the bar entering. Deviations therefore exist from index Period-1 on, the same index
        // where the average starts.
        for (i = Period; i <= n - 1; i++) {
            d1 = d1 - Math.pow(TypicalPriceArray[i - Period], 2.0D) + Math.pow(TypicalPriceArray[i], 2.0D);
            d2 = d2 - TypicalPriceArray[i - Period] + TypicalPriceArray[i];
            SDArray[i] = Math.pow((d1 * Period - Math.pow(d2, 2.0D)) / Math.pow(Period, 2.0D), 0.5D);
        }

        // The SMA writes from index Period-1, so the first non-null slot found below is that
        // index.
        if (!simpleMovingAverage(TypicalPriceArray, SmaArray, n, 0, Period)) {
            return false;
        }

        int startIndex = -1;
        for (i = 0; i < n; i++) {
            if (SmaArray[i] != null) {
                startIndex = i;
                break;
            }
        }

        // Bands sit k deviations from the average: SMA 100, deviation 2 and k 2 give 104 and 96.
        if (startIndex != -1) {
            for (i = startIndex; i <= n - 1; i++) {
                BollingerBands_High[i] = SmaArray[i] + SDArray[i] * k;

                BollingerBands_Low[i] = SmaArray[i] - SDArray[i] * k;
            }
        }

        startIndex = -1;
        for (i = 0; i < n; i++) {
            if (SmaArray[i] != null) {
                startIndex = i;
                break;
            }
        }

        if (startIndex != -1) {
            for (i = startIndex; i <= n - 1; i++) {
                if (CloseArray.get(i) == null)
                    return false;
                // d1 is reused here as the band spread. Percent places the close within the bands:
                // close 11 with bands 9 and 13 gives (11-9)*100/4 = 50, and the result leaves
                // 0..100 when the close is outside the bands. Width is the spread as a percent of
                // the average. Both are null when the spread is zero, and width is also null when
                // the average is zero, so there is no division by zero.
                d1 = BollingerBands_High[i] - BollingerBands_Low[i];
                if (0.0D != d1) {
                    BollingerBands_Percent[i] = (CloseArray.get(i) - BollingerBands_Low[i]) * 100.0D / d1;
                } else {
                    BollingerBands_Percent[i] = null;
                }
                if (0.0D != SmaArray[i] && 0.0D != d1) {
                    BollingerBands_Width[i] = d1 * 100.0D / SmaArray[i];
                } else {
                    BollingerBands_Width[i] = null;
                }
            }

        }


        // Results are appended, so lists that already hold data grow instead of being replaced.
        for (i = 0; i < n; i++) {
            BollingerLow.add(BollingerBands_Low[i]);
            BollingerHigh.add(BollingerBands_High[i]);
            BollingerSma.add(SmaArray[i]);
            BollingerPercent.add(BollingerBands_Percent[i]);
            BollingerWidth.add(BollingerBands_Width[i]);
        }

        return true;
    }

    /**
     * n is the period length. Builds true range and directional movement per bar from bar 1 on and
     * sums each over n bars. From those sums it derives +DI, -DI and DX, averages DX over n bars
     * into ADX, and averages each ADX with its value n-1 bars earlier into ADXR. The four output
     * lists are appended with ArraySize entries each, null where no value is defined yet. HighData
     * and LowData must hold non-null values for every close index, because each bar is unboxed.
     */
    public static boolean averageDirectionalIndex(List<Double> CloseData, List<Double> HighData, List<Double> LowData, ArrayList<Double> PlusDirectionalIndex, ArrayList<Double> MinusDirectionalIndex, ArrayList<Double> AverageDirectionalIndex, ArrayList<Double> AverageDirectionalMovementIndexRating, int n) {
        double Tr = 0.0D;
        double PlusDm = 0.0D;
        double MinusDm = 0.0D;

        int startIndex = -1;

        int i = 0;
        int ArraySize = CloseData.size();

        if (ArraySize <= 0 || ArraySize < n) {
            return false;
        }

        Double[] RealAverageDirectionalIndex = new Double[ArraySize];
        Double[] RealAverageDirectionalMovementIndexRating = new Double[ArraySize];
        Double[] RealMinusDirectionalIndex = new Double[ArraySize];
        Double[] RealPlusDirectionalIndex = new Double[ArraySize];

        Double[] TrueRangeArray = new Double[ArraySize];
        Double[] PlusDirectionalMovementArray = new Double[ArraySize];
        Double[] MinusDirectionalMovementArray = new Double[ArraySize];

        Double[] TrueRangeAverageArray = new Double[ArraySize];
        Double[] PlusDirectionalMovementAverageArray = new Double[ArraySize];
        Double[] MinusDirectionalMovementAverageArray = new Double[ArraySize];
        Double[] AbsoluteDirectionalIndicatorArray = new Double[ArraySize];
        Double[] DirectionalIndicatorArray = new Double[ArraySize];
        Double[] DirectionalMovementIndexArray = new Double[ArraySize];

        for (i = 0; i < ArraySize; i++) {
            TrueRangeAverageArray[i] = null;
            PlusDirectionalMovementAverageArray[i] = null;
            MinusDirectionalMovementAverageArray[i] = null;
            AbsoluteDirectionalIndicatorArray[i] = null;
            DirectionalIndicatorArray[i] = null;
            DirectionalMovementIndexArray[i] = null;
        }

        // Bar 0 has no previous close, so its true-range and movement slots stay null. The window
        // sums below start at index n and reach back only to index 1.
        for (i = 1; i < ArraySize; i++) {

            Tr = HighData.get(i) - LowData.get(i);

            // True range is the largest of high-low, high minus the previous close, and the
            // previous close minus low. Example: high 12, low 10 and previous close 9 give max(2,
            // 3, -1) = 3.
            Tr = maxOfThree(Tr, HighData.get(i) - CloseData.get(i - 1), CloseData.get(i - 1) - LowData.get(i));

            TrueRangeArray[i] = Tr;

            // Each movement is floored at zero on its own. On a bar with both a higher high and a
            // lower low, both movements can be positive.
            PlusDm = max(HighData.get(i) - HighData.get(i - 1), 0.0D);
            PlusDirectionalMovementArray[i] = PlusDm;

            MinusDm = max(LowData.get(i - 1) - LowData.get(i), 0.0D);
            MinusDirectionalMovementArray[i] = MinusDm;
        }

        // These are plain n-bar sums over indices currentIndex-n+1..currentIndex, recomputed from
        // scratch for each bar rather than smoothed.
        for (int currentIndex = n; currentIndex < ArraySize; currentIndex++) {

            TrueRangeAverageArray[currentIndex] = TrueRangeArray[currentIndex];
            PlusDirectionalMovementAverageArray[currentIndex] = PlusDirectionalMovementArray[currentIndex];
            MinusDirectionalMovementAverageArray[currentIndex] = MinusDirectionalMovementArray[currentIndex];

            for (int i2 = 1; i2 < n;
                 i2++) {
                TrueRangeAverageArray[currentIndex] += TrueRangeArray[currentIndex - i2];
                PlusDirectionalMovementAverageArray[currentIndex] += PlusDirectionalMovementArray[currentIndex - i2];
                MinusDirectionalMovementAverageArray[currentIndex] += MinusDirectionalMovementArray[currentIndex - i2];
            }

            // A zero true-range sum copies the previous bar's +DI and -DI. At the first index n
            // nothing precedes, so both stay null there.
            if (TrueRangeAverageArray[currentIndex] == null || TrueRangeAverageArray[currentIndex].doubleValue() == 0.0D) {
                if (RealPlusDirectionalIndex[currentIndex - 1] != null && (
                        RealMinusDirectionalIndex[currentIndex - 1] != null)) {

                    RealPlusDirectionalIndex[currentIndex] = RealPlusDirectionalIndex[currentIndex - 1];

                    RealMinusDirectionalIndex[currentIndex] = RealMinusDirectionalIndex[currentIndex - 1];
                }

            } else {

                // Ratios are scaled by 100: a +DM sum of 3 over a true-range sum of 12 gives +DI
                // 25.
                RealPlusDirectionalIndex[currentIndex] = PlusDirectionalMovementAverageArray[currentIndex - 0] / TrueRangeAverageArray[currentIndex - 0] * 100.0D / 1.0D;

                RealMinusDirectionalIndex[currentIndex] = MinusDirectionalMovementAverageArray[currentIndex - 0] / TrueRangeAverageArray[currentIndex - 0] * 100.0D / 1.0D;
            }

            if ((RealPlusDirectionalIndex[currentIndex] != null) && (RealMinusDirectionalIndex[currentIndex] != null)) {

                AbsoluteDirectionalIndicatorArray[currentIndex] = Math.abs(RealPlusDirectionalIndex[currentIndex] - RealMinusDirectionalIndex[currentIndex]);

                DirectionalIndicatorArray[currentIndex] = RealPlusDirectionalIndex[currentIndex] + RealMinusDirectionalIndex[currentIndex];

                // DX is |+DI - -DI| / (+DI + -DI) * 100, so +DI 25 and -DI 15 give 10/40*100 = 25.
                // A zero denominator repeats the previous DX, or leaves null if there is none.
                if ((DirectionalIndicatorArray[currentIndex] == null) || (DirectionalIndicatorArray[currentIndex] == 0.0D)) {

                    if (DirectionalMovementIndexArray[(currentIndex - 1)] != null) {
                        DirectionalMovementIndexArray[currentIndex] = DirectionalMovementIndexArray[(currentIndex - 1)];
                    }

                } else {
                    DirectionalMovementIndexArray[currentIndex] = (AbsoluteDirectionalIndicatorArray[currentIndex] / DirectionalIndicatorArray[currentIndex] * 100.0D / 1.0D);
                }
            }
        }

        startIndex = -1;
        for (i = 0; i < ArraySize; i++) {
            if (DirectionalMovementIndexArray[i] != null) {
                startIndex = i;
                break;
            }
        }

        // ADX at i is the mean of the n DX values ending at i. With n 3 and the first DX at index
        // 3, ADX begins at index 5. Every DX in that window must be non-null, because += unboxes
        // it.
        if (startIndex != -1) {
            for (i = startIndex + n - 1; i < ArraySize; i++) {
                RealAverageDirectionalIndex[i] = DirectionalMovementIndexArray[i];

                for (int j = 1; j < n; j++) {
                    RealAverageDirectionalIndex[i] += DirectionalMovementIndexArray[(i - j)];
                }

                RealAverageDirectionalIndex[i] = (RealAverageDirectionalIndex[i] / n / 1.0D);
            }
        }

        startIndex = -1;
        for (i = 0; i < ArraySize; i++) {
            if (RealAverageDirectionalIndex[i] != null) {
                startIndex = i;
                break;
            }
        }
        // ADXR averages ADX at i with ADX n-1 bars earlier. Continuing the n 3 example, ADXR
        // starts at index 7, using ADX at 7 and at 5.
        if (startIndex != -1) {
            for (i = startIndex + n - 1; i < ArraySize; i++) {
                RealAverageDirectionalMovementIndexRating[i] = ((RealAverageDirectionalIndex[i] + RealAverageDirectionalIndex[(i - n + 1)]) / 2.0D);
            }
        }

        for (i = 0; i < ArraySize; i++) {
            PlusDirectionalIndex.add(RealPlusDirectionalIndex[i]);
            MinusDirectionalIndex.add(RealMinusDirectionalIndex[i]);

            AverageDirectionalIndex.add(RealAverageDirectionalIndex[i]);
            AverageDirectionalMovementIndexRating.add(RealAverageDirectionalMovementIndexRating[i]);
        }

        return true;
    }

    /**
     * The middle line is an EMA of the closes seeded on the first close, so it has a value at
     * every index and the startIndex found below is 0. The upper and lower lines scale the EMA up
     * and down by EnvelopePercent: EMA 100 with 2.5 gives 102.5 and 97.5. Returns false only for
     * an empty list or a rejected EMA, and a null close throws on unboxing. All three lists are
     * appended with size entries.
     */
    public static boolean emaEnvelope(List<Double> CloseArray, ArrayList<Double> HighEnvelopeArray, ArrayList<Double> MidEnvelopeArray, ArrayList<Double> LowEnvelopeArray, int Period, double EnvelopePercent) {
        int size = CloseArray.size();

        if (size <= 0) {
            return false;
        }

        Double[] EnvelopeHigh = new Double[size];
        Double[] ExponentialMovingAverage = new Double[size];
        Double[] EnvelopeLow = new Double[size];
        Double[] RealCloseArray = new Double[size];

        int i;
        for (i = 0; i < size; i++) {
            RealCloseArray[i] = CloseArray.get(i);
        }

        if (!exponentialMovingAverage(RealCloseArray, ExponentialMovingAverage, size, 0, Period)) {
            return false;
        }

        int startIndex = -1;
        for (i = 0; i < size; i++) {
            if (ExponentialMovingAverage[i] != null) {
                startIndex = i;
                break;
            }
        }

        if (startIndex != -1) {
            for (i = startIndex; i <= size - 1; i++) {
                EnvelopeHigh[i] = (ExponentialMovingAverage[i] * (1.0D + EnvelopePercent / 100.0D));

                EnvelopeLow[i] = (ExponentialMovingAverage[i] * (1.0D - EnvelopePercent / 100.0D));
            }
        }
        for (i = 0; i < size; i++) {
            HighEnvelopeArray.add(EnvelopeHigh[i]);
            MidEnvelopeArray.add(ExponentialMovingAverage[i]);
            LowEnvelopeArray.add(EnvelopeLow[i]);
        }

        return true;
    }

    /**
     * Computes up to five moving averages of the closes, all of one kind chosen by
     * MovingAverageType: 0 is simple, 1 is exponential and any other value is weighted. Only lines
     * whose Show flag is set are computed and appended. Each appended list gets size entries, with
     * nulls before that average starts.
     */
    public static boolean movingAverageSet(List<Double> CloseArray, List<Double> FastMovingAverageArray, List<Double> MediumFastMovingAverageArray, List<Double> MediumSlowMovingAverageArray, List<Double> SlowMovingAverageArray, List<Double> VerySlowMovingAverageArray, int FastMovingAveragePeriod, int MedFastMovingAveragePeriod, int MedSlowMovingAveragePeriod, int SlowMovingAveragePeriod, int VerySlowMovingAveragePeriod, int MovingAverageType, boolean ShowFast, boolean ShowMedFast, boolean ShowMedSlow, boolean ShowSlow, boolean ShowVerySlow) {
        boolean calculateSuccessful = false;
        boolean calculateSuccessful2 = false;
        boolean calculateSuccessful3 = false;
        boolean calculateSuccessful4 = false;
        boolean calculateSuccessful5 = false;

        int size = CloseArray.size();

        if (size <= 0) {
            return false;
        }

        Double[] FastMovingAverage = new Double[size];
        Double[] MediumFastMovingAverage = new Double[size];
        Double[] MediumSlowMovingAverage = new Double[size];
        Double[] SlowMovingAverage = new Double[size];
        Double[] VerySlowMovingAverage = new Double[size];
        Double[] RealCloseArray = new Double[size];

        for (int i = 0; i < size; i++) {
            RealCloseArray[i] = CloseArray.get(i);
        }
        if (MovingAverageType == 0) {
            // A hidden line counts as successful: its flag becomes true without the average being
            // computed.
            calculateSuccessful = (!ShowFast || simpleMovingAverage(RealCloseArray, FastMovingAverage, size, 0, FastMovingAveragePeriod));
            calculateSuccessful2 = (!ShowMedFast || simpleMovingAverage(RealCloseArray, MediumFastMovingAverage, size, 0, MedFastMovingAveragePeriod));

            calculateSuccessful3 = (!ShowMedSlow || simpleMovingAverage(RealCloseArray, MediumSlowMovingAverage, size, 0, MedSlowMovingAveragePeriod));

            calculateSuccessful4 = (!ShowSlow || simpleMovingAverage(RealCloseArray, SlowMovingAverage, size, 0, SlowMovingAveragePeriod));
            calculateSuccessful5 = (!ShowVerySlow || simpleMovingAverage(RealCloseArray, VerySlowMovingAverage, size, 0, VerySlowMovingAveragePeriod));
        } else if (MovingAverageType == 1) {
            calculateSuccessful = (!ShowFast || exponentialMovingAverage(RealCloseArray, FastMovingAverage, size, 0, FastMovingAveragePeriod));
            calculateSuccessful2 = (!ShowMedFast || exponentialMovingAverage(RealCloseArray, MediumFastMovingAverage, size, 0, MedFastMovingAveragePeriod));
            calculateSuccessful3 = (!ShowMedSlow || exponentialMovingAverage(RealCloseArray, MediumSlowMovingAverage, size, 0, MedSlowMovingAveragePeriod));
            calculateSuccessful4 = (!ShowSlow || exponentialMovingAverage(RealCloseArray, SlowMovingAverage, size, 0, SlowMovingAveragePeriod));
            calculateSuccessful5 = (!ShowVerySlow || exponentialMovingAverage(RealCloseArray, VerySlowMovingAverage, size, 0, VerySlowMovingAveragePeriod));
        } else {
            calculateSuccessful = (!ShowFast || weightedMovingAverage(RealCloseArray, FastMovingAverage, size, 0, FastMovingAveragePeriod));
            calculateSuccessful2 = (!ShowMedFast || weightedMovingAverage(RealCloseArray, MediumFastMovingAverage, size, 0, MedFastMovingAveragePeriod));
            calculateSuccessful3 = (!ShowMedSlow || weightedMovingAverage(RealCloseArray, MediumSlowMovingAverage, size, 0, MedSlowMovingAveragePeriod));
            calculateSuccessful4 = (!ShowSlow || weightedMovingAverage(RealCloseArray, SlowMovingAverage, size, 0, SlowMovingAveragePeriod));
            calculateSuccessful5 = (!ShowVerySlow || weightedMovingAverage(RealCloseArray, VerySlowMovingAverage, size, 0, VerySlowMovingAveragePeriod));
        }
        for (int i = 0; i < size; i++) {
            if (ShowFast) {
                FastMovingAverageArray.add(FastMovingAverage[i]);
            }
            if (ShowMedFast) {
                MediumFastMovingAverageArray.add(MediumFastMovingAverage[i]);
            }
            if (ShowMedSlow) {
                MediumSlowMovingAverageArray.add(MediumSlowMovingAverage[i]);
            }
            if (ShowSlow) {
                SlowMovingAverageArray.add(SlowMovingAverage[i]);
            }
            if (ShowVerySlow) {
                VerySlowMovingAverageArray.add(VerySlowMovingAverage[i]);
            }
        }

        // True when any flag is true, so a single successful or hidden line is enough. Example:
        // with every line shown, a fast period longer than the data and a slow period that fits
        // still return true, while the fast list holds only nulls. With every line hidden the
        // method returns true and appends nothing.
        return (calculateSuccessful || calculateSuccessful2 || calculateSuccessful3 || calculateSuccessful4 || calculateSuccessful5);
    }

    /**
     * MACD is the fast EMA minus the slow EMA, both seeded on the first close. The signal line is
     * an EMA of MACD seeded at index 1, and the histogram is MACD minus signal. Every output list
     * receives ArraySize entries, and RealIntersection gets 0.0 for every bar.
     */
    public static boolean macd(List<Double> CloseArray, ArrayList<Double> MACDArray, ArrayList<Double> SignalLineArray, ArrayList<Double> HistogramArray, ArrayList<Double> RealIntersection, int FastPeriod, int SlowPeriod, int SignalPeriod) {
        int ArraySize = CloseArray.size();

        if (ArraySize <= 0) {
            return false;
        }

        Double[] RealCloseArray = new Double[ArraySize];
        for (int i = 0; i < ArraySize; i++) {
            RealCloseArray[i] = CloseArray.get(i);
        }
        Double[] MACDData = new Double[ArraySize];
        Double[] SignalLineData = new Double[ArraySize];
        Double[] HistogramData = new Double[ArraySize];
        Double[] FastEMA = new Double[ArraySize];
        Double[] SlowEMA = new Double[ArraySize];

        if (!exponentialMovingAverage(RealCloseArray, FastEMA, ArraySize, 0, FastPeriod)) {
            return false;
        }

        if (!exponentialMovingAverage(RealCloseArray, SlowEMA, ArraySize, 0, SlowPeriod)) {
            return false;
        }

        // Index 0 stays null and MACD values start at index 1, which is why the signal EMA is
        // seeded there.
        for (int i = 1; i < ArraySize; i++) {
            MACDData[i] = (FastEMA[i] - SlowEMA[i]);
        }
        // With a single bar there is no index 1, and exponentialMovingAverage would reject
        // startIndex 1 anyway. So the signal step is skipped and the call still returns true.
        if (1 <= ArraySize - 1 &&
                !exponentialMovingAverage(MACDData, SignalLineData, ArraySize, 1, SignalPeriod)) {
            return false;
        }

        // The histogram starts at index 2 because at index 1 the signal equals its seed, MACD[1].
        // Slot 1 stays null.
        for (int i = 2; i <= ArraySize - 1; i++) {

            HistogramData[i] = (MACDData[i] - SignalLineData[i]);
        }

        for (int i = 0; i < ArraySize; i++) {
            MACDArray.add(MACDData[i]);
            SignalLineArray.add(SignalLineData[i]);
            HistogramArray.add(HistogramData[i]);
            RealIntersection.add(0.0D);
        }

        return true;
    }


    /**
     * ROC100Array gets close[i] / close[i-Period] * 100, so a close of 110 over 100 gives 110.
     * ROCArray gets a flat baseline of 100 per bar. The output lists carry state from earlier
     * calls, and their lengths decide how much is recomputed.
     */
    public static boolean rateOfChange(List<Double> CloseArray, ArrayList<Double> ROC100Array, ArrayList<Double> ROCArray, int Period) {
        int ArraySize = CloseArray.size();

        if (ArraySize <= 0) {
            return false;
        }
        if (ArraySize <= Period) {
            return false;
        }

        // Outputs of equal size that are no longer than the input are reused. At full length only
        // the last bar is recomputed; a shorter length keeps its values and only the new bars are
        // appended. Any other shape clears both lists and rebuilds them from scratch.
        if (ROC100Array.size() <= ArraySize && ROC100Array.size() == ROCArray.size()) {

            if (ROC100Array.size() == ArraySize) {

                ROC100Array.set(ArraySize - 1, CloseArray.get(ArraySize - 1) / CloseArray.get(ArraySize - 1 - Period) * 100.0D);

                ROCArray.set(ArraySize - 1, 100.0D);
            }
        } else {
            ROC100Array.clear();
            ROCArray.clear();
        }

        // ArraySize2 counts the bars not yet in the outputs. It is zero when the lengths were
        // already equal, so the loops below then do nothing.
        int ArraySize2 = ArraySize - ROC100Array.size();
        Double[] RealRoc100 = new Double[ArraySize2];

        int CurrentIndex = ArraySize - ROC100Array.size() - 1;
        // Fills from the newest bar backwards into RealRoc100 at position i minus the stored
        // length. Bars with i below Period have no earlier close and stay null. Trace: 5 closes,
        // Period 2 and empty outputs fill slots 4, 3 and 2, while slots 0 and 1 stay null.
        for (int i = ArraySize - 1; (i > Period - 1) && (i > ROC100Array.size() - 1); i--) {

            RealRoc100[CurrentIndex] = (CloseArray.get(i) / CloseArray.get(i - Period) * 100.0D);

            CurrentIndex--;
        }
        for (int i = 0; i < ArraySize2; i++) {

            ROC100Array.add(RealRoc100[i]);

            ROCArray.add(100.0D);
        }
        return true;
    }

    /**
     * Keeps a running total that adds a bar's volume when its price rises from the previous bar,
     * subtracts it when the price falls, and repeats the total when the price is unchanged. The
     * output list carries state between calls and decides how much is recomputed; a full rebuild
     * puts 0.0 at index 0. Returns false when the series share fewer than two bars, or when any
     * compared bar has a null value.
     */
    public static boolean onBalanceVolume(List<Double> CloseArray, List<Double> HighArray, List<Double> LowArray, List<Long> VolumeArray, ArrayList<Double> OnBalanceVolumeArray, boolean UseTypicalPrice) {
        int RealArraySize = CloseArray.size();
        // Works on the length of the shortest of the four series.
        RealArraySize = Math.min(HighArray.size(), RealArraySize);
        RealArraySize = Math.min(LowArray.size(), RealArraySize);
        RealArraySize = Math.min(VolumeArray.size(), RealArraySize);

        if (RealArraySize <= 1) {
            return false;
        }

        Double[] OnBalanceVolumeData;
        int StartIndex = 1;
        int EndIndex = RealArraySize - 1;
        boolean CurrentSection = false;

        // A list holding more than one value and no longer than the input is reused. Otherwise it
        // is cleared and rebuilt from a starting total of 0.
        if (OnBalanceVolumeArray.size() <= RealArraySize && OnBalanceVolumeArray.size() > 1) {

            // Equal length means the last bar is being updated. Only that bar is recomputed, from
            // the second-to-last stored total, and it overwrites the last entry.
            if (OnBalanceVolumeArray.size() == RealArraySize) {

                CurrentSection = true;
                OnBalanceVolumeData = new Double[2];
                OnBalanceVolumeData[0] = OnBalanceVolumeArray.get(OnBalanceVolumeArray.size() - 2);
                StartIndex = EndIndex;
            } else {
                // Shorter list: slot 0 carries the last stored total, and the new bars start at
                // the stored length.
                OnBalanceVolumeData = new Double[RealArraySize - OnBalanceVolumeArray.size() + 1];

                if (OnBalanceVolumeArray.size() == 0) {
                    OnBalanceVolumeData[0] = 0.0D;
                } else {
                    OnBalanceVolumeData[0] = OnBalanceVolumeArray.get(OnBalanceVolumeArray.size() - 1);
                }
                StartIndex = OnBalanceVolumeArray.size();
            }
        } else {
            OnBalanceVolumeArray.clear();
            OnBalanceVolumeData = new Double[RealArraySize];
            OnBalanceVolumeData[0] = 0.0D;
        }

        // Slot 0 of the scratch array is the carried starting total, and new totals go from slot 1
        // on.
        int CurrentIndex = 1;

        for (int i = StartIndex; i <= EndIndex; i++) {
            double ClosePrice = 0.0D;
            double PreviousClosePrice = 0.0D;
            double ObvValue = 0.0D;

            if (CloseArray.get(i) == null || HighArray.get(i) == null || LowArray.get(i) == null
                    || VolumeArray.get(i) == null) {
                return false;
            }

            if (CloseArray.get(i - 1) == null || HighArray.get(i - 1) == null || LowArray.get(i - 1) == null
                    || VolumeArray.get(i - 1) == null) {
                return false;
            }

            ObvValue = VolumeArray.get(i).longValue();
            // ClosePrice holds the earlier bar and PreviousClosePrice the later one. Only their
            // order matters for the sign test below.
            if (!UseTypicalPrice) {
                ClosePrice = CloseArray.get(i - 1);
                PreviousClosePrice = CloseArray.get(i);
            } else {
                // Typical-price mode compares high+low+2*close scaled by 10000. Scaling by a
                // positive constant and leaving out the division by 4 do not change which of the
                // two values is larger.
                ClosePrice = HighArray.get(i - 1) * 10000.0D + LowArray.get(i - 1) * 10000.0D + CloseArray.get(i - 1) * 10000.0D * 2.0D;

                PreviousClosePrice = HighArray.get(i) * 10000.0D + LowArray.get(i) * 10000.0D + CloseArray.get(i) * 10000.0D * 2.0D;
            }

            // Example: closes 10, 11, 11, 9 with volumes 100, 200, 300, 400 give totals 0, 200,
            // 200, -200.
            if (PreviousClosePrice - ClosePrice > 0.0D) {
                OnBalanceVolumeData[CurrentIndex] = (OnBalanceVolumeData[(CurrentIndex - 1)] + ObvValue);
            } else if (PreviousClosePrice - ClosePrice < 0.0D) {
                OnBalanceVolumeData[CurrentIndex] = (OnBalanceVolumeData[(CurrentIndex - 1)] - ObvValue);
            } else {
                OnBalanceVolumeData[CurrentIndex] = OnBalanceVolumeData[(CurrentIndex - 1)];
            }

            CurrentIndex++;
        }

        // Slot 0 held only the carried starting value, which is already in the list or is added as
        // 0.0 below, so it is not written back.
        OnBalanceVolumeData[0] = null;

        if (CurrentSection) {

            OnBalanceVolumeArray.set(OnBalanceVolumeArray.size() - 1, OnBalanceVolumeData[(OnBalanceVolumeData.length - 1)]);
        } else {
            // After a full rebuild the list is empty, so the 0.0 start goes in first. In the
            // append case the stored values already include the start.
            if (OnBalanceVolumeArray.size() <= 0) {
                OnBalanceVolumeArray.add(0.0D);
            }
            for (int i = 1; i < OnBalanceVolumeData.length; i++) {
                OnBalanceVolumeArray.add(OnBalanceVolumeData[i]);
            }
        }

        return true;
    }

    /**
     * Uses the same incremental scheme as rateOfChange, but stores the percent change
     * close[i]/close[i-Period]*100 - 100 with a 0.0 baseline, so 110 over 100 gives 10. Leaves the
     * lists untouched when there are no more than Period closes. When the outputs already match
     * the input length, only the last bar is recomputed and the method returns early.
     */
    public static void percentChange(List<Double> CloseArray, ArrayList<Double> ChangePercentArray, ArrayList<Double> ChangePercentBaseArray, int Period) {
        int ArraySize = CloseArray.size();

        if (ArraySize <= 0) {
            return;
        }

        if (ArraySize <= Period) {
            return;
        }

        if (ChangePercentArray.size() <= ArraySize && ChangePercentArray.size() == ChangePercentBaseArray.size()) {
            if (ChangePercentArray.size() == ArraySize) {
                ChangePercentArray.set(ArraySize - 1, CloseArray.get(ArraySize - 1) / CloseArray.get(ArraySize - 1 - Period) * 100.0D - 100.0D);
                ChangePercentBaseArray.set(ArraySize - 1, 0.0D);
                return;
            }
        } else {
            ChangePercentArray.clear();
            ChangePercentBaseArray.clear();
        }

        int ArraySize2 = ArraySize - ChangePercentArray.size();
        Double[] RealPercentDifference = new Double[ArraySize2];

        int CurrentIndex = ArraySize - ChangePercentArray.size() - 1;
        // Same backward fill as rateOfChange; slots with i below Period stay null.
        for (int i = ArraySize - 1; (i > Period - 1) && (i > ChangePercentArray.size() - 1); i--) {

            RealPercentDifference[CurrentIndex] = (CloseArray.get(i) / CloseArray.get(i - Period) * 100.0D - 100.0D);
            CurrentIndex--;
        }
        for (int i = 0; i < ArraySize2; i++) {

            ChangePercentArray.add(RealPercentDifference[i]);

            ChangePercentBaseArray.add(0.0D);
        }
    }

    /**
     * Seeds from the first window of RsiPeriod changes that contains a loss. Sums are reset for
     * each window, so earlier windows that had no loss do not add to AverageP. Wilder
     * smoothing follows from the seed on. Returns false if no window has a loss.
     */
    public static boolean relativeStrengthIndex(List<Double> CloseArray, ArrayList<Double> RealRsiArray, ArrayList<Double> RealRsiAverageArray, boolean ShowSmoothedRsi, int RsiPeriod, int RsiAveragePeriod) {
        int ArraySize = CloseArray.size();

        // At least RsiPeriod+1 closes are needed to form one window of RsiPeriod changes.
        if (ArraySize < RsiPeriod + 1) {
            return false;
        }

        Double[] RsiData = new Double[ArraySize];
        Double[] RsiAverageData = new Double[ArraySize];

        double AverageP = 0.0D;
        double AverageN = 0.0D;
        double p = 0.0D;
        // CurrentIndex is the number of possible window starts; the window starting at i covers
        // closes i through i+RsiPeriod.
        int CurrentIndex = ArraySize - RsiPeriod;
        int i = 0;
        while (i < CurrentIndex) {
            //Calculate Start rsi value
            AverageP = 0.0D;
            AverageN = 0.0D;
            if (CloseArray.get(i) == null) {
                return false;
            }
            p = CloseArray.get(i);
            for (int j = 1; j <= RsiPeriod; j++) {
                if (CloseArray.get(i + j) == null) {
                    return false;
                }
                // An unchanged close falls into the gain branch but adds zero.
                if (CloseArray.get(i + j) >= p)
                    AverageP += CloseArray.get(i + j) - p;
                else {
                    AverageN += p - CloseArray.get(i + j);
                }
                p = CloseArray.get(i + j);
            }
            if (AverageN != 0.0D) {
                break;
            }
            i++;
        }
        // No window contained a loss, so nothing is appended.
        if (i >= CurrentIndex)
            return false;

        int SeedIndex = i + RsiPeriod;

        AverageP /= RsiPeriod;
        AverageN /= RsiPeriod;

        // The seed RSI sits at the window's last close. Example: an average gain of 1 and an
        // average loss of 0.5 give RS 2 and an RSI of 100-100/3 = 66.67.
        RsiData[SeedIndex] = (100.0D - 100.0D / (1.0D + AverageP / AverageN));

        for (i = SeedIndex + 1; i <= ArraySize - 1; i++) {

            if (CloseArray.get(i) == null) {
                return false;
            }
            p = CloseArray.get(i);

            // Wilder smoothing: new average = (old average*(RsiPeriod-1) + change)/RsiPeriod. With
            // RsiPeriod 14, an old gain of 1 and a rise of 2, this gives 15/14, about 1.071.
            AverageP *= (RsiPeriod - 1);
            AverageN *= (RsiPeriod - 1);
            if (p >= CloseArray.get(i - 1))
                AverageP += p - CloseArray.get(i - 1);
            else {
                AverageN += CloseArray.get(i - 1) - p;
            }
            AverageP /= RsiPeriod;
            AverageN /= RsiPeriod;
            // When either smoothed average is exactly zero, the RSI for that bar is written as 0.
            if ((AverageP == 0.0D) || (AverageN == 0.0D))
                RsiData[i] = 0.0D;
            else {
                RsiData[i] = (100.0D - 100.0D / (1.0D + AverageP / AverageN));
            }
        }

        if (ShowSmoothedRsi) {
            int startIndex = -1;
            for (i = 0; i < ArraySize; i++) {
                if (RsiData[i] != null) {
                    startIndex = i;
                    break;
                }
            }

            if (startIndex != -1) {
                // The smoothed line is a simple average of the RSI values from the seed on. If
                // fewer than RsiAveragePeriod RSI values exist, nothing is written and the average
                // stays null.
                simpleMovingAverage(RsiData, RsiAverageData, ArraySize, startIndex, RsiAveragePeriod);
            }

        }
        // Both lists get ArraySize entries; the average list is all null when ShowSmoothedRsi is
        // false.
        for (i = 0; i < ArraySize; i++) {
            RealRsiArray.add(RsiData[i]);
            RealRsiAverageArray.add(RsiAverageData[i]);
        }
        return true;
    }

    /**
     * Copies the first n highs and lows into primitive pairs, where a null throws on unboxing,
     * then runs computeParabolicSar. The n results are inserted at positions 0..n-1 with
     * add(index), so entries already in RealSarArray shift behind them. Bars without a computed
     * SAR come out as 0.0, which covers every bar when fewer than four are given.
     */
    public static void parabolicSar(double maxAf, double minAf, List<Double> HighDeckData1, List<Double> LowDeckData1, List<Double> RealSarArray, int n) {
        double[][] realHL = new double[n][2];
        double[] realSar = new double[n];

        for (int i = 0; i < n; i++) {
            realHL[i][0] = HighDeckData1.get(i);
            realHL[i][1] = LowDeckData1.get(i);
        }

        computeParabolicSar(maxAf, minAf, realHL, realSar, n);

        for (int i = 0; i < n; i++) {
            RealSarArray.add(i, realSar[i]);
        }
    }

    /**
     * Picks the opening trend from the first change in highs and seeds the SAR from the last two
     * bars' extremes. It then steps bar by bar: the SAR moves toward the extreme point by the
     * acceleration factor, flips when price crosses it, and is clamped by the two previous bars.
     * cur and prev hold the last two bars processed. Leading slots are back-filled at the end.
     */
    private static void computeParabolicSar(double maxAf, double minAf, double[][] realHL, double[] realSar, int n) {
        if (n < 2) {
            return;
        }
        // trend direction: 1 rising, -1 falling, 0 not yet known
        int startFlag = 0;

        int i = 0;
        double[] cur = realHL[0];
        double[] prev = null;

        // look for the first bar whose high differs from the previous one to pick the initial trend
        while (startFlag == 0) {
            // The search starts at bar 1 and stops at n-2, so that at least two bars remain for
            // the main loop.
            i++;
            if (i >= n - 2) {
                break;
            }
            double[] next = realHL[i];
            double high = next[0];
            double prevHigh = cur[0];

            if (high - prevHigh > computeTolerance(high, prevHigh)) {
                startFlag = 1;
            } else if (high - prevHigh < -computeTolerance(high, prevHigh)) {
                startFlag = -1;
            }
            prev = cur;
            cur = next;
        }

        // Reaching n-2 means no high changed by more than the tolerance, so realSar stays
        // zero-filled.
        if (i == n - 2) {
            return;
        }
        if (prev == null) {
            return;
        }

        // For a falling trend the starting SAR is the higher of the two highs and the extreme
        // point the lower of the two lows; a rising trend swaps them.
        double pSar = maxWithTolerance(cur[0], prev[0]);
        double ep = minWithTolerance(cur[1], prev[1]);
        if (startFlag > 0) {
            double tmp = pSar;
            pSar = ep;
            ep = tmp;
        }
        realSar[i] = pSar;

        // af starts at minAf and grows by a fixed 0.02 on each new extreme, up to maxAf.
        double af = minAf;

        while (++i < n) {
            double[] next = realHL[i];
            // Example: pSar 10, ep 12 and af 0.02 give sar 10.04.
            double sar = pSar + (ep - pSar) * af;
            double[] older;

            if (startFlag < 0) {
                double high = next[0];
                // In a falling trend, a high above the projected SAR reverses the trend to rising.
                // The SAR jumps to the old extreme low and that high becomes the new extreme
                // point.
                if (sar < high) {
                    af = minAf;
                    older = cur;
                    startFlag = -startFlag;
                    pSar = ep;
                    ep = high;
                } else {
                    if (cur == null || prev == null) {
                        return;
                    }
                    // Otherwise the SAR is raised to at least the last two highs, so it stays
                    // above recent prices.
                    pSar = maxOfThreeWithTolerance(sar, cur[0], prev[0]);
                    older = cur;

                    // A new lower low moves the extreme point and raises the factor by 0.02,
                    // capped at maxAf.
                    double tmp = minWithTolerance(ep, next[1]);
                    if (!approxEqual(tmp, ep)) {
                        af += 0.02D;
                    }
                    if (af > maxAf) {
                        af = maxAf;
                    }
                    ep = tmp;
                }
            } else {
                older = cur;
                double low = next[1];
                // Mirror for a rising trend: a low below the projected SAR reverses the trend to
                // falling.
                if (sar > low) {
                    af = minAf;
                    startFlag = -startFlag;
                    pSar = ep;
                    ep = low;
                } else {
                    // The SAR is held at or below the last two lows.
                    pSar = minOfThreeWithTolerance(sar, older[1], prev[1]);

                    double tmp = maxWithTolerance(ep, next[0]);
                    if (!approxEqual(tmp, ep)) {
                        af += 0.02D;
                    }
                    if (af > maxAf) {
                        af = maxAf;
                    }
                    ep = tmp;
                }
            }

            realSar[i] = pSar;
            cur = next;
            // Shifts the two-bar window: the bar just before next becomes prev.
            prev = older;
        }

        // fill the leading unset values with the first computed SAR
        int replaceIdx = 0;
        // Values within tolerance of 0 count as unset, and every slot before the first set value
        // takes that value.
        while (approxEqual(realSar[replaceIdx], 0.0D)) {
            replaceIdx++;
        }
        int idx = 0;
        while (idx < replaceIdx) {
            realSar[(idx++)] = realSar[replaceIdx];
        }
    }

    /**
     * %K is the close's position within the StochasticPeriod-bar high-low range, scaled to 0..100.
     * %D is an EMA of %K over FullPeriod, seeded on the first %K. Both lists receive RealArraySize
     * entries. With fewer bars than StochasticPeriod no %K exists, so %D is skipped and every
     * entry is null, yet the method returns true. Only closes are checked for null; a null high or
     * low throws.
     */
    public static boolean stochastic(List<Double> CloseData, List<Double> HighData, List<Double> LowData, ArrayList<Double> Stochastic1Data, ArrayList<Double> Stochastic2Data, int StochasticPeriod, int FullPeriod) {
        int RealArraySize = CloseData.size();

        if (RealArraySize <= 0) {
            return false;
        }

        Double[] RealPercentK = new Double[RealArraySize];
        Double[] RealPercentD = new Double[RealArraySize];

        // %K is stored at each window's last bar, starting at index StochasticPeriod-1.
        int CurrentIndex = StochasticPeriod - 1;
        double MaxHigh = 0.0D;
        double MinMinLow = 0.0D;

        for (int i = 0; i <= RealArraySize - StochasticPeriod; i++) {
            int j;
            for (j = 0; j < StochasticPeriod; j++) {
                if (CloseData.get(i + j) == null) {
                    return false;
                }
                if (j == 0) {
                    MaxHigh = HighData.get(i + j);
                    MinMinLow = LowData.get(i + j);
                } else {
                    if (HighData.get(i + j) > MaxHigh) {
                        MaxHigh = HighData.get(i + j);
                    }
                    if (MinMinLow > LowData.get(i + j)) {
                        MinMinLow = LowData.get(i + j);
                    }
                }
            }
            // After the inner loop j equals StochasticPeriod, so i+j-1 is the window's last close.
            // Example: high 12, low 8 and close 11 give (11-8)*100/4 = 75. A flat range or a close
            // below the low gives 0.
            if (MaxHigh != MinMinLow) {
                if (!(CloseData.get(i + j - 1) < MinMinLow))
                    RealPercentK[CurrentIndex] = ((CloseData.get(i + j - 1) - MinMinLow) * 100.0D / (MaxHigh - MinMinLow));
                else
                    RealPercentK[CurrentIndex] = 0.0D;
            } else {
                RealPercentK[CurrentIndex] = 0.0D;
            }
            // Clamps to 0..100; a close above the window high would otherwise exceed 100.
            if (RealPercentK[CurrentIndex] > 100.0D) {
                RealPercentK[CurrentIndex] = 100.0D;
            }
            if (RealPercentK[CurrentIndex] < 0.0D) {
                RealPercentK[CurrentIndex] = 0.0D;
            }

            CurrentIndex++;
        }
        int StartIndex = -1;
        for (int i = 0; i < RealArraySize; i++) {
            if (RealPercentK[i] != null) {
                StartIndex = i;
                break;
            }
        }

        if (StartIndex != -1 &&
                !exponentialMovingAverage(RealPercentK, RealPercentD, RealArraySize, StartIndex, FullPeriod)) {
            return false;
        }

        for (int i = 0; i < RealArraySize; i++) {
            Stochastic1Data.add(RealPercentK[i]);
            Stochastic2Data.add(RealPercentD[i]);
        }

        return true;
    }

    /**
     * Runs stochastic, which appends %K and %D to Stochastic1Data and Stochastic2Data, then
     * applies a second FullPeriod EMA to %D and appends it to G. Stochastic2Data is read back from
     * index 0, so it must be empty before the call for its indices to line up with the new bars.
     * Returns false when stochastic fails, when no %D value exists, or when the EMA fails. In the
     * last two cases the stochastic lists have already been appended.
     */
    public static boolean stochasticEma(List<Double> CloseData, List<Double> HighData, List<Double> LowData, ArrayList<Double> Stochastic1Data, ArrayList<Double> Stochastic2Data, ArrayList<Double> G, int StochasticPeriod, int FullPeriod) {
        int RealArraySize = CloseData.size();

        Double[] K = new Double[RealArraySize];
        Double[] D = new Double[RealArraySize];
        if (stochastic(CloseData, HighData, LowData, Stochastic1Data, Stochastic2Data, StochasticPeriod, FullPeriod)) {
            int StartIndex = -1;
            for (int i = 0; i < RealArraySize; i++) {
                if (Stochastic2Data.get(i) != null) {
                    StartIndex = i;
                    break;
                }
            }
            if (StartIndex != -1) {
                for (int i = 0; i < Stochastic2Data.size(); i++)
                    K[i] = Stochastic2Data.get(i);

                if (!exponentialMovingAverage(K, D, RealArraySize, StartIndex, FullPeriod))
                    return false;

                for (int i = 0; i < RealArraySize; i++) {
                    G.add(D[i]);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Converts the long series to doubles, appending only positions from DataArray's current size
     * on, so repeat calls extend DataArray instead of redoing it. With ShowAverage, SmoothedArray
     * is appended with ArraySize entries: a simple moving average of DataArray whose window is
     * ExponentialPeriod, starting at the first value.
     */
    public static boolean smoothLongSeries(List<Long> CloseArray, List<Double> DataArray, List<Double> SmoothedArray, boolean ShowAverage, int AveragePeriod, int ExponentialPeriod) {
        int ArraySize = CloseArray.size();

        if (ArraySize <= 0) {
            return false;
        }
        String temp = "";
        double Volume = 0.0D;
        for (int i = DataArray.size(); i < ArraySize; i++) {

            // Converts through the string form; a null element throws.
            temp = CloseArray.get(i).toString();
            Volume = Double.parseDouble(temp);
            DataArray.add(i, Volume);
        }
        if (ShowAverage) {
            Double[] Data = new Double[ArraySize];
            Double[] Average = new Double[ArraySize];
            for (int i = 0; i < ArraySize; i++) {
                Data[i] = DataArray.get(i);
            }

            int StartIndex = -1;

            for (int i = 0; i < ArraySize; i++) {
                if (Data[i] != null) {
                    StartIndex = i;
                    break;
                }
            }

            if (StartIndex != -1) {
                // If the series is shorter than the window, nothing is written and SmoothedArray
                // receives only nulls.
                simpleMovingAverage(Data, Average, ArraySize, StartIndex, ExponentialPeriod);
            }
            for (int i = 0; i < ArraySize; i++) {
                SmoothedArray.add(Average[i]);
            }
        }
        return true;
    }

    /**
     * Computes %R for each WillsPeriod-bar window of highs and lows, stored at the window's last
     * bar, with an optional simple average over WillsAveragePeriod. Windows run to the end of
     * HighDeckData1, so LowDeckData1 must be at least as long and CloseDeckData no shorter,
     * because results go into arrays sized by the closes. Both lists get ArraySize entries, and
     * the average list is null when ShowAverage is false. Returns false on empty closes or a
     * rejected average; in that second case nothing is appended.
     */
    public static boolean williamsR(List<Double> HighDeckData1, List<Double> LowDeckData1, List<Double> CloseDeckData, List<Double> RealWillsArray, List<Double> RealWillsAverageArray, int WillsPeriod, int WillsAveragePeriod, boolean ShowAverage) {
        int ArraySize = CloseDeckData.size();

        if (ArraySize <= 0) {
            return false;
        }

        Double[] TempWillsArray = new Double[ArraySize];
        Double[] WillsAverageArray = new Double[ArraySize];

        for (int i = WillsPeriod; i < HighDeckData1.size() + 1; i++) {
            List<Double> HighSubArray = HighDeckData1.subList(i - WillsPeriod, i);

            List<Double> LowSubArray = LowDeckData1.subList(i - WillsPeriod, i);

            double HighestHigh = highest(HighSubArray);
            double LowestLow = lowest(LowSubArray);

            // Example: highest 20, lowest 10 and close 12 give (20-12)/10 * -100 = -80. Values run
            // from 0 at the window high down to -100 at the low.
            TempWillsArray[(i - 1)] = williamsPercent(HighestHigh, LowestLow, CloseDeckData.get(i - 1));
        }

        if (ShowAverage) {
            boolean calculateSuccessful = false;
            int StartIndex = -1;

            for (int i = 0; i < TempWillsArray.length; i++) {
                if (TempWillsArray[i] != null) {
                    StartIndex = i;
                    break;
                }
            }
            if (StartIndex != -1) {
                calculateSuccessful = simpleMovingAverage(TempWillsArray, WillsAverageArray, ArraySize, StartIndex, WillsAveragePeriod);

                if (!calculateSuccessful) {
                    return false;
                }
            }

        }

        for (int i = 0; i < ArraySize; i++) {
            RealWillsAverageArray.add(WillsAverageArray[i]);
            RealWillsArray.add(TempWillsArray[i]);
        }
        return true;
    }

    /**
     * True when the difference lies within plus or minus the tolerance, bounds included. Each call
     * also rewrites the shared tolerance field through computeTolerance.
     */
    public static boolean approxEqual(double value1, double value2) {
        double diff = value1 - value2;
        return !(diff > computeTolerance(value1, value2)) && !(diff < -computeTolerance(value1, value2));
    }

    /**
     * Starts from the first element, so the list must be non-empty; a null element throws on
     * unboxing.
     */
    private static Double highest(List List) {
        Double ListHigh = (Double) List.get(0);

        for (int i = 1; i < List.size(); i++) {
            double Temp = (Double) List.get(i);

            if (ListHigh < Temp) {
                ListHigh = Temp;
            }
        }
        return ListHigh;
    }

    /**
     * Same scan as highest, keeping the smaller value; it also needs a non-empty list without
     * nulls.
     */
    private static Double lowest(List List) {
        Double ListLow = (Double) List.get(0);

        for (int i = 1; i < List.size(); i++) {
            double Temp = (Double) List.get(i);
            if (ListLow > Temp) {
                ListLow = Temp;
            }
        }
        return ListLow;

    }

    /**
     * Counts how many powers of ten make the value whole in double arithmetic. For 1.25 the count
     * is 2, since 12.5 is not whole and 125 is. Because most decimals are not exact in binary, the
     * count can be larger than the digits one would write. Whole numbers return 0 at once.
     */
    private static int decimalPlaces(double value) {
        int decimalPlaces = 0;
        if (value == (long) value) {
            return 0;
        }
        do {
            decimalPlaces++;
        } while ((Math.pow(10.0, decimalPlaces) * value % 1.0D) != 0.0D);

        return decimalPlaces;
    }

    /**
     * A flat range returns 0 instead of dividing by zero.
     */
    private static double williamsPercent(double maxNumber, double minNumber, double closePrice) {
        double result = 0.0D;
        if (maxNumber != minNumber) {
            result = (maxNumber - closePrice) / (maxNumber - minNumber) * -100.0D;
        }

        return result;
    }

    // values with more than four decimals are compared with a finer tolerance
    public static double computeTolerance(double value1, double value2) {
        // Picks between the two tolerances by the larger decimal count of the two inputs: 1.25 and
        // 3.5 give 2 places and so 0.001. The choice is stored in the static field before it is
        // returned.
        int decimalPlaces1 = decimalPlaces(value1);
        int decimalPlaces2 = decimalPlaces(value2);
        int maxDecimalPlaces = Math.max(decimalPlaces1, decimalPlaces2);

        if (maxDecimalPlaces > 4)
            tolerance = 1.0E-006D;
        else {
            tolerance = 0.001D;
        }
        return tolerance;
    }

}
