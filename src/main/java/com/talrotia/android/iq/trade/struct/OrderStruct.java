/*
 * Holds one order's fields behind plain getters and setters, and orders instances by their order
 * datetime string in descending order, so sorting a list puts the largest datetime string first.
 * Most string fields start as empty strings, but settleCcy, clientId, systemCancelFlag, gtdFlag
 * and rejectReason start as null, so their getters return null until they are set.
 */
package com.talrotia.android.iq.trade.struct;

import androidx.annotation.NonNull;

public class OrderStruct implements Comparable<OrderStruct>{
	private int recordIndex = 0;
	private String accountId = "";
	private String orderType = "";
	private String stockCode = "";
	private String stockName = "";
	private double orderPrice = 0;
	private int orderQty = 0;
	private double avgExePrice = 0;
	private int exeQty = 0;
	private String status = "";
	private String queueType = "";
	private String origOrderType = "";
	private String orderDatetime = "";
	private String refNumber = "";
	private double amount = 0;
	private int modifyQty = 0;
	private String stockCcy = "";
	private String settleCcy;
	private String goodTillDate = "";
	private String exchangeCode = "";
	private String clientId;
	private String systemCancelFlag;
	private String gtdFlag;
	private long instructionSeq;
	private String rejectReason;
	
	@Override
	public int compareTo(@NonNull OrderStruct obj) {
		// The comparison works on raw strings, so newest-first holds only when datetimes share a
		// fixed-width format that sorts lexicographically. For example, "0930" versus "1015"
		// compares negative, and negating it makes the result positive, so "1015" sorts first. A
		// null orderDatetime on either side throws NullPointerException. Equal strings return 0,
		// so a stable sort such as Collections.sort keeps their input order.
		return  this.orderDatetime.compareTo(obj.getOrderDatetime()) * (-1); //for descending order change the order by * (-1);
	}

	public String getAccountId() {
		return accountId;
	}

	public double getAmount() {
		return amount;
	}

	public double getAvgExePrice() {
		return avgExePrice;
	}

	public String getClientId() {
		return clientId;
	}

	public String getExchangeCode() {
		return exchangeCode;
	}

	public int getExeQty() {
		return exeQty;
	}

	public String getGoodTillDate() {
		return goodTillDate;
	}

	public String getGtdFlag() {
		return gtdFlag;
	}

	public long getInstructionSeq() {
		return instructionSeq;
	}

	public int getModifyQty() {
		return modifyQty;
	}

	public String getOrderDatetime() {
		return orderDatetime;
	}

	public double getOrderPrice() {
		return orderPrice;
	}

	public int getOrderQty() {
		return orderQty;
	}

	public String getOrderType() {
		return orderType;
	}

	/**
	 * Falls back to queueType only when origOrderType is null. The initial empty string is not
	 * null, so a new order returns "" until setOrigOrderType(null) is called; after that it
	 * returns queueType.
	 */
	public String getOrigOrderType() {
		if(origOrderType==null){
			return getQueueType();
		}
		return origOrderType;
	}
	
	public String getQueueType() {
		return queueType;
	}

	public int getRecordIndex() {
		return recordIndex;
	}

	public String getRefNumber() {
		return refNumber;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	public String getSettleCcy() {
		return settleCcy;
	}

	public String getStatus() {
		return status;
	}

	public String getStockCcy() {
		return stockCcy;
	}

	public String getStockCode() {
		return stockCode;
	}

	public String getStockName() {
		return stockName;
	}

	public String getSystemCancelFlag() {
		return systemCancelFlag;
	}


	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setAvgExePrice(double avgExePrice) {
		this.avgExePrice = avgExePrice;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}


	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}

	public void setExeQty(int exeQty) {
		this.exeQty = exeQty;
	}

	public void setGoodTillDate(String goodTillDate) {
		this.goodTillDate = goodTillDate;
	}

	public void setGtdFlag(String gtdFlag) {
		this.gtdFlag = gtdFlag;
	}

	public void setInstructionSeq(long instructionSeq) {
		this.instructionSeq = instructionSeq;
	}

	public void setModifyQty(int modifyQty) {
		this.modifyQty = modifyQty;
	}

	/**
	 * Null is accepted here, but a null datetime makes compareTo throw as soon as this order is
	 * sorted.
	 */
	public void setOrderDatetime(String orderDatetime) {
		this.orderDatetime = orderDatetime;
	}

	public void setOrderPrice(double orderPrice) {
		this.orderPrice = orderPrice;
	}

	public void setOrderQty(int orderQty) {
		this.orderQty = orderQty;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	/**
	 * Passing null here makes getOrigOrderType report queueType instead.
	 */
	public void setOrigOrderType(String origOrderType) {
		this.origOrderType = origOrderType;
	}

	public void setQueueType(String queueType) {
		this.queueType = queueType;
	}

	public void setRecordIndex(int recordIndex) {
		this.recordIndex = recordIndex;
	}

	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}

	public void setSettleCcy(String settleCcy) {
		this.settleCcy = settleCcy;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStockCcy(String stockCcy) {
		this.stockCcy = stockCcy;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public void setSystemCancelFlag(String systemCancelFlag) {
		this.systemCancelFlag = systemCancelFlag;
	}
	
	

	
}
