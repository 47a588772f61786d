/*
 * Five constants naming the open, high, low, close and volume fields.
 */
package app.chart.range;

public enum PriceField {
    OPEN,
    HIGH,
    LOW,
    CLOSE,
    VOLUME;
}
