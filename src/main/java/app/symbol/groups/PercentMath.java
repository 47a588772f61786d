/*
 * Multiplies by 10000, rounds with Math.round and divides back, so 0.33333 becomes 3333.3, then
 * 3333, then 0.3333.
 */
package app.symbol.groups;

/**
 * Rounds the share ratios of the bid/ask, buy/sell and turnover bars (fractions of 1) to four
 * decimal places, half up, so that 0.625 stays 0.625 and 2/3 becomes 0.6667.
 */
public class PercentMath {

    public static double round(double ratio) {
        return Math.round(ratio * 10000d) / 10000d;
    }
}
