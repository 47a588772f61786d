/*
 * Serializable record of one portfolio holding, with most figures kept as strings and set one by
 * one through setters. The constructor puts "0" into the numeric-looking strings and "" into codes
 * and names, so those getters return non-null values before any setter runs. The double, boolean
 * and long fields stay at the Java defaults of 0 and false. No method converts or validates
 * values; any parsing is left to callers.
 */
package com.talrotia.android.iq.trade.struct;

import java.io.Serializable;

public class ClientPortfolioStruct implements Serializable{
	
	/**
	 * Record position index, 0 until setRecordIndex is called.
	 */
	private int recordIndex= 0;
	/**
	 * Prices, quantities and percentages are stored as text exactly as set; nothing here parses
	 * them, so a value like "abc" is kept as is and only fails where a caller converts it.
	 */
	private String stockCode, stockName, currency, 	lastClosingPrice, avgPrice, mktValue, profitLoss, profitLossPct, 
	marginValue, marginRatio, queuedQty, qodChange, nominal,stockOnHand, dtdcStockCode,dtdcStockOnHand, stockCurrency,
	exchangeCode,sellableQty,t1Qty,lastCloseAvgPrice;
	/**
	 * The only double field; the constructor does not set it, so it reads 0.0 until setCost is
	 * called.
	 */
	private double cost; 
	/**
	 * Defaults to false; the accessors drop the "is" from the field name, giving isPrevClose and
	 * setPrevClose.
	 */
	private boolean isPrevClose;
	/**
	 * Numeric quantity fields, 0 until set; unlike the String quantities they need no parsing.
	 */
	private long osBuyPendQty, osBuyExchangeQty, osSellPendQty, osSellExchangeQty;
	
	
	public ClientPortfolioStruct() {
		
		recordIndex= 0;
		stockCode = "";
		stockName = "";
		stockOnHand = "0";
		sellableQty= "0";
		currency = "";
		lastCloseAvgPrice ="0";
		avgPrice = "0";
		this.t1Qty = "0";
		lastClosingPrice = "0";
		mktValue = "0";
		profitLoss = "0";
		profitLossPct = "0";
		marginValue = "0";
		marginRatio = "0";
		queuedQty = "0";
		qodChange = "0";
		nominal = "0";
		dtdcStockCode = "";
		// dtdcStockOnHand starts as "" rather than "0" like stockOnHand, so a caller parsing it
		// must handle the empty string.
		dtdcStockOnHand = "";
		stockCurrency ="";
		exchangeCode ="";	
	}
	

	public boolean isPrevClose() {
		return isPrevClose;
	}

	public void setPrevClose(boolean isPrevClose) {
		this.isPrevClose = isPrevClose;
	}
	/**
	 * Accessor names use a lowercase p (getprofitLossPct), so code that looks the property up by
	 * bean naming must use this exact spelling.
	 */
	public String getprofitLossPct() {
		return profitLossPct;
	}

	public void setprofitLossPct(String profitLossPct) {
		this.profitLossPct = profitLossPct;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}
	public String getStockOnHand() {
		return stockOnHand;
	}
	/**
	 * Stores the given string as is; a null argument is accepted and replaces the "0" default.
	 */
	public void setStockOnHand(String stockOnHand) {
		this.stockOnHand = stockOnHand;
	}
	
	public String getDtdcStockOnHand() {
		return dtdcStockOnHand;
	}

	public void setDtdcStockOnHand(String dtdcStockOnHand) {
		this.dtdcStockOnHand = dtdcStockOnHand;
	}

	public String getStockCurrency() {
		return stockCurrency;
	}
	public void setStockCurrency(String stockCurrency) {
		this.stockCurrency = stockCurrency;
	}
	
	public String getExchangeCode() {
		return exchangeCode;
	}
	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}
	public int getRecordIndex() {
		return recordIndex;
	}
	public void setRecordIndex(int recordIndex) {
		this.recordIndex = recordIndex;
	}
	public String getStockName() {
		return stockName;
	}
	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getLastClosingPrice() {
		return lastClosingPrice;
	}
	public void setLastClosingPrice(String lastClosingPrice) {
		this.lastClosingPrice = lastClosingPrice;
	}
	public String getAvgPrice() {
		return avgPrice;
	}
	public void setAvgPrice(String avgPrice) {
		this.avgPrice = avgPrice;
	}
	
	public String getMktValue() {
		return mktValue;
	}
	public void setMktValue(String mktValue) {
		this.mktValue = mktValue;
	}
	public String getProfitLoss() {
		return profitLoss;
	}
	public void setProfitLoss(String profitLoss) {
		this.profitLoss = profitLoss;
	}
	public String getSellableQty() {
		return sellableQty;
	}
	public void setSellableQty(String sellableQty) {
		this.sellableQty = sellableQty;
	}
	public String getMarginValue() {
		return marginValue;
	}
	public void setMarginValue(String marginValue) {
		this.marginValue = marginValue;
	}
	public String getMarginRatio() {
		return marginRatio;
	}
	public void setMarginRatio(String marginRatio) {
		this.marginRatio = marginRatio;
	}

	public String getQueuedQty() {
		return queuedQty;
	}
	public void setQueuedQty(String queuedQty) {
		this.queuedQty = queuedQty;
	}
	public String getStockCode() {
		return stockCode;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	public String getNominal() {
		return nominal;
	}
	public void setNominal(String nominal) {
		this.nominal = nominal;
	}
	public String getT1Qty() {
		return t1Qty;
	}
	public void setT1Qty(String t1Qty) {
		this.t1Qty = t1Qty;
	}
	
	public String getDtdcStockCode() {
		return dtdcStockCode;
	}
	public void setDtdcStockCode(String dtdcStockCode) {
		this.dtdcStockCode = dtdcStockCode;
	}
	public String getQodChange() {
		return qodChange;
	}
	public void setQodChange(String qodChange) {
		this.qodChange = qodChange;
	}
	public void setLastCloseAvgPrice(String lastCloseAvgPrice) {
		this.lastCloseAvgPrice = lastCloseAvgPrice;
	}
	public String getLastCloseAvgPrice() {
		return lastCloseAvgPrice;
	}
	public long getOsBuyPendQty() {
		return osBuyPendQty;
	}
	public void setOsBuyPendQty(long osBuyPendQty) {
		this.osBuyPendQty = osBuyPendQty;
	}
	public long getOsBuyExchangeQty() {
		return osBuyExchangeQty;
	}
	public void setOsBuyExchangeQty(long osBuyExchangeQty) {
		this.osBuyExchangeQty = osBuyExchangeQty;
	}
	public long getOsSellPendQty() {
		return osSellPendQty;
	}
	public void setOsSellPendQty(long osSellPendQty) {
		this.osSellPendQty = osSellPendQty;
	}
	public long getOsSellExchangeQty() {
		return osSellExchangeQty;
	}
	public void setOsSellExchangeQty(long osSellExchangeQty) {
		this.osSellExchangeQty = osSellExchangeQty;
	}
	
}
