package model.ipo;

public class IpoResult {

    public String name;
    public String stockCode;
    public String currency;
    public String amount;

    /**
     * Only amount, name, stockCode and currency are kept; code and condition are ignored.
     */
    public IpoResult(String amount, String currency, String name, String stockCode, String code, String condition) {
        this.amount = amount;
        this.name = name;
        this.stockCode = stockCode;
        this.currency = currency;
    }

}
