/*
 * Has no fields of its own; the constructor only sets the totpAuth message type.
 */
package com.talrotia.android.iq.nstd.msg;

/**
 * Server push for a two-factor (TOTP) approval; only the return code is read ("0" approves).
 */
public class TOTPAuthResponse extends ResponseMsg {

	public TOTPAuthResponse() {
		this.setMsgType("totpAuth");
	}
}
