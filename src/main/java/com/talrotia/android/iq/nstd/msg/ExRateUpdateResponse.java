package com.talrotia.android.iq.nstd.msg;

import java.util.List;

/**
 * Pushed update of exchange rates, with type "exRateUpdate". It carries a list of rates and a
 * remove field kept as text.
 */
public class ExRateUpdateResponse extends ResponseMsg {

	private List<ExRates> exRates;
	/**
	 * Stored as a raw string. Nothing in this class reads or interprets it.
	 */
	private String remove;

	public ExRateUpdateResponse() {
		this.msgType = "exRateUpdate";
	}

	public List<ExRates> getExRates() {
		return exRates;
	}

	public String getRemove() {
		return remove;
	}

	public void setExRates(List<ExRates> exRates) {
		this.exRates = exRates;
	}

	public void setRemove(String remove) {
		this.remove = remove;
	}

}
