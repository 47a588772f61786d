/*
 * Builds a request message tagged "orderHist" that selects order history by client, exchange,
 * security, a date range and a search date, with page and pageSize for paging. OrderHistResponse
 * uses the same tag and returns the orders together with a page count. Every field is null or 0
 * until its setter runs, and nothing checks the values or how they relate to each other.
 */
package com.talrotia.android.iq.nstd.msg;

public class OrderHistRequest extends MsgBase
{
	private String clientId;
	private String dateFrom;
	private String dateTo;
	private String exchangeId;
	/**
	 * page and pageSize default to 0; no range is enforced here.
	 */
	private int pageSize;
	private int page;
	
	private String secId;
	private String sessionId;
	/**
	 * Held separately from dateFrom and dateTo; nothing here ties it to that range.
	 */
	private String searchDate;
	
	public OrderHistRequest()
	{
		setMsgType("orderHist");
	}
	
	public String getClientId()
	{
		return clientId;
	}
	
	public String getDateFrom()
	{
		return dateFrom;
	}
	
	public String getDateTo()
	{
		return dateTo;
	}
	
	public String getExchangeId()
	{
		return exchangeId;
	}
	
	
	public int getPage()
	{
		return page;
	}
	
	public int getPageSize()
	{
		return pageSize;
	}
	
	public String getSearchDate(){
		return searchDate;
	}
	
	public String getSecId()
	{
		return secId;
	}
	
	
	public String getSessionId()
	{
		return sessionId;
	}
	
	public void setClientId(String clientId)
	{
		this.clientId=clientId;
	}
	
	public void setDateFrom(String dateFrom)
	{
		this.dateFrom=dateFrom;
	}
	
	public void setDateTo(String dateTo)
	{
		this.dateTo=dateTo;
	}
	
	public void setExchangeId(String exchangeId)
	{
		this.exchangeId=exchangeId;
	}
	
	
	
	public void setPage(int page)
	{
		this.page=page;
	}
	
	public void setPageSize(int pageSize)
	{
		this.pageSize=pageSize;
	}
	
	public void setSearchDate(String searchDate){
		this.searchDate= searchDate;
	}
	
	public void setSecId(String secId)
	{
		this.secId=secId;
	}
	
	public void setSessionId(String sessionId)
	{
		this.sessionId=sessionId;
	}
}
