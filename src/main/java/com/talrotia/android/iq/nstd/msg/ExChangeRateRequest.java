/*
 * Request for exchange rates in a session; the type is "exRate".
 */
package com.talrotia.android.iq.nstd.msg;

public class ExChangeRateRequest extends MsgBase {

	/**
	 * Starts as an empty string rather than null.
	 */
	private String sessionId = "";

	public ExChangeRateRequest() {
		setMsgType("exRate");
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
