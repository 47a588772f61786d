/*
 * Carries the client list of a reply whose message type the constructor sets to clientInfo, the
 * same name ClientInfoRequest uses.
 */
package com.talrotia.android.iq.nstd.msg;

import java.util.ArrayList;
import java.util.List;

public class ClientInfoResponse extends ResponseMsg {
	private List<Client> clients;

	/**
	 * Starts with an empty list, so getClients is non-null until a setter replaces it.
	 */
	public ClientInfoResponse() {
		clients = new ArrayList<Client>();
		this.setMsgType("clientInfo");
	}

	public List<Client> getClients() {
		return clients;
	}

	public void setClients(List<Client> clients) {
		// The given list itself is kept, so null makes getClients return null.
		this.clients = clients;
	}
}
