/*
 * Message telling the client to log out a login id in a session; the type is "forceLogout".
 */
package com.talrotia.android.iq.nstd.msg;

public class ForceUserLogout extends ResponseMsg {
	private String loginId;
	/**
	 * Both fields stay null when the message omits them.
	 */
	private String sessionId;

	public ForceUserLogout() {
		this.msgType = "forceLogout";
	}

	public String getLoginId() {
		return loginId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
