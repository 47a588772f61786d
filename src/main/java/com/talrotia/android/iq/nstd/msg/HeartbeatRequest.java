/*
 * Keep-alive request for a session; the type is "heartbeat".
 */
package com.talrotia.android.iq.nstd.msg;

public class HeartbeatRequest extends MsgBase {
	/**
	 * Starts as an empty string, not null.
	 */
	private String sessionId = "";

	public HeartbeatRequest() {
		setMsgType("heartbeat");
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
