/*
 * Mutable broker record holding code, name, price, change, ratio and a price history, all filled
 * through setters.
 */
package marketdata;

import java.util.List;

public class Broker {

    private String code;
    private Double change;
    private Double price;
    private Double ratio;
    private List<Double> priceHistory;

    private String name;

    public Broker() {}

    public void setRatio(Double ratio) {
        this.ratio = ratio;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The caller's list object itself is kept, so later changes the caller makes to it show here
     * too.
     */
    public void setPriceHistory(List<Double> priceHistory) {
        this.priceHistory = priceHistory;
    }

    public void setChange(Double change) {
        this.change = change;
    }
}
