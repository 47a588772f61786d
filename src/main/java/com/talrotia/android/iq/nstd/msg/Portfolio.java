/*
 * Represents one holding row. Holdings sort by security id, and getClientPortfolioStruct converts
 * a holding into a ClientPortfolioStruct. The on-hand and sellable quantities pass through
 * TradeUtil.formatQuantity. The outstanding buy and sell quantities and the cost are copied
 * unchanged, and market value is passed along as text. Quantities are stored as long but their
 * setters accept only int.
 */
package com.talrotia.android.iq.nstd.msg;

import com.talrotia.android.iq.trade.struct.ClientPortfolioStruct;

import app.trade2.TradeUtil;

public class Portfolio implements Comparable<Portfolio> {
    @Override
    public int compareTo(Portfolio another) {
        // Ascending lexical order of secId; a null secId on this object or the other throws
        // NullPointerException.
        return secId.compareTo(another.getSecId());
    }

    String accId;
    String accType;
    String ccy;
    String clientId;
    double cost;
    String exchangeId;
    /**
     * Kept as text and handed to the struct unchanged, with no numeric parsing.
     */
    String mk_value;
    long onHandQty;
    long osBuyExchQty;
    long osBuyPendQty;
    long osSellExchQty;
    long osSellPendQty;
    String secId;
    long sellableQty;

    public String getAccId() {
        return accId;
    }

    public String getAccType() {
        return accType;
    }

    public String getCcy() {
        return ccy;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * i becomes the record index. accId, accType, ccy and clientId are not copied into the struct.
     */
    public ClientPortfolioStruct getClientPortfolioStruct(int i) {
        ClientPortfolioStruct c = new ClientPortfolioStruct();
        c.setRecordIndex(i);
        c.setStockCode(getSecId());
        c.setExchangeCode(getExchangeId());
        // Only on-hand and sellable quantities are formatted; the four outstanding quantities go
        // in as raw longs.
        c.setStockOnHand(TradeUtil.formatQuantity(onHandQty));
        c.setOsSellExchangeQty(osSellExchQty);
        c.setOsSellPendQty(osSellPendQty);
        c.setOsBuyExchangeQty(osBuyExchQty);
        c.setOsBuyPendQty(osBuyPendQty);
        c.setSellableQty(TradeUtil.formatQuantity(sellableQty));
        c.setCost(cost);
        c.setMktValue(getMk_value());
        return c;
    }

    public double getCost() {
        return cost;
    }

    public String getExchangeId() {
        return exchangeId;
    }

    public String getMk_value() {
        return mk_value;
    }

    public long getOnHandQty() {
        return onHandQty;
    }

    public long getOsBuyExchQty() {
        return osBuyExchQty;
    }

    public long getOsBuyPendQty() {
        return osBuyPendQty;
    }

    public long getOsSellExchQty() {
        return osSellExchQty;
    }

    public long getOsSellPendQty() {
        return osSellPendQty;
    }

    public String getSecId() {
        return secId;
    }

    public long getSellableQty() {
        return sellableQty;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public void setCcy(String ccy) {
        this.ccy = ccy;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setExchangeId(String exchangeId) {
        this.exchangeId = exchangeId;
    }

    public void setMk_value(String mk_value) {
        this.mk_value = mk_value;
    }

    /**
     * An int parameter is widened to the long field, so values beyond Integer.MAX_VALUE cannot be
     * set even though the getter returns long; the same holds for the other quantity setters.
     */
    public void setOnHandQty(int onHandQty) {
        this.onHandQty = onHandQty;
    }

    public void setOsBuyExchQty(int osBuyExchQty) {
        this.osBuyExchQty = osBuyExchQty;
    }

    public void setOsBuyPendQty(int osBuyPendQty) {
        this.osBuyPendQty = osBuyPendQty;
    }

    public void setOsSellExchQty(int osSellExchQty) {
        this.osSellExchQty = osSellExchQty;
    }

    public void setOsSellPendQty(int osSellPendQty) {
        this.osSellPendQty = osSellPendQty;
    }

    public void setSecId(String secId) {
        this.secId = secId;
    }

    public void setSellableQty(int sellableQty) {
        this.sellableQty = sellableQty;
    }
}
