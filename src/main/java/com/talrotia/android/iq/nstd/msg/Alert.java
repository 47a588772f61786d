/*
 * Carries one order alert: the account, order, stock, side, price, quantity, new status or reject
 * reason, and an optional Trade. Every value, including price and quantity, is kept as a string in
 * the form it arrived, so callers must parse numbers themselves.
 */
package com.talrotia.android.iq.nstd.msg;

public class Alert {

	String accountId;
	/**
	 * Holds a raw code. AlertType.getType can map codes such as "PF" to an enum constant, or
	 * return null when the code is not one of its codes.
	 */
	String alertType;
	String origOrderId;
	String ccy;
	String newStatus;
	String price;
	/**
	 * Kept as text, not a number, so "100" and "100.0" stay distinct until parsed.
	 */
	String qty;
	String rejectReason;
	String side;
	String stockCode;
	String time;
	/**
	 * Any Trade object passed to setTrade is stored by reference.
	 */
	Trade trade;

	/**
	 * Leaves every field null, so readers must check before use.
	 */
	public Alert() {
	
	}

	public String getAccountId() {
		return accountId;
	}

	public String getAlertType() {
		return alertType;
	}

	public String getCcy() {
		return ccy;
	}

	public String getNewStatus() {
		return newStatus;
	}

	public String getOrigOrderId() {
		return origOrderId;
	}

	public String getPrice() {
		return price;
	}

	public String getQty() {
		return qty;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	public String getSide() {
		return side;
	}

	public String getStockCode() {
		return stockCode;
	}

	public String getTime() {
		return time;
	}

	public Trade getTrade() {
		return trade;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}

	public void setCcy(String ccy) {
		this.ccy = ccy;
	}

	public void setNewStatus(String newStatus) {
		this.newStatus = newStatus;
	}

	public void setOrigOrderId(String origOrderId) {
		this.origOrderId= origOrderId;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}

	public void setSide(String side) {
		this.side = side;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTrade(Trade trade) {
		this.trade = trade;
	}

}
