package model.ipo;

public class IpoResult {

    public String name;
    public String stockCode;
    public String currency;

    /**
     * Only name, stockCode and currency are kept; amount, code and condition are ignored.
     */
    public IpoResult(String amount, String currency, String name, String stockCode, String code, String condition) {
        this.name = name;
        this.stockCode = stockCode;
        this.currency = currency;
    }

}
