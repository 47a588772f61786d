/*
 * Stores values only: setVolume and setPrice leave vwap untouched, and it stays 0.0 until setVwap
 * runs. getValue returns vwap; volume and price are null until set.
 */
package app.model;

/**
 * A volume and the total it is compared with (price total), arriving one at a time, and their
 * quotient.
 */
public class VwapValue {

    private Long volume;
    private Double price;
    private double vwap;

    public Long getVolume() {
        return volume;
    }

    public void setVolume(Long volume) {
        this.volume = volume;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setVwap(double vwap) {
        this.vwap = vwap;
    }

    public double getValue() {
        return vwap;
    }
}
