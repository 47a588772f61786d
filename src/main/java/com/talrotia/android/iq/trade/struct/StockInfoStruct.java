/*
 * Holds one stock's quote and trading fields behind getters and setters, filled either by the
 * setters or in bulk from a QuoteRecord through setValuesFromRecent.
 */
package com.talrotia.android.iq.trade.struct;

import app.quote7.QuoteRecord;

import com.talrotia.library.external.QuoteIntegrate;

import app.trade2.TradeUtil;

public class StockInfoStruct {
	
	private String stockCode;
	private String stockName;
	private String currency;
	private double nominalPrice;
	private int lotSize;
	private int spreadType;
	private double askPrice;
	private double bidPrice;
	private int clicks;
	private String timestamp;
	
	public StockInfoStruct () {
		resetDefaultValue();
	}
	
	/**
	 * Sets every field except currency, so clear() leaves the last currency in place and
	 * getCurrency keeps returning it.
	 */
	private void resetDefaultValue() {
		stockCode = "";
		stockName = "";
		nominalPrice = 0;
		lotSize = 0;
		spreadType = 0;
		askPrice = 0;
		bidPrice = 0;
		clicks = 0;
		timestamp = "";
	}
	
	public void clear() {
		resetDefaultValue();
	}
	
	public double getAskPrice() {
		return askPrice;
	}
	
	public double getBidPrice() {
		return bidPrice;
	}
	
	public int getClicks() {
		return clicks;
	}
	
	/**
	 * Returns at most the first three characters: null gives "", "ABCD" gives "ABC", and "AB" is
	 * returned as is.
	 */
	public String getCurrency() {
		String result = "";
		if ( currency == null ){
			result = "";
		}else if ( currency.length() > 3 ) {
			result = currency.substring(0, 3 );
		}else{
			result = currency;
		}
		return result;
	}
	
	public int getLotSize() {
		return lotSize;
	}
	
	public double getNominalPrice() {
		return nominalPrice;
	}
	
	public int getSpreadType() {
		return spreadType;
	}
	
	public String getStockCode() {
		return stockCode;
	}
	
	public String getStockName() {
		return stockName;
	}
	
	public String getTimestamp() {
		return timestamp;
	}
	
	public void setAskPrice( double value ) {
		askPrice = value;
	}
	
	public void setBidPrice( double value ) {
		bidPrice = value;
	}
	
	public void setClicks( int value ) {
		clicks = value;
	}
	
	public void setCurrency( String value ) {
		currency = value;
	}
	
	public void setLotSize( int value ) {
		lotSize = value;
	}
	
	public void setNominalPrice( double value ) {
		nominalPrice = value;
	}
	
	public void setSpreadType( int value ) {
		spreadType = value;
	}
	
	public void setStockCode( String value ) {
		stockCode = value;
	}
	
	public void setStockName( String value ) {
		stockName = value;
	}
	
	public void setTimestamp( String value ) {
		timestamp = value;
	}
	
	/**
	 * Copies only the fields whose record value is non-null and non-empty and leaves the rest
	 * unchanged. The stock code goes through TradeUtil.padLeftZeros with width 5, and the name is
	 * built from the Tc, Sc and Eng names even though only getName is tested.
	 */
	public void setValuesFromRecent( QuoteRecord record ) {
		try {		
			String temp;
			temp = record.getCode();
			if (temp != null && !"".equals(temp)) {
				stockCode = TradeUtil.padLeftZeros(temp, 5);
			}
			
			temp = record.getName();
			if (temp != null && !"".equals(temp)) {
				stockName = QuoteIntegrate.processCodeName(record.getNameTc(), record.getNameSc(), record.getNameEng());
			}
			
			temp = record.getBoardLot();
			if (temp != null && !"".equals(temp)) {
				// If parseInt throws here, the catch also skips spreadType and currency, while the
				// code and name already set in this call keep their new values; a null record
				// throws before any field changes.
				lotSize = Integer.parseInt(temp);
			}
			
			temp = record.getSpreadType();
			if (temp != null && !"".equals(temp)) {
				spreadType = Integer.parseInt(temp);
			}
			
			temp = record.getCurrency();
			if (temp != null && !"".equals(temp)) {
				currency = temp;
			}
			
		} catch ( Exception e ) {
			// values that cannot be parsed are left unchanged
		}
	}
	
}
