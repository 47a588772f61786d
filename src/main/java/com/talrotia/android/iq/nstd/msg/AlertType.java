/*
 * Maps the short status codes found in alerts to enum constants. A static HashMap is filled once
 * from every constant, and getType looks codes up in it.
 */
package com.talrotia.android.iq.nstd.msg;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum AlertType {

	Undefined(""), Queued("Q"), Cancelled("C"), Filled(
			"FF"), PartiallyFilled("PF"), Rejected(
			"X"), OBOCancelled("OBOCancel");

	/**
	 * Declared before the static block, so the map exists when that block runs.
	 */
	private static final Map<String, AlertType> lookup = new HashMap<String, AlertType>();

	public static AlertType getType(String code) {
		// Returns null for any unknown code. The empty string maps to Undefined.
		return lookup.get(code);
	}

	String code;

	private AlertType(String code) {
		this.code = code;
	}

	String getCode() {
		return code;
	}

	static {
		for (AlertType c : EnumSet.allOf(AlertType.class)) {
			lookup.put(c.getCode(), c);
		}
	}
}
