/*
 * Serializable holder of one account's balances, read and written through getters and setters. The
 * only computed value is getTotalBalance, which adds five of the stored amounts. The constructor
 * calls clear(), so a new object starts with empty ids and currency, account type "C" and zero
 * amounts. clear() can also be called later to reuse an object, but it resets only part of the
 * fields.
 */
package com.talrotia.android.iq.trade.struct;

import java.io.Serializable;

public class AccountInfo implements Serializable{
	/**
	 * Fixed stream version: fields added later read as 0 or null from older streams, while
	 * changing a field's type makes reading older streams throw.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All money values are doubles, so sums such as getTotalBalance can carry binary rounding
	 * error (0.1 + 0.2 gives 0.30000000000000004).
	 */
	private double purchasePower,cashbalance,
	tvalue,t1value,t2value,overdue,unclearcheque,openbalance,tradingbalance,
	cashInOut,withdrawalAmt,holdFund,aggHoldFund,ipoHoldFund,cashBal,creditLimit,marginValue,ledgerBal,
	dailyCredit, cashT0Value, cashT1Value, cashT2Value, totalMarketValue;
	/**
	 * Account type code; clear() resets it to "C" rather than to an empty string, so a fresh
	 * object already reports "C".
	 */
	private String accType;
	private String accountId;
	private String currency;

	public AccountInfo() {
		clear();
	}
	
	/**
	 * Resets the ids, currency, account type and 15 of the 23 doubles; withdrawalAmt, holdFund,
	 * aggHoldFund, ipoHoldFund, cashBal, creditLimit, marginValue and ledgerBal are not touched,
	 * so they keep their last values when an object is reused, while on a new object they are
	 * already 0 by Java field defaults.
	 */
	public void clear() {
		accountId ="";
		accType ="C";
		totalMarketValue = 0;
		purchasePower = 0;
		cashbalance = 0;
		tvalue = 0;
		t1value = 0;
		t2value = 0;
		overdue = 0;
		unclearcheque = 0;
		currency = "";
		openbalance = 0;
		tradingbalance = 0;
		cashInOut = 0;
		dailyCredit = 0;
		this.cashT0Value = 0;
		this.cashT1Value = 0;
		this.cashT2Value = 0;
	}
	
	/**
	 * Sums cashbalance, tvalue, t1value, t2value and overdue only; unclearcheque and the
	 * cashT0/T1/T2 values are left out. Example: 1000 + 200 + 50 + 0 + (-30) gives 1220, with
	 * overdue added with whatever sign its setter stored.
	 */
	public double getTotalBalance(){
		return cashbalance + tvalue + t1value + t2value + overdue;
	}

	public double getPurchasePower() {
		return purchasePower;
	}

	public void setPurchasePower(double purchasePower) {
		this.purchasePower = purchasePower;
	}

	public double getCashbalance() {
		return cashbalance;
	}

	public void setCashbalance(double cashbalance) {
		this.cashbalance = cashbalance;
	}

	public double getTvalue() {
		return tvalue;
	}

	public void setTvalue(double tvalue) {
		this.tvalue = tvalue;
	}

	public double getT1value() {
		return t1value;
	}

	public void setT1value(double t1value) {
		this.t1value = t1value;
	}

	public double getT2value() {
		return t2value;
	}

	public void setT2value(double t2value) {
		this.t2value = t2value;
	}

	public double getOverdue() {
		return overdue;
	}

	public void setOverdue(double overdue) {
		this.overdue = overdue;
	}

	public double getUnclearcheque() {
		return unclearcheque;
	}

	public void setUnclearcheque(double unclearcheque) {
		this.unclearcheque = unclearcheque;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public double getOpenbalance() {
		return openbalance;
	}

	public void setOpenbalance(double openbalance) {
		this.openbalance = openbalance;
	}

	public double getTradingbalance() {
		return tradingbalance;
	}

	public void setTradingbalance(double tradingbalance) {
		this.tradingbalance = tradingbalance;
	}

	public double getCashInOut() {
		return cashInOut;
	}

	public void setCashInOut(double cashInOut) {
		this.cashInOut = cashInOut;
	}

	public double getWithdrawalAmt() {
		return withdrawalAmt;
	}

	public void setWithdrawalAmt(double withdrawalAmt) {
		this.withdrawalAmt = withdrawalAmt;
	}

	public double getHoldFund() {
		return holdFund;
	}

	public void setHoldFund(double holdFund) {
		this.holdFund = holdFund;
	}

	public double getAggHoldFund() {
		return aggHoldFund;
	}

	public void setAggHoldFund(double aggHoldFund) {
		this.aggHoldFund = aggHoldFund;
	}

	public double getIpoHoldFund() {
		return ipoHoldFund;
	}

	public void setIpoHoldFund(double ipoHoldFund) {
		this.ipoHoldFund = ipoHoldFund;
	}

	/**
	 * cashBal is stored apart from cashbalance; neither setter updates the other, and only
	 * cashbalance feeds getTotalBalance.
	 */
	public double getCashBal() {
		return cashBal;
	}

	public void setCashBal(double cashBal) {
		this.cashBal = cashBal;
	}

	public double getCreditLimit() {
		return creditLimit;
	}

	public void setCreditLimit(double creditLimit) {
		this.creditLimit = creditLimit;
	}

	public double getMarginValue() {
		return this.marginValue;
	}

	public void setMarginValue(double marginValue) {
		this.marginValue = marginValue;
	}

	public double getLedgerBal() {
		return this.ledgerBal;
	}

	public void setLedgerBal(double ledgerBal) {
		this.ledgerBal = ledgerBal;
	}
	public String getAccType() {
		return accType;
	}

	public void setAccType(String accType) {
		this.accType = accType;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public double getDailyCredit() {
		return dailyCredit;
	}

	public void setDailyCredit(double dailyCredit) {
		this.dailyCredit = dailyCredit;
	}

	public double getCashT0Value() {
		return cashT0Value;
	}

	public void setCashT0Value(double cashT0Value) {
		this.cashT0Value = cashT0Value;
	}

	public double getCashT1Value() {
		return cashT1Value;
	}

	public void setCashT1Value(double cashT1Value) {
		this.cashT1Value = cashT1Value;
	}

	public double getCashT2Value() {
		return cashT2Value;
	}

	public void setCashT2Value(double cashT2Value) {
		this.cashT2Value = cashT2Value;
	}

	public double getTotalMarketValue() {
		return totalMarketValue;
	}

	public void setTotalMarketValue(double totalMarketValue) {
		this.totalMarketValue = totalMarketValue;
	}

}
