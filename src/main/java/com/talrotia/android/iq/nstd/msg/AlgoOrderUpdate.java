/*
 * Response carrying a full algo order. construct turns it into an AlgoOrder with the same field
 * values. All twelve fields here have a matching AlgoOrder setter, and construct copies each of
 * them.
 */
package com.talrotia.android.iq.nstd.msg;

import java.util.List;

public class AlgoOrderUpdate extends ResponseMsg {
	private String accountId;
	private String accType;
	private String algoOrderStatus;
	private String algoOrderType;
	private String clientId;
	private String exchangeId;
	private long instructionSeq;
	private List<Instruction> instructions;
	private String lastUpdateTime;
	private String orderTime;
	private String requestUserId;
	private String secId;

	/**
	 * Returns a new AlgoOrder on each call. stockName and stockCcy are left null because this
	 * message does not carry them.
	 */
	public AlgoOrder construct() {
		AlgoOrder algoOrder = new AlgoOrder();
		algoOrder.setInstructionSeq(getInstructionSeq());
		algoOrder.setSecId(getSecId());
		algoOrder.setExchangeId(getExchangeId());
		algoOrder.setAlgoOrderType(getAlgoOrderType());
		algoOrder.setAlgoOrderStatus(getAlgoOrderStatus());
		algoOrder.setLastUpdateTime(getLastUpdateTime());
		// Copied unchecked; if orderTime is null, sorting the built AlgoOrder with others throws
		// NullPointerException.
		algoOrder.setOrderTime(getOrderTime());
		algoOrder.setRequestUserId(getRequestUserId());
		algoOrder.setClientId(getClientId());
		algoOrder.setAccountId(getAccountId());
		algoOrder.setAccType(getAccType());
		// The instruction list is passed by reference, so the update and the built AlgoOrder share
		// one list.
		algoOrder.setInstructions(getInstructions());
		return algoOrder;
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

}
