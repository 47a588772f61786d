/*
 * Carries the account list of a reply whose message type the constructor sets to accountInfo.
 */
package com.talrotia.android.iq.nstd.msg;

import java.util.ArrayList;
import java.util.List;

public class AccountResponse extends ResponseMsg {
	private List<Account> accounts;

	/**
	 * Starts with an empty list, so getAccounts is non-null until a setter replaces it.
	 */
	public AccountResponse() {
		accounts = new ArrayList<Account>();
		this.setMsgType("accountInfo");
	}

	public List<Account> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<Account> accounts) {
		// The given list itself is kept, so passing null makes getAccounts return null.
		this.accounts = accounts;
	}
}
