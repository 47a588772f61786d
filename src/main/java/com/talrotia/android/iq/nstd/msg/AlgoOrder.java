/*
 * Holds one algorithmic order: the account, the security, its status and type, its times, and the
 * list of Instruction objects it carries. The list is stored by reference. Instances sort with the
 * latest orderTime first, and AlgoOrderUpdate.construct builds them from update messages.
 */
package com.talrotia.android.iq.nstd.msg;

import java.util.List;

public class AlgoOrder implements Comparable<AlgoOrder> {
	private String accountId;
	private String accType;
	private String algoOrderStatus;
	private String algoOrderType;
	private String clientId;
	private String exchangeId;
	/**
	 * instructionSeq is a long and defaults to 0 when no setter has been called.
	 */
	private long instructionSeq;
	/**
	 * The setter keeps the caller's list, so changes to that list show up here too.
	 */
	private List<Instruction> instructions;
	private String lastUpdateTime;
	private String orderTime;
	private String requestUserId;
	private String secId;
	/**
	 * AlgoOrderUpdate.construct never sets stockName or stockCcy, so orders built that way keep
	 * null here.
	 */
	private String stockName;
	private String stockCcy;
	 
	@Override
	public int compareTo(AlgoOrder another) {
		// Negates String.compareTo, so orders sort in descending orderTime text order. For
		// example, "10:05" against "09:30" gives a positive value, which becomes negative, so
		// 10:05 comes first. A null orderTime on either side throws NullPointerException.
		return orderTime.compareTo(another.getOrderTime()) * (-1);
	}
	
	public String getAccountId() {
		return accountId;
	}

	public String getAccType() {
		return accType;
	}

	public String getAlgoOrderStatus() {
		return algoOrderStatus;
	}

	public String getAlgoOrderType() {
		return algoOrderType;
	}

	public String getClientId() {
		return clientId;
	}

	public String getExchangeId() {
		return exchangeId;
	}

	public long getInstructionSeq() {
		return instructionSeq;
	}

	public List<Instruction> getInstructions() {
		return instructions;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getRequestUserId() {
		return requestUserId;
	}

	public String getSecId() {
		return secId;
	}

	public String getStockCcy() {
		return stockCcy;
	}
	
	public String getStockName() {
		return stockName;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setAccType(String accType) {
		this.accType = accType;
	}

	public void setAlgoOrderStatus(String orderStatus) {
		this.algoOrderStatus = orderStatus;
	}

	public void setAlgoOrderType(String algoOrderType) {
		this.algoOrderType = algoOrderType;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setExchangeId(String exchangeId) {
		this.exchangeId = exchangeId;
	}

	public void setInstructionSeq(long instructionSeq) {
		this.instructionSeq = instructionSeq;
	}

	public void setInstructions(List<Instruction> instructions) {
		this.instructions = instructions;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public void setRequestUserId(String requestUserId) {
		this.requestUserId = requestUserId;
	}

	public void setSecId(String secId) {
		this.secId = secId;
	}

	public void setStockCcy(String stockCcy) {
		this.stockCcy = stockCcy;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
}
