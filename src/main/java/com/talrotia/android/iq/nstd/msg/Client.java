/*
 * Holds one client record as four string fields with getters and no setters. The fields are
 * package-private, and any field left unset reads as null.
 */
package com.talrotia.android.iq.nstd.msg;

/**
 * One client of the logged-in user, from the clientInfo reply. The hybrid pages pass it on whole
 * as JSON, so the fields keep the server's names.
 */
public class Client {
	String clientId;
	String accId;
	String accType;
	String clientName;

	public String getClientId() {
		return clientId;
	}

	public String getAccId() {
		return accId;
	}

	public String getAccType() {
		return accType;
	}

	public String getClientName() {
		return clientName;
	}
}
