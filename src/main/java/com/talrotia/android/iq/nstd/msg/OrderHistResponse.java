/*
 * Response message tagged "orderHist" that carries a list of Order rows and the total page count,
 * alongside the return code and message from ResponseMsg.
 */
package com.talrotia.android.iq.nstd.msg;

import java.util.ArrayList;
import java.util.List;

public class OrderHistResponse extends ResponseMsg
{
	/**
	 * Starts as an empty list, so getOrders returns null only after setOrders(null).
	 */
	private List<Order> orders=new ArrayList<Order>();
	private int totalPage;
	
	public OrderHistResponse()
	{
		// Sets the inherited package-private field directly instead of calling setMsgType.
		msgType="orderHist";
	}
	
	public List<Order> getOrders()
	{
		return orders;
	}
	
	public int getTotalPage()
	{
		return totalPage;
	}
	
	public void setOrders(List<Order> orders)
	{
		this.orders=orders;
	}
	
	public void setTotalPage(int totalPage)
	{
		this.totalPage=totalPage;
	}
}
