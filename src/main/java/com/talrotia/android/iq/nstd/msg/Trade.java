/*
 * Holds one trade record as plain fields filled through setters, orders trades by tradeRef, and
 * turns itself into a TradeHistStruct for display with getTradeHist. Times come in pairs: a string
 * that getTradeHist formats through TradeUtil, and a separate nanos long that it copies as is.
 * exchangeId defaults to "HKG" and stockName to an empty string. Every other field is null or zero
 * until set.
 */
package com.talrotia.android.iq.nstd.msg;

import com.talrotia.android.iq.trade.struct.TradeHistStruct;

import app.trade2.TradeUtil;

public class Trade implements Comparable<Trade> {
    private String accId;
    private String accType;
    private String bookInFlag;
    private String cancel;
    private String ccy;
    private String clientId;
    private int curPage;
    private String exchFillTime;
    private long exchFillTimeNanos;
    private String fillPrice;
    private int fillQty;
    private String fillTime;
    private long fillTimeNanos;
    private String orderSide;
    private String origOrderId;
    private String secId;
    private String tradeRef;
    private String transferParentFlag;
    String exchangeId = "HKG";
    String stockName = "";

    /**
     * Ordering is plain String order of tradeRef, so "T10" sorts before "T9". Both trades need a
     * non-null tradeRef, or the comparison throws.
     */
    public int compareTo(Trade trade) {
        return this.tradeRef.compareTo(trade.getTradeRef());
    }

    public String getAccId() {
        return this.accId;
    }

    public String getAccType() {
        return this.accType;
    }

    public String getBookInFlag() {
        return this.bookInFlag;
    }

    public String getCancel() {
        return this.cancel;
    }

    public String getCcy() {
        return this.ccy;
    }

    public String getClientId() {
        return this.clientId;
    }

    public int getCurPage() {
        return this.curPage;
    }

    public String getExchFillTime() {
        return this.exchFillTime;
    }

    public long getExchFillTimeNanos() {
        return this.exchFillTimeNanos;
    }

    public String getExchangeId() {
        return this.exchangeId;
    }

    public String getFillPrice() {
        return this.fillPrice;
    }

    public int getFillQty() {
        return this.fillQty;
    }

    public String getFillTime() {
        return this.fillTime;
    }

    public long getFillTimeNanos() {
        return this.fillTimeNanos;
    }

    public String getOrderSide() {
        return this.orderSide;
    }

    public String getOrigOrderId() {
        return this.origOrderId;
    }

    public String getSecId() {
        return this.secId;
    }

    public String getStockName() {
        return this.stockName;
    }

    /**
     * Builds a new struct on each call, and i becomes its record index. accId, accType, curPage,
     * origOrderId and stockName are not carried over. cancel and bookInFlag must be non-null, and
     * so must transferParentFlag unless bookInFlag is "Y", or the equals calls below throw.
     */
    public TradeHistStruct getTradeHist(int i) {
        TradeHistStruct tradeHistStruct = new TradeHistStruct();
        tradeHistStruct.setRecordIndex(i);
        tradeHistStruct.setOrderType(getOrderSide());
        tradeHistStruct.setStockCode(getSecId());
        tradeHistStruct.setExePrice(getFillPrice());
        tradeHistStruct.setTradeQty(String.valueOf(getFillQty()));
        // A null exchange fill time leaves the struct's value unset rather than "N/A", unlike
        // fillTime below.
        if (getExchFillTime() != null) {
            tradeHistStruct.setExchFillTime(TradeUtil.formatDateTime(getExchFillTime()));
        }
        if (getFillTime() == null) {
            tradeHistStruct.setExeTime("N/A");
        } else {
            tradeHistStruct.setExeTime(TradeUtil.formatDateTime(getFillTime()));
        }
        tradeHistStruct.setExeTimeNanos(getFillTimeNanos());
        tradeHistStruct.setExchFillTimeNanos(getExchFillTimeNanos());
        tradeHistStruct.setTradeRef(getTradeRef());
        tradeHistStruct.setClientId(getClientId());
        tradeHistStruct.setExchangeCode(getExchangeId());
        tradeHistStruct.setStockCurrency(getCcy());
        // Only the exact string "Y" counts as cancelled; "y", "N" or an empty string all give
        // false.
        tradeHistStruct.setCancel(getCancel().equals("Y"));
        tradeHistStruct.setBookInFlag(getBookInFlag());
        tradeHistStruct.setTransferParentFlag(getTransferParentFlag());
        boolean equals = getBookInFlag().equals("Y");
        // Picks the time to show: the exchange fill time when bookInFlag is not "Y" and
        // transferParentFlag is not "N", else the execution time. For example, bookIn "N" with
        // transfer "Y" shows exchFillTime, while bookIn "Y" shows exeTime without ever reading
        // transferParentFlag. If exchFillTime was null, the chosen value is whatever the struct
        // holds unset.
        tradeHistStruct.setShouldShowExeTime(!equals && !getTransferParentFlag().equals("N") ? tradeHistStruct.getExchFillTime() : tradeHistStruct.getExeTime());
        return tradeHistStruct;
    }

    public String getTradeRef() {
        return this.tradeRef;
    }

    public String getTransferParentFlag() {
        return this.transferParentFlag;
    }

    public void setAccId(String str) {
        this.accId = str;
    }

    public void setAccType(String str) {
        this.accType = str;
    }

    public void setBookInFlag(String str) {
        this.bookInFlag = str;
    }

    public void setCancel(String str) {
        this.cancel = str;
    }

    public void setCcy(String str) {
        this.ccy = str;
    }

    public void setClientId(String str) {
        this.clientId = str;
    }

    public void setCurPage(int i) {
        this.curPage = i;
    }

    public void setExchFillTime(String str) {
        this.exchFillTime = str;
    }

    public void setExchFillTimeNanos(long j) {
        this.exchFillTimeNanos = j;
    }

    public void setExchangeId(String str) {
        this.exchangeId = str;
    }

    public void setFillPrice(String str) {
        this.fillPrice = str;
    }

    public void setFillQty(int i) {
        this.fillQty = i;
    }

    public void setFillTime(String str) {
        this.fillTime = str;
    }

    public void setFillTimeNanos(long j) {
        this.fillTimeNanos = j;
    }

    public void setOrderSide(String str) {
        this.orderSide = str;
    }

    public void setOrigOrderId(String str) {
        this.origOrderId = str;
    }

    public void setSecId(String str) {
        this.secId = str;
    }

    public void setStockName(String str) {
        this.stockName = str;
    }

    public void setTradeRef(String str) {
        this.tradeRef = str;
    }

    public void setTransferParentFlag(String str) {
        this.transferParentFlag = str;
    }
}
