/*
 * Response carrying the algo order book as a list of AlgoOrder.
 */
package com.talrotia.android.iq.nstd.msg;

import java.util.ArrayList;
import java.util.List;

public class AlgoOrderBookResponse extends ResponseMsg {
	private List<AlgoOrder> algoOrders;

	public AlgoOrderBookResponse() {
		// Starts with an empty list, so getAlgoOrderList returns an empty list rather than null
		// until a setter replaces it.
		algoOrders = new ArrayList<AlgoOrder>();
		this.setMsgType("algoOrderBook");
	}

	public List<AlgoOrder> getAlgoOrderList() {
		return algoOrders;
	}

	/**
	 * Replaces the list reference and does not copy it; passing null makes the getter return null.
	 */
	public void setAlgoOrderList(List<AlgoOrder> orders) {
		this.algoOrders = orders;
	}
}
