/*
 * Holds one snapshot of market breadth and turnover figures as a plain bean with no logic: callers
 * fill it through the setters and read it back through the getters, and toString renders every
 * field, including a second group that has no accessors here.
 */
package app.home;

public class MarketAnalysisStruct {
	private java.lang.String date;
	/**
	 * Counts are boxed Longs, so each getter returns null until its setter has been called, and
	 * callers that unbox must check first.
	 */
	private java.lang.Long down;
	private java.lang.String limitDownStock;
	private java.lang.String limitUpStock;
	private java.lang.Long noChange;
	private java.lang.Long totalCount;
	/**
	 * Amounts and the wHiStock52, wLoStock52 and limit fields are kept as strings exactly as set;
	 * nothing in this class parses or validates them.
	 */
	private java.lang.String shortSellAmount;
	private java.lang.String totalTurnoverAmount;
	private java.lang.Long up;
	private java.lang.String wHiStock52;
	private java.lang.String wLoStock52;
	
	public java.lang.String getDate() {
		return date;
	}
	public java.lang.Long getDown() {
		return down;
	}
	public java.lang.String getLimitDownStock() {
		return limitDownStock;
	}
	public java.lang.String getLimitUpStock() {
		return limitUpStock;
	}
	public java.lang.Long getNoChange() {
		return noChange;
	}
	public java.lang.Long getTotalCount() {
		return totalCount;
	}
	public java.lang.String getShortSellAmount() {
		return shortSellAmount;
	}
	public java.lang.String getTotalTurnoverAmount() {
		return totalTurnoverAmount;
	}
	public java.lang.Long getUp() {
		return up;
	}
	public java.lang.String getWHiStock52() {
		return wHiStock52;
	}
	public java.lang.String getWLoStock52() {
		return wLoStock52;
	}
	public void setDate(java.lang.String date) {
		this.date = date;
	}
	public void setDown(java.lang.Long down) {
		this.down = down;
	}
	public void setLimitDownStock(java.lang.String limitDownStock) {
		this.limitDownStock = limitDownStock;
	}
	public void setLimitUpStock(java.lang.String limitUpStock) {
		this.limitUpStock = limitUpStock;
	}
	public void setNoChange(java.lang.Long noChange) {
		this.noChange = noChange;
	}
	public void setTotalCount(java.lang.Long totalCount) {
		this.totalCount = totalCount;
	}
	public void setShortSellAmount(java.lang.String shortSellAmount) {
		this.shortSellAmount = shortSellAmount;
	}
	public void setTotalTurnoverAmount(java.lang.String totalTurnoverAmount) {
		this.totalTurnoverAmount = totalTurnoverAmount;
	}
	public void setUp(java.lang.Long up) {
		this.up = up;
	}
	public void setWHiStock52(java.lang.String wHiStock52) {
		this.wHiStock52 = wHiStock52;
	}
	public void setWLoStock52(java.lang.String wLoStock52) {
		this.wLoStock52 = wLoStock52;
	}
	
	/**
	 * These seven fields are read only by toString; no method in this class assigns them, so an
	 * instance built through the setters prints them as null.
	 */
	private java.lang.String avgDownChg;
	private java.lang.String avgUpChg;
	private java.lang.String gainerIndustry;
	private java.lang.String loserIndustry;
	private java.lang.String shortSellRatio;
	private java.lang.String topTurnoverIndustry;
	private java.lang.String totalTurnover;
	
	@Override
	public String toString() {
		// Several labels differ from the field names: totalTurnoverAmount prints as
		// total_Turnover, shortSellAmount as short_sell_Ratio, and the prefix reads
		// MarketAnalysisDataStruct, so log searches must use these labels.
		return "MarketAnalysisDataStruct [up=" + up + ", noChange=" + noChange
				+ ", down=" + down + ", wHiStock_52=" + wHiStock52
				+ ", wLoStock_52=" + wLoStock52 + ", limitUpStock="
				+ limitUpStock + ", limitDownStock=" + limitDownStock
				+ ", avgUpChg=" + avgUpChg + ", avgDownChg=" + avgDownChg
				+ ", topTurnoverIndustry=" + topTurnoverIndustry
				+ ", gainerIndustry=" + gainerIndustry + ", loserIndustry="
				+ loserIndustry + ", totalTurnover=" + totalTurnover
				+ ", shortsellRatio=" + shortSellRatio + ", total_Turnover="
				+ totalTurnoverAmount + ", short_sell_Ratio=" + shortSellAmount
				+ ", date=" + date + "]";
	}
	
}
