/*
 * Builds a request message tagged "orderBook" that carries a session id and two string-to-string
 * maps, fromOrderId and osOrderId. Both maps are created empty in the constructor, and their
 * getters return the live maps so callers can fill them in place; the setters replace them.
 * sessionId stays null until set.
 */
package com.talrotia.android.iq.nstd.msg;

import java.util.HashMap;
import java.util.Map;

public class OrderBookRequest extends MsgBase
{
	private Map<String, String> fromOrderId;
	private String sessionId;
	private Map<String, String> osOrderId;
	
	public OrderBookRequest()
	{
		setMsgType("orderBook");
		fromOrderId=new HashMap<String, String>();
		osOrderId=new HashMap<String, String>();
	}
	
	public Map<String, String> getFromOrderId()
	{
		return fromOrderId;
	}
	
	public Map<String, String> getOsOrderId()
	{
		return osOrderId;
	}
	
	public String getSessionId()
	{
		return sessionId;
	}
	
	public void setFromOrderId(Map<String, String> fromOrderId)
	{
		this.fromOrderId=fromOrderId;
	}
	
	public void setOsOrderId(Map<String, String> osOrderId)
	{
		this.osOrderId=osOrderId;
	}
	
	public void setSessionId(String sessionId)
	{
		this.sessionId=sessionId;
	}
}
