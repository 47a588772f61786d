/*
 * Two public mutable doubles with no checks; readers have to test them with Double.isNaN, because
 * NaN never equals itself.
 */
package app.quote6;

/**
 * The small chart's current price scale as ChartController sets it: the tick spread the y axis
 * snaps to (DataLoadScreen.getSpreadFor the last price) and the last price; NaN while unknown.
 */
public class PriceScale {
    public double spread = Double.NaN;
    public double price = Double.NaN;
}
