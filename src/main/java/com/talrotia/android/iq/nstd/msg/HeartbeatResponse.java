/*
 * Reply to a heartbeat; it only sets the type to "heartbeat" and carries no data of its own.
 */
package com.talrotia.android.iq.nstd.msg;

public class HeartbeatResponse extends ResponseMsg {
	public HeartbeatResponse() {
		this.setMsgType("heartbeat");
	}
}
