/*
 * Request message for the algo order book of a session; the constructor sets the type to
 * "algoOrderBook".
 */
package com.talrotia.android.iq.nstd.msg;

public class AlgoOrderBookRequest extends MsgBase {
	private String sessionId;

	public AlgoOrderBookRequest() {
		this.setMsgType("algoOrderBook");
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
