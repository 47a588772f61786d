/*
 * A mutable holder of one boxed value; getValue returns null until a value is set.
 */
package quote.series;

/**
 * One value of a product in an ExchangeMap; the legacy indicators store each output value in one.
 */
public class SeriesEntry {

    private Double value;

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
