/*
 * Carries the order list of a reply whose message type the constructor sets to orderBook.
 * setOrders replaces the list whole rather than merging into it.
 */
package com.talrotia.android.iq.nstd.msg;

import java.util.ArrayList;
import java.util.List;

public class OrderBookResponse extends ResponseMsg {
	private List<Order> orders;

	/**
	 * Starts with an empty list, so getOrders is non-null until a setter replaces it.
	 */
	public OrderBookResponse() {
		orders = new ArrayList<Order>();
		this.setMsgType("orderBook");
	}

	public List<Order> getOrders() {
		return orders;
	}

	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}
}
