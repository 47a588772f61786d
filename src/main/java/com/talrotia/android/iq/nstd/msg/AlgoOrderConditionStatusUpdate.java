/*
 * Response reporting a status change for a single condition of an algo order, given by conditionId
 * under an instructionSeq. It also carries an error code and the time of the last update. The two
 * id fields are longs that read 0 until they are set.
 */
package com.talrotia.android.iq.nstd.msg;

public class AlgoOrderConditionStatusUpdate extends ResponseMsg {
	/**
	 * A long, so an unset id reads as 0 and cannot be told apart from a real 0.
	 */
	private long conditionId;
	private String conditionStatus;
	/**
	 * Held as text, and left null when the message carries no error.
	 */
	private String errorCode;
	private long instructionSeq;
	private String lastUpdateTime;
	
	public long getConditionId() {
		return conditionId;
	}
	public String getConditionStatus() {
		return conditionStatus;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public long getInstructionSeq() {
		return instructionSeq;
	}
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setConditionId(long conditionId) {
		this.conditionId = conditionId;
	}
	public void setConditionStatus(String conditionStatus) {
		this.conditionStatus = conditionStatus;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public void setInstructionSeq(long instructionSeq) {
		this.instructionSeq = instructionSeq;
	}
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
	
}
