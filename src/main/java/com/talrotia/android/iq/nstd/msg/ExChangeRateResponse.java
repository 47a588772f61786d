/*
 * Response to an "exRate" request, carrying the list of rates. The list stays null until it is
 * set.
 */
package com.talrotia.android.iq.nstd.msg;

import java.util.List;

public class ExChangeRateResponse extends ResponseMsg {
	private List<ExRates> exRates;

	public ExChangeRateResponse() {
		this.msgType = "exRate";
	}

	public List<ExRates> getExRates() {
		return exRates;
	}

	public void setExRates(List<ExRates> exRates) {
		this.exRates = exRates;
	}

}
