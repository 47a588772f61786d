/*
 * Response reporting the state of the connection; its type is "connection" and it defines three
 * status codes.
 */
package com.talrotia.android.iq.nstd.msg;

public class ConnectionUpdate extends ResponseMsg {

	/**
	 * Connected is "0", while both failure codes are negative: "-1" for a failed connect and "-2"
	 * for a lost connection.
	 */
	public static final String CONNECTED = "0";
	public static final String CONNECTION_FAIL = "-1";
	public static final String CONNECTION_LOST = "-2";

	public ConnectionUpdate() {
		this.msgType = "connection";
	}
}
