/*
 * Carries the portfolio list of a reply whose message type the constructor sets to portfolio.
 */
package com.talrotia.android.iq.nstd.msg;

import java.util.ArrayList;
import java.util.List;

public class PortfolioResponse extends ResponseMsg {
	private List<Portfolio> portfolios;

	/**
	 * Starts with an empty list, so getPortfolios is non-null until a setter replaces it.
	 */
	public PortfolioResponse() {
		portfolios = new ArrayList<Portfolio>();
		this.setMsgType("portfolio");
	}

	public List<Portfolio> getPortfolios() {
		return portfolios;
	}

	public void setPortfolios(List<Portfolio> portfolios) {
		// The given list itself is kept rather than merged, so passing null makes getPortfolios
		// return null.
		this.portfolios = portfolios;
	}
}
