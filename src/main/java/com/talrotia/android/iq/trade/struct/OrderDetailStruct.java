/*
 * Plain holder for one order's details and its executions, filled through setters. The constructor
 * sets every String to "" and every number to 0, so getters return non-null defaults; the
 * exception is tradeList, which stays null until setTradeList is called. Unlike the account and
 * portfolio records it does not implement Serializable, and unlike ClientPortfolioStruct it keeps
 * prices as doubles and quantities as ints.
 */
package com.talrotia.android.iq.trade.struct;

import java.util.HashMap;
import java.util.List;

public class OrderDetailStruct {
	/**
	 * Codes and text fields; errorCode and returnCode are kept side by side, and nothing here
	 * checks one against the other.
	 */
	private String errorCode , returnCode , refNumber, orderType, stockCode, stockName, status, 
	queueType, orderDatetime, stockCcy,exeTime,tradeRef,holdReleaseCondition,remark, exchangeCode;
	
	/**
	 * Quantities are int, so values above 2147483647 cannot be stored; a caller converting a long
	 * or a larger parsed number would overflow or must check first.
	 */
	private int  orderQty, exeQty, totalRecord, recordIndex, 
	tradeQty, 	modifyQty;
	
	/**
	 * Prices and amount as double; avgExePrice and exePrice are separate values, and nothing here
	 * derives one from the other or from amount.
	 */
	private double orderPrice, avgExePrice, exePrice, amount;
	
	/**
	 * Each map is one row of string keys to string values; the key names are set by whoever builds
	 * the list.
	 */
	private List<HashMap<String, String>> tradeList;
	
	public OrderDetailStruct() {
		errorCode = ""; returnCode = ""; refNumber = "";orderType= "";
		stockCode = ""; stockName ="";orderPrice = 0; orderQty = 0; avgExePrice = 0;exeQty =0;
		status = ""; queueType = ""; orderDatetime = ""; stockCcy = ""; totalRecord = 0;
		recordIndex = 0; exePrice = 0; tradeQty = 0;exeTime =""; tradeRef="";
		amount = 0;modifyQty =0; holdReleaseCondition ="";remark ="";
		exchangeCode="";
	}

	
	public String getErrorCode() {
		return errorCode;
	}

	public String getExchangeCode() {
		return exchangeCode;
	}

	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}


	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getRefNumber() {
		return refNumber;
	}

	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public double getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(double orderPrice) {
		this.orderPrice = orderPrice;
	}

	public int getOrderQty() {
		return orderQty;
	}

	public void setOrderQty(int orderQty) {
		this.orderQty = orderQty;
	}
	
	public double getAvgExePrice() {
		return avgExePrice;
	}

	public void setAvgExePrice(double avgExePrice) {
		this.avgExePrice = avgExePrice;
	}

	public int getExeQty() {
		return exeQty;
	}

	public void setExeQty(int exeQty) {
		this.exeQty = exeQty;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getQueueType() {
		return queueType;
	}

	public void setQueueType(String queueType) {
		this.queueType = queueType;
	}

	public String getOrderDatetime() {
		return orderDatetime;
	}

	public void setOrderDatetime(String orderDatetime) {
		this.orderDatetime = orderDatetime;
	}

	public String getStockCcy() {
		return stockCcy;
	}

	public void setStockCcy(String stockCcy) {
		this.stockCcy = stockCcy;
	}

	public int getTotalRecord() {
		return totalRecord;
	}

	public void setTotalRecord(int totalRecord) {
		this.totalRecord = totalRecord;
	}

	public int getRecordIndex() {
		return recordIndex;
	}

	public void setRecordIndex(int recordIndex) {
		this.recordIndex = recordIndex;
	}

	public double getExePrice() {
		return exePrice;
	}

	public void setExePrice(double exePrice) {
		this.exePrice = exePrice;
	}

	public int getTradeQty() {
		return tradeQty;
	}

	public void setTradeQty(int tradeQty) {
		this.tradeQty = tradeQty;
	}

	public String getExeTime() {
		return exeTime;
	}

	public void setExeTime(String exeTime) {
		this.exeTime = exeTime;
	}

	public String getTradeRef() {
		return tradeRef;
	}

	public void setTradeRef(String tradeRef) {
		this.tradeRef = tradeRef;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getModifyQty() {
		return modifyQty;
	}

	public void setModifyQty(int modifyQty) {
		this.modifyQty = modifyQty;
	}

	public String getHoldReleaseCondition() {
		return holdReleaseCondition;
	}

	public void setHoldReleaseCondition(String holdReleaseCondition) {
		this.holdReleaseCondition = holdReleaseCondition;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show through this object;
	 * returns null if setTradeList was never called.
	 */
	public List<HashMap<String, String>> getTradeList() {
		return tradeList;
	}

	/**
	 * Keeps the reference passed in without copying; later changes the caller makes to that list
	 * are seen here.
	 */
	public void setTradeList(List<HashMap<String, String>> tradeList) {
		this.tradeList = tradeList;
	}

}
