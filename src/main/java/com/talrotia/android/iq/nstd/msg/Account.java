/*
 * Holds one account's balances, limits and identifiers for one currency. Setters fill it, and
 * getAccountInfo copies the values into an AccountInfo for the trade layer. Accounts are ordered
 * and identified by getKey, which joins the account id and the currency code.
 */
package com.talrotia.android.iq.nstd.msg;

import com.talrotia.android.iq.trade.struct.AccountInfo;

public class Account implements Comparable<Account> {
	/**
	 * Nothing in this class compares accType with this code; getAccTypeCash only returns it.
	 */
	public static final String ACC_TYPE_CASH = "C";
	
	double aggHoldFund;
	double cashT0;
	double cashT1;
	double cashT2;
	String clientId;
	double creditLimit;
	double currentBal;
	double currentBalAdj;
	double depositAmt;
	double holdFund;
	double ipoHoldFund;
	double marginValue;
	double purchasePower;
	double total_mk_value;
	double tradingLimit;
	
	/**
	 * These three start as empty strings rather than null, so a fresh Account has the key "" and
	 * its getters never return null until a setter passes one in.
	 */
	String accId = "";
	String accType = "";
	String ccy = "";
	private String canSettle;
	private double ledgerBal;
	private double withdrawalAmt;
	private double cashBal;


	
	@Override
	public int compareTo(Account account) {
		return getKey().compareTo(account.getKey());
	}

	public static String getAccTypeCash() {
		return ACC_TYPE_CASH;
	}

	public String getAccId() {
		return accId;
	}

	public String getAccType() {
		return accType;
	}

	/**
	 * Builds a new AccountInfo on each call, so changes made to it later do not flow back into
	 * this Account. ipoHoldFund, clientId and canSettle are not copied.
	 */
	public AccountInfo getAccountInfo(){
		AccountInfo obj = new AccountInfo();
		obj.setAccountId(getAccId());
		obj.setCurrency(getCcy());		
		// currentBal fills both the cash balance and the open balance, while the adjusted balance
		// goes to the trading balance.
		obj.setCashbalance(getCurrentBal());
		obj.setOpenbalance(getCurrentBal());
		obj.setTradingbalance(getCurrentBalAdj());
		// The deposit amount is passed as the cash in/out figure, and the trading limit as the
		// daily credit.
		obj.setCashInOut(getDepositAmt());
		obj.setDailyCredit(getTradingLimit());
		obj.setPurchasePower(getPurchasePower());
		obj.setCashT0Value(getCashT0());
		obj.setCashT1Value(getCashT1());
		obj.setCashT2Value(getCashT2());
		obj.setHoldFund(getHoldFund());
		obj.setAggHoldFund(getAggHoldFund());
		obj.setMarginValue(getMarginValue());
		obj.setCreditLimit(getCreditLimit());
		obj.setLedgerBal(getLedgerBal());
		obj.setWithdrawalAmt(getWithdrawalAmt());
		obj.setCashBal(getCashBal());
		obj.setTotalMarketValue(getTotal_mk_value());
		
		obj.setCurrency(getCcy());
		obj.setAccType(getAccType());
		return obj;
	}

	public double getAggHoldFund() {
		return aggHoldFund;
	}

	public String getCanSettle() {
		return canSettle;
	}

	public double getCashBal() {
		return cashBal;
	}

	public double getCashT0() {
		return cashT0;
	}

	public double getCashT1() {
		return cashT1;
	}

	public double getCashT2() {
		return cashT2;
	}

	public String getCcy() {
		return ccy;
	}

	public String getClientId() {
		return clientId;
	}

	public double getCreditLimit() {
		return creditLimit;
	}

	public double getCurrentBal() {
		return currentBal;
	}

	public double getCurrentBalAdj() {
		return currentBalAdj;
	}

	public double getDepositAmt() {
		return depositAmt;
	}

	public double getHoldFund() {
		return holdFund;
	}

	public double getIpoHoldFund() {
		return ipoHoldFund;
	}

	/**
	 * Concatenates with no separator, so account "A1" with currency "USD" gives "A1USD".
	 */
	public String getKey(){
		return getAccId() + getCcy();
	}
	
	public double getLedgerBal() {
		return ledgerBal;
	}
	
	public double getMarginValue() {
		return marginValue;
	}

	public double getPurchasePower() {
		return purchasePower;
	}

	public double getTotal_mk_value() {
		return total_mk_value;
	}

	public double getTradingLimit() {
		return tradingLimit;
	}

	public double getWithdrawalAmt() {
		return withdrawalAmt;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public void setAccType(String accType) {
		this.accType = accType;
	}

	public void setAggHoldFund(double aggHoldFund) {
		this.aggHoldFund = aggHoldFund;
	}

	public void setCanSettle(String canSettle) {
		this.canSettle = canSettle;
	}

	public void setCashBal(double cashBal) {
		this.cashBal = cashBal;
	}

	public void setCashT0(double cashT0) {
		this.cashT0 = cashT0;
	}

	public void setCashT1(double cashT1) {
		this.cashT1 = cashT1;
	}

	public void setCashT2(double cashT2) {
		this.cashT2 = cashT2;
	}

	public void setCcy(String ccy) {
		this.ccy = ccy;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setCreditLimit(double creditLimit) {
		this.creditLimit = creditLimit;
	}

	public void setCurrentBal(double currentBal) {
		this.currentBal = currentBal;
	}

	public void setCurrentBalAdj(double currentBalAdj) {
		this.currentBalAdj = currentBalAdj;
	}

	public void setDepositAmt(double depositAmt) {
		this.depositAmt = depositAmt;
	}

	public void setHoldFund(double holdFund) {
		this.holdFund = holdFund;
	}

	public void setIpoHoldFund(double ipoHoldFund) {
		this.ipoHoldFund = ipoHoldFund;
	}

	public void setLedgerBal(double ledgerBal) {
		this.ledgerBal = ledgerBal;
	}

	public void setMarginValue(double marginValue) {
		this.marginValue = marginValue;
	}

	public void setPurchasePower(double purchasePower) {
		this.purchasePower = purchasePower;
	}
	
	public void setTotal_mk_value(double total_mk_value) {
		this.total_mk_value = total_mk_value;
	}
	
	public void setTradingLimit(double tradingLimit) {
		this.tradingLimit = tradingLimit;
	}
	
	public void setWithdrawalAmt(double withdrawalAmt) {
		this.withdrawalAmt = withdrawalAmt;
	}

}
