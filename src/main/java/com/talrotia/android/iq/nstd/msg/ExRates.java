/*
 * One exchange rate from fromCcy to toCcy.
 */
package com.talrotia.android.iq.nstd.msg;

public class ExRates {
	/**
	 * Boxed Double, so a rate can be missing (null), and unboxing it without a check throws
	 * NullPointerException.
	 */
	Double exRate;
	String fromCcy;
	String toCcy;

	public Double getExRate() {
		return exRate;
	}

	public String getFromCcy() {
		return fromCcy;
	}

	public String getToCcy() {
		return toCcy;
	}

	public void setExRate(Double exRate) {
		this.exRate = exRate;
	}

	public void setFromCcy(String fromCcy) {
		this.fromCcy = fromCcy;
	}

	public void setToCcy(String toCcy) {
		this.toCcy = toCcy;
	}

}
