/*
 * Holds one instruction record as plain mutable fields that are set and read through accessors,
 * with Java defaults (0 or null) until a setter runs. getConditionTimeToSend is the one getter
 * that does not hand back its field as stored: it formats the raw condition time through
 * TradeUtil.formatDateTime and returns a slice of the result. No setter checks or converts its
 * input.
 */
package com.talrotia.android.iq.nstd.msg;

import app.trade2.TradeUtil;

public class Instruction
{
	private long instructionSeq;
	private String brokerComment;
	private String tradeClass;
	private String orderSide;
	private String orderType;
	private long orderQty;
	private double orderPrice;
	private String allOrNothing;
	private String conditionIsStopLoss;
	private String conditionType;
	private double conditionPrice;
	/**
	 * Holds the raw text given to setConditionTimeToSend, so reading it back through the getter
	 * yields a different, cut-down string.
	 */
	private String conditionTimeToSend;
	private String conditionStatus;
	private String confirmFlag;
	private String errorCode;
	private String lastUpdateTime;
	
	public String getAllOrNothing()
	{
		return allOrNothing;
	}
	
	public String getBrokerComment()
	{
		return brokerComment;
	}
	
	public String getConditionIsStopLoss()
	{
		return conditionIsStopLoss;
	}
	
	public double getConditionPrice()
	{
		return conditionPrice;
	}
	
	public String getConditionStatus()
	{
		return conditionStatus;
	}
	
	public String getConditionTimeToSend()
	{
		// The raw value is formatted first, and the cut is made on the formatted text. The result
		// runs from index 11 up to, but not including, the last colon. For formatted text shaped
		// "YYYY-MM-DD HH:MM:SS" this returns "HH:MM". Formatted text that is non-blank but shorter
		// than 11 characters, or whose last colon sits before index 11, makes substring throw
		// StringIndexOutOfBoundsException.
		String st=TradeUtil.formatDateTime(conditionTimeToSend);
		// Trimming first means whitespace-only formatted text also yields "" instead of reaching
		// substring.
		if(st.trim().equals(""))
		{
			return "";
		}
		return st.substring(11, st.lastIndexOf(":") );
	}
	
	public String getConditionType()
	{
		return conditionType;
	}
	
	public String getConfirmFlag()
	{
		return confirmFlag;
	}
	
	public String getErrorCode()
	{
		return errorCode;
	}
	
	public long getInstructionSeq()
	{
		return instructionSeq;
	}
	
	public String getLastUpdateTime()
	{
		return lastUpdateTime;
	}
	
	public double getOrderPrice()
	{
		return orderPrice;
	}
	
	public long getOrderQty()
	{
		return orderQty;
	}
	
	public String getOrderSide()
	{
		return orderSide;
	}
	
	public String getOrderType()
	{
		return orderType;
	}
	
	public String getTradeClass()
	{
		return tradeClass;
	}
	
	public void setAllOrNothing(String allOrNothing)
	{
		this.allOrNothing=allOrNothing;
	}
	
	public void setBrokerComment(String brokerComment)
	{
		this.brokerComment=brokerComment;
	}
	
	public void setConditionIsStopLoss(String conditionIsStopLoss)
	{
		this.conditionIsStopLoss=conditionIsStopLoss;
	}
	
	public void setConditionPrice(double conditionPrice)
	{
		this.conditionPrice=conditionPrice;
	}
	
	public void setConditionStatus(String conditionStatus)
	{
		this.conditionStatus=conditionStatus;
	}
	
	public void setConditionTimeToSend(String conditionTimeToSend)
	{
		this.conditionTimeToSend=conditionTimeToSend;
	}
	
	public void setConditionType(String conditionType)
	{
		this.conditionType=conditionType;
	}
	
	public void setConfirmFlag(String confirmFlag)
	{
		this.confirmFlag=confirmFlag;
	}
	
	public void setErrorCode(String errorCode)
	{
		this.errorCode=errorCode;
	}
	
	public void setInstructionSeq(long instructionSeq)
	{
		this.instructionSeq=instructionSeq;
	}
	
	public void setLastUpdateTime(String lastUpdateTime)
	{
		this.lastUpdateTime=lastUpdateTime;
	}
	
	public void setOrderPrice(double orderPrice)
	{
		this.orderPrice=orderPrice;
	}
	
	public void setOrderQty(long orderQty)
	{
		this.orderQty=orderQty;
	}
	
	public void setOrderSide(String orderSide)
	{
		this.orderSide=orderSide;
	}
	
	public void setOrderType(String orderType)
	{
		this.orderType=orderType;
	}
	
	public void setTradeClass(String tradeClass)
	{
		this.tradeClass=tradeClass;
	}
}
