/*
 * Carries the trade list of a reply whose message type the constructor sets to tradeBook.
 * setTrades replaces the list whole rather than merging into it.
 */
package com.talrotia.android.iq.nstd.msg;

import java.util.ArrayList;
import java.util.List;

public class TradeBookResponse extends ResponseMsg {
	private List<Trade> trades;

	/**
	 * Starts with an empty list, so getTrades is non-null until a setter replaces it.
	 */
	public TradeBookResponse() {
		trades = new ArrayList<Trade>();
		this.setMsgType("tradeBook");
	}

	public List<Trade> getTrades() {
		return trades;
	}

	public void setTrades(List<Trade> trades) {
		this.trades = trades;
	}
}
