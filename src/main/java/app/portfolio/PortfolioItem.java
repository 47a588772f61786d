/*
 * Plain text holder with setters and getters; nothing is parsed or checked, so quantity and value
 * stay formatted strings. Until the parser sets them, a holding reads as an empty id, "0" quantity
 * and value, and exchange "HKG".
 */
package app.portfolio;

/**
 * One holding of the clientportfolio reply, as TradeUtil.parsePortfolios fills it: the security id,
 * the on-hand quantity as formatted text (e.g. "1,000"), the market value as text and the exchange.
 * TradeApi.queryPortfolio groups the holdings by getKey, which is the security id.
 */
public class PortfolioItem {
    private String secId = "";
    private String onHandQty = "0";
    private String marketValue = "0";
    private String exchangeId = "HKG";

    /**
     * Returns the same field as getSecId, so two holdings with one security id share a key.
     */
    public String getKey() {
        return secId;
    }

    public String getSecId() {
        return secId;
    }

    public void setSecId(String secId) {
        this.secId = secId;
    }

    public String getOnHandQty() {
        return onHandQty;
    }

    public void setOnHandQty(String onHandQty) {
        this.onHandQty = onHandQty;
    }

    public void setMarketValue(String marketValue) {
        this.marketValue = marketValue;
    }

    public void setExchangeId(String exchangeId) {
        this.exchangeId = exchangeId;
    }
}
