/*
 * Holds the fields of an order request, filled through setters before use. Only
 * considerationWarning and goodtillDate get values in the constructor. Every other String starts
 * null, and price and qty start at 0, so a caller must set the fields it needs before reading
 * them.
 */
package com.talrotia.android.iq.trade.struct;

public class OrderRequestStruct {
	/**
	 * All identifiers and codes are free-form strings; nothing here checks orderSide, orderType or
	 * accType against allowed values.
	 */
	private String sessionId ,secId,clientId,orderType, exchangeId,accType,toCC,settleCcy,accId,origOrderId, orderSide,considerationWarning;
	private double 	price;
	/**
	 * qty is an int, so quantities above 2147483647 cannot be held.
	 */
	private int qty;
	private String goodtillDate;
	
	public OrderRequestStruct() {
		
		// Defaults to "N"; setConsiderationWarning replaces it with any string, including null.
		considerationWarning = "N";
		// Empty string, not null, so it can be read or concatenated without a null check until a
		// caller sets null.
		goodtillDate = "";
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSecId() {
		return secId;
	}

	public void setSecId(String secId) {
		this.secId = secId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getExchangeId() {
		return exchangeId;
	}

	public void setExchangeId(String exchangeId) {
		this.exchangeId = exchangeId;
	}

	public String getOrderSide() {
		return orderSide;
	}

	public void setOrderSide(String orderSide) {
		this.orderSide = orderSide;
	}

	public String getAccType() {
		return accType;
	}

	public void setAccType(String accType) {
		this.accType = accType;
	}

	public String getToCC() {
		return toCC;
	}

	public void setToCC(String toCC) {
		this.toCC = toCC;
	}

	public String getSettleCcy() {
		return settleCcy;
	}

	public void setSettleCcy(String settleCcy) {
		this.settleCcy = settleCcy;
	}

	public String getAccId() {
		return accId;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public String getOrigOrderId() {
		return origOrderId;
	}

	public void setOrigOrderId(String origOrderId) {
		this.origOrderId = origOrderId;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public String getConsiderationWarning() {
		return considerationWarning;
	}

	public void setConsiderationWarning(String considerationWarning) {
		this.considerationWarning = considerationWarning;
	}

	public String getGoodtillDate() {
		return goodtillDate;
	}

	public void setGoodtillDate(String goodtillDate) {
		this.goodtillDate = goodtillDate;
	}
	
	
}
