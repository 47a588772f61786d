/*
 * Request message asking for account information for a client in a session, with an optional
 * currency to consolidate into.
 */
package com.talrotia.android.iq.nstd.msg;

public class AccountRequest extends MsgBase {

	private String clientId;
	private String consolidateCcy;
	private String sessionId;

	/**
	 * Sets the message type to "accountInfo" when the object is built, so callers only need to
	 * fill the three fields.
	 */
	public AccountRequest() {
		setMsgType("accountInfo");
	}

	public String getClientId() {
		return clientId;
	}

	public String getConsolidateCcy() {
		return consolidateCcy;
	}
	
	public String getSessionId() {
		return sessionId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setConsolidateCcy(String consolidateCcy) {
		this.consolidateCcy = consolidateCcy;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
