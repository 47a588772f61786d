/*
 * Mutable holder for one trade-history record, read and written through plain getter and setter
 * pairs that store and return values as given, with no checks or derived fields. Price and
 * quantity are kept as strings, and times exist both as text and as a nanosecond long, which
 * callers must set separately. Most text fields start as empty strings and price and quantity as
 * "0", so an unfilled record reads blank rather than null. clientId, bookInFlag,
 * transferParentFlag, exchFillTime and shouldShowExeTime start null.
 */
package com.talrotia.android.iq.trade.struct;

@SuppressWarnings("UnusedDeclaration")
public class TradeHistStruct {
	/**
	 * Starts at 0 and changes only through setRecordIndex; nothing here keeps it unique across
	 * records.
	 */
	private int recordIndex = 0;
	private String orderType = "";									//Order Type (B/S)
	private String stockCode = "";									//Stock Code
	private String stockName = "";									//Stock Name
	/**
	 * Kept as text, so callers parse it before any arithmetic; the "0" default still parses as a
	 * number on an unfilled record.
	 */
	private String exePrice = "0";									//Execution Price
	private String tradeQty = "0";									//Trade Shares
	private String orderDatetime = "";								//Order Date Time
	private String exeTime = ""; 									//Execution Date Time
	private String refNumber = "";									//Reference Number
	private String tradeRef = "";									//Matched Inid Ref.
	private String exchangeCode = "";								//Exchange Code
	private String stockCcy = "";									//Ccy
	/**
	 * A plain boolean field, so it reads false until setCancel is called.
	 */
	private boolean cancel;	
	//extra
	private String shouldShowExeTime;								
	
	/**
	 * Not derived from exeTime or kept in step with it; each is written through its own setter,
	 * and this one defaults to 0.
	 */
	private long exeTimeNanos;
	private String clientId;										//Client Id
	private String transferParentFlag;								//Transfer Parent Flag
	private String bookInFlag; 									//Booked in Flag
	/**
	 * Has a nanosecond counterpart below that is set on its own, like the exeTime pair.
	 */
	private String exchFillTime;
	private long exchFillTimeNanos;
	
	public String getBookInFlag() {
		return bookInFlag;
	}
	public void setBookInFlag(String bookInFlag) {
		this.bookInFlag = bookInFlag;
	}
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public long getExchFillTimeNanos() {
		return exchFillTimeNanos;
	}
	public void setExchFillTimeNanos(long exchFillTimeNanos) {
		this.exchFillTimeNanos = exchFillTimeNanos;
	}
	public String getExchFillTime() {
		return exchFillTime;
	}
	public void setExchFillTime(String exchFillTime) {
		this.exchFillTime = exchFillTime;
	}
	public long getExeTimeNanos() {
		return exeTimeNanos;
	}
	public void setExeTimeNanos(long exeTimeNanos) {
		this.exeTimeNanos = exeTimeNanos;
	}
	public String getShouldShowExeTime() {
		return shouldShowExeTime;
	}
	public void setShouldShowExeTime(String shouldShowExeTime) {
		this.shouldShowExeTime = shouldShowExeTime;
	}
	public boolean isCancel() {
		return cancel;
	}
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
	public int getRecordIndex() {
		return recordIndex;
	}
	public void setRecordIndex(int recordIndex) {
		this.recordIndex = recordIndex;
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
	public String getExePrice() {
		return exePrice;
	}
	public void setExePrice(String exePrice) {
		this.exePrice = exePrice;
	}
	public String getTradeQty() {
		return tradeQty;
	}
	public void setTradeQty(String tradeQty) {
		this.tradeQty = tradeQty;
	}
	public String getOrderDatetime() {
		return orderDatetime;
	}
	public void setOrderDatetime(String orderDatetime) {
		this.orderDatetime = orderDatetime;
	}
	public String getExeTime() {
		return exeTime;
	}
	public void setExeTime(String exeTime) {
		this.exeTime = exeTime;
	}
	public String getRefNumber() {
		return refNumber;
	}
	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
	}
	public String getTradeRef() {
		return tradeRef;
	}
	public void setTradeRef(String tradeRef) {
		this.tradeRef = tradeRef;
	}
	public String getExchangeCode() {
		return exchangeCode;
	}
	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}
	/**
	 * Reads and writes stockCcy under the longer Currency name; no accessor uses the field's own
	 * name.
	 */
	public String getStockCurrency() {
		return stockCcy;
	}
	public void setStockCurrency(String stockCurrency) {
		this.stockCcy = stockCurrency;
	}
	public void setTransferParentFlag(String trnasferParentFlag) {
		this.transferParentFlag = trnasferParentFlag;
	}
	public String getTransferParentFlag() {
		return transferParentFlag;
	}
	
}
