/*
 * Represents one order row. Orders sort newest first by comparing their orderTime strings.
 * getOrderDetails turns an order into an OrderStruct: it copies most fields, parses the text
 * price, and derives the amount and the modifiable quantity. Several values land under different
 * names; for example orderSide becomes the struct's order type and origOrderId becomes its
 * reference number.
 */
package com.talrotia.android.iq.nstd.msg;

import app.log.Logger;

import com.talrotia.android.iq.trade.struct.OrderStruct;

import java.util.Locale;

import app.trade2.TradeUtil;

public class Order implements Comparable<Order> {
    /**
     * Log tag used when the price cannot be parsed.
     */
    private static final String TAG = "Order";

    @Override
    public int compareTo(Order another) {
        return this.orderTime.compareTo(another.getOrderTime()) * -1;
    }

    String accId;
    String accType;
    String brokercomment;
    String ccy;
    String clientId;
    int curPage;
    /**
     * Defaults to "HKG" until setExchangeId runs; this value reaches the struct's exchange code
     * and the log text.
     */
    String exchangeId = "HKG";
    int fillQty;
    private String goodtillDate;
    private String gtdFlag;
    long instructionSeq;
    String lastUpdateTime;
    String orderSide;
    String orderTime;
    String orderType;
    String origOrderId;
    private String origOrderType;
    int osQty;
    String price;
    int qty;
    String rejectReason;
    String requestStatus;
    String requestType;
    String secId;
    private String settleCcy;
    String status;
    /**
     * Defaults to "" and is not copied by getOrderDetails.
     */
    String stockName = "";
    private String systemCancelFlag;

    public String getAccId() {
        return accId;
    }

    public String getAccType() {
        return accType;
    }

    public String getBrokercomment() {
        return brokercomment;
    }

    public String getCcy() {
        return ccy;
    }

    public String getClientId() {
        return clientId;
    }

    public int getCurPage() {
        return curPage;
    }

    public String getExchangeId() {
        return exchangeId;
    }

    public int getFillQty() {
        return fillQty;
    }

    public String getGoodtillDate() {
        return goodtillDate;
    }

    public String getGtdFlag() {
        return gtdFlag;
    }

    public long getInstructionSeq() {
        return instructionSeq;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * i becomes the struct's record index. orderType goes to setQueueType, and orderSide goes to
     * setOrderType.
     */
    public OrderStruct getOrderDetails(int i) {
        OrderStruct o = new OrderStruct();

        o.setRecordIndex(i);
        o.setOrderType(getOrderSide());
        o.setAccountId(getAccId());
        o.setClientId(getClientId());
        o.setExchangeCode(getExchangeId());
        o.setStockCode(getSecId());
        // Stays 0 when the price fails to parse, which makes the amount 0 as well.
        double orderPrice = 0;
        // qty is widened to double so the amount is computed in floating point; it is cast back to
        // int for the struct.
        double orderQty = getQty();
        o.setOrderQty((int) orderQty);

        // A non-numeric price is logged and skipped, so the struct keeps its default price. A null
        // price makes parseDouble throw NullPointerException, which this catch does not handle.
        try {
            orderPrice = Double.parseDouble(getPrice());
            o.setOrderPrice(orderPrice);
        } catch (NumberFormatException ignore) {
            // Exchange id and origOrderId are joined with no separator: "HKG" and "123" print as
            // "[HKG123]".
            Logger.log(TAG, String.format(Locale.getDefault(), "Order [%s%s] price [%s] not parsable.", getExchangeId(), getOrigOrderId(), getPrice()));
        }

        o.setRejectReason(getRejectReason());
        o.setGoodTillDate(getGoodtillDate());
        o.setSystemCancelFlag(getSystemCancelFlag());
        o.setGtdFlag(getGtdFlag());
        o.setInstructionSeq(getInstructionSeq());
        o.setSettleCcy(getSettleCcy());
        double filledQty = getFillQty();
        o.setExeQty((int) filledQty);
        o.setStatus(getStatus());
        o.setStockCcy(getCcy());
        o.setQueueType(getOrderType());
        o.setOrigOrderType(getOrigOrderType());
        // The struct gets the order time as formatted by TradeUtil, while the raw string stays
        // here for compareTo.
        o.setOrderDatetime(TradeUtil.formatDateTime(getOrderTime()));
        o.setRefNumber(getOrigOrderId());
        // Amount is price times quantity: price "2.5" with qty 400 gives 1000.0.
        o.setAmount(orderPrice * orderQty);
        // Modifiable quantity is qty minus fillQty, not osQty: qty 400 with fillQty 100 gives 300.
        // Both inputs come from ints, so the cast back is exact.
        o.setModifyQty((int) (orderQty - filledQty));

        return o;
    }

    public String getOrderSide() {
        return orderSide;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrigOrderId() {
        return origOrderId;
    }

    public String getOrigOrderType() {
        return origOrderType;
    }

    public int getOsQty() {
        return osQty;
    }

    public String getPrice() {
        return price;
    }

    public int getQty() {
        return qty;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getSecId() {
        return secId;
    }

    public String getSettleCcy() {
        return settleCcy;
    }

    public String getStatus() {
        return status;
    }

    public String getStockName() {
        return stockName;
    }

    public String getSystemCancelFlag() {
        return systemCancelFlag;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public void setBrokercomment(String brokercomment) {
        this.brokercomment = brokercomment;
    }

    public void setCcy(String ccy) {
        this.ccy = ccy;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public void setExchangeId(String exchangeId) {
        this.exchangeId = exchangeId;
    }

    public void setFillQty(int fillQty) {
        this.fillQty = fillQty;
    }

    public void setGoodtillDate(String goodtillDate) {
        this.goodtillDate = goodtillDate;
    }

    public void setGtdFlag(String gtdFlag) {
        this.gtdFlag = gtdFlag;
    }

    public void setInstructionSeq(long instructionSeq) {
        this.instructionSeq = instructionSeq;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setOrderSide(String orderSide) {
        this.orderSide = orderSide;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setOrigOrderId(String orderId) {
        this.origOrderId = orderId;
    }

    public void setOrigOrderType(String origOrderType) {
        this.origOrderType = origOrderType;
    }

    public void setOsQty(int osQty) {
        this.osQty = osQty;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setSecId(String secId) {
        this.secId = secId;
    }

    public void setSettleCcy(String settleCcy) {
        this.settleCcy = settleCcy;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setSystemCancelFlag(String systemCancelFlag) {
        this.systemCancelFlag = systemCancelFlag;
    }
}
