package com.talrotia.android.iq.nstd.msg;

/**
 * Response reporting a new status for an algo order by instructionSeq, with its type and times.
 * The fields use the same names and types as the matching AlgoOrder fields, so a receiver can copy
 * them across one by one.
 */
public class AlgoOrderStatusUpdate extends ResponseMsg {
	private String algoOrderStatus;
	private String algoOrderType;
	/**
	 * Defaults to 0 when the message does not set it.
	 */
	private long instructionSeq;
	private String lastUpdateTime;
	/**
	 * orderTime is what AlgoOrder.compareTo sorts on, so leaving it null here would break sorting
	 * once it is copied into an AlgoOrder.
	 */
	private String orderTime;

	public String getAlgoOrderStatus() {
		return algoOrderStatus;
	}

	public String getAlgoOrderType() {
		return algoOrderType;
	}

	public long getInstructionSeq() {
		return instructionSeq;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setAlgoOrderStatus(String algoOrderStatus) {
		this.algoOrderStatus = algoOrderStatus;
	}

	public void setAlgoOrderType(String algoOrderType) {
		this.algoOrderType = algoOrderType;
	}

	public void setInstructionSeq(long instructionSeq) {
		this.instructionSeq = instructionSeq;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

}
