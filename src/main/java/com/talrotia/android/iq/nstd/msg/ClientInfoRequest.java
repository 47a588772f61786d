/*
 * Request message carrying a client id and a session id. Both start as empty strings rather than
 * null, and each is replaced whole by its setter.
 */
package com.talrotia.android.iq.nstd.msg;

public class ClientInfoRequest extends MsgBase {

	private String clientId = "";
	private String sessionId = "";

	/**
	 * Message type "clientInfo" is fixed here. An empty client id asks for every client of the session.
	 */
	public ClientInfoRequest() {
		setMsgType("clientInfo");
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
