/*
 * Builds a request message tagged "portfolio" that names a client, exchange, security and session.
 * Every field stays null until set, and no value is checked here.
 */
package com.talrotia.android.iq.nstd.msg;

public class PortfolioRequest extends MsgBase
{
	private String clientId;
	private String exchangeId;
	private String secId;
	private String sessionId;
	
	public PortfolioRequest()
	{
		setMsgType("portfolio");
	}
	
	public String getClientId()
	{
		return clientId;
	}
	
	public String getExchangeId()
	{
		return exchangeId;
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
	
	public void setExchangeId(String exchangeId)
	{
		this.exchangeId=exchangeId;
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
