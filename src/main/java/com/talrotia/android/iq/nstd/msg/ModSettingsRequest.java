/*
 * Builds a request message tagged "modSettings" that carries a session id and a string-to-string
 * map of settings.
 */
package com.talrotia.android.iq.nstd.msg;

import java.util.HashMap;
import java.util.Map;

public class ModSettingsRequest extends MsgBase
{
	/**
	 * Starts as "" rather than null, so an unset session id reads as empty text.
	 */
	private String sessionId="";
	
	private Map<String, String> settings;
	
	public ModSettingsRequest()
	{
		setMsgType("modSettings");
		// The map is created here and getSettings returns this same live map, so callers can put
		// entries into it without calling setSettings.
		settings=new HashMap<String, String>();
	}
	
	public String getSessionId()
	{
		return sessionId;
	}
	
	public Map<String, String> getSettings()
	{
		return settings;
	}
	
	public void setSessionId(String sessionId)
	{
		this.sessionId=sessionId;
	}
	
	public void setSettings(Map<String, String> settings)
	{
		this.settings=settings;
	}
}
