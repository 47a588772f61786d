/*
 * Builds a request message tagged "resumeSession" with device, login and session ids. All three
 * default to "", so unset values read as empty text rather than null.
 */
package com.talrotia.android.iq.nstd.msg;

public class ResumeSessionRequest extends MsgBase
{
	private String deviceId = "";
	private String loginId = "";
	private String sessionId = "";
	
	public ResumeSessionRequest()
	{
		setMsgType("resumeSession");
	}
	
	public String getDeviceId()
	{
		return deviceId;
	}
	
	public String getLoginId()
	{
		return loginId;
	}
	
	public String getSessionId()
	{
		return sessionId;
	}
	
	public void setDeviceId(String deviceId)
	{
		this.deviceId=deviceId;
	}
	
	public void setLoginId(String loginId)
	{
		this.loginId=loginId;
	}
	
	public void setSessionId(String sessionId)
	{
		this.sessionId=sessionId;
	}
}
