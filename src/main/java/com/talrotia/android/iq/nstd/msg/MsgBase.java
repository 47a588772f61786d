/*
 * Base for the request and response messages, carrying a message type and a message reference;
 * each subclass fixes the type in its constructor.
 */
package com.talrotia.android.iq.nstd.msg;

public class MsgBase
{
	/**
	 * These fields are package-private so that ResponseMsg subclasses can assign msgType directly.
	 */
	String msgRef;
	String msgType;
	
	public String getMsgRef()
	{
		return msgRef;
	}
	
	public String getMsgType()
	{
		return msgType;
	}
	
	public void setMsgRef(String msgRef)
	{
		this.msgRef=msgRef;
	}
	
	public void setMsgType(String msgType)
	{
		this.msgType=msgType;
	}
}
