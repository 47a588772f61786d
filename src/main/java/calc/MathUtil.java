/*
 * Stateless static helpers: list extremes that skip nulls, the SAR clamps, and an equality test
 * with a fixed tolerance.
 */
package calc;

import java.util.List;

/**
 * Small numeric helpers the indicator calculators share.
 */
public final class MathUtil {
    /** Two doubles closer than this count as equal. */
    private static final double EPSILON = 1e-9;

    private MathUtil() {
    }

    public static double max(double a, double b) {
        return Math.max(a, b);
    }

    public static double min(double a, double b) {
        return Math.min(a, b);
    }

    /**
     * Largest non-null value of the list, or NaN when there is none.
     */
    public static double max(List<Double> values) {
        double result = Double.NaN;
        for (Double value : values) {
            // A NaN element cannot win, because a NaN result is always replaced and a NaN value
            // never compares greater. For example, [3.0, null, 7.0, 5.0] gives 7.0, and an empty
            // or all-null list gives NaN.
            if (value != null && (Double.isNaN(result) || value > result)) result = value;
        }
        return result;
    }

    /**
     * Smallest non-null value of the list, or NaN when there is none.
     */
    public static double min(List<Double> values) {
        double result = Double.NaN;
        for (Double value : values) {
            // The same rules as the list max, with the comparison reversed: [3.0, null, 7.0] gives
            // 3.0.
            if (value != null && (Double.isNaN(result) || value < result)) result = value;
        }
        return result;
    }

    /**
     * Raises value to the higher of the two highs, so a falling SAR never sits below them.
     */
    public static double clampToHigh(double value, double high1, double high2) {
        // Value 10 with highs 12 and 11 gives 12; value 15 stays 15.
        return Math.max(value, Math.max(high1, high2));
    }

    /**
     * Lowers value to the lower of the two lows, so a rising SAR never sits above them.
     */
    public static double clampToLow(double value, double low1, double low2) {
        // Value 10 with lows 8 and 9 gives 8; value 5 stays 5.
        return Math.min(value, Math.min(low1, low2));
    }

    public static boolean isEqual(double a, double b) {
        // The tolerance is absolute, not scaled by size, so 0.1 + 0.2 and 0.3 count as equal. A
        // NaN on either side always gives false.
        return Math.abs(a - b) < EPSILON;
    }
}
