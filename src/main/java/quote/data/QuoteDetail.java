/*
 * Mutable record of one instrument's quote values, with prices held as Double and sizes and counts
 * as Long, filled through setters. Getters exist only for name, code, volume, turnover, shares,
 * last trade time and count. The fields are package-private, so classes in quote.data can also
 * read them directly.
 */
package quote.data;

public class QuoteDetail {
    String code;
    String name;
    Double open;
    Double prevClose;
    Double ask;
    Double bid;
    Long lastTradeTime;
    Long totalQty;
    Long bidSize;
    Long askSize;
    Long volume;
    Long turnover;
    /**
     * Starts true; every other reference field starts null until its setter runs.
     */
    boolean active = true;
    Long shares;
    Long trades;
    /**
     * Primitive, so it defaults to 0.0 rather than null.
     */
    double weight;
    Long count;
    /**
     * Written by setYield.
     */
    Double yieldValue;
    Double vwap;
    Double ratio;
    Double dividend;

    public void setCode(String code){
        this.code = code;
    }
    public void setDividend(Double dividend){
        this.dividend = dividend;
    }
    public String getName(){
        return name;
    }
    public Long getVolume(){
        return volume;
    }
    public Long getTurnover(){
        return turnover;
    }
    public Long getShares(){
        return shares;
    }
    public Long getLastTradeTime(){
        return lastTradeTime;
    }
    public Long getCount(){
        return count;
    }

    public String getCode(){
        return code;
    }
    /**
     * Setters store the value as given, including null.
     */
    public void setPrevClose(Double value){
        this.prevClose = value;
    }
    public void setOpen(Double value){
        this.open = value;
    }
    public void setRatio(Double value){
        this.ratio = value;
    }
    public void setName(String value){
        this.name = value;
    }
    public void setActive(boolean value){
        this.active = value;
    }
    public void setAskSize(Long value){
        this.askSize = value;
    }
    public void setTotalQty(Long value){
        this.totalQty = value;
    }
    public void setAsk(Double value){
        this.ask = value;
    }
    public void setBid(Double value){
        this.bid = value;
    }
    public void setVolume(Long value){
        this.volume = value;
    }
    public void setTurnover(Long value){
        this.turnover = value;
    }
    public void setShares(Long value){
        this.shares = value;
    }
    public void setLastTradeTime(Long value){
        this.lastTradeTime = value;
    }
    public void setBidSize(Long value){
        this.bidSize = value;
    }
    public void setTrades(Long value){
        this.trades = value;
    }
    public void setWeight(double value){this.weight = value;}
    public void setVwap(Double value){this.vwap = value;}
    public void setYield(Double value){this.yieldValue = value;}
    public void setCount(Long value){this.count = value;}
}
