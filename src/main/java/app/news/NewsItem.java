/*
 * Holds the six text fields of one quote row; the grid reads only name and price, and toString
 * joins the fields with spaces.
 */
package app.news;

public class NewsItem {
    private String name,price,volume,change,code,rate;

    /**
     * The argument order differs from the field order, with change placed before code and volume.
     */
    public NewsItem(String name, String price, String change, String code, String volume, String rate) {
        this.name = name;
        this.price = price;
        this.change = change;
        this.code = code;
        this.volume = volume;
        this.rate = rate;
    }

    public String getName() {
        return name;
    }

    public String getChange() {
        return change;
    }

    public String getRate() {
        return rate;
    }

    public String getPrice() {
        return price;
    }

    public String getVolume() {
        return volume;
    }

    @Override
    public String toString() {
        return name+"  "+price+"   "+code+"  "+change+" "+rate;
    }
}
