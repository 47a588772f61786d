/*
 * Nothing here computes amount: setPrice and setRatio leave it unchanged, so the caller must call
 * setAmount after them. Amount reads 0.0 until set, while price and ratio read null.
 */
package app.model;

/**
 * A price, a ratio applied to it and the resulting amount (price times ratio).
 */
public class PriceValue {

    private Double price;
    private Double ratio;
    private double amount;

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
