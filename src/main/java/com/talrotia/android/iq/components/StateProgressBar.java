/*
 * Builds a row of three equal-width step labels and marks progress along it. The constructor gives
 * each label weight 1 so they share the width evenly, then marks step ONE. setCurrentStateNumber
 * moves the mark later, and setOtpType changes only the first label's text.
 */
package com.talrotia.android.iq.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tfa.TfaConstants;
import com.ettrade.ssplus.android.mib.R;

/**
 * The three steps of the 2FA registration in a row (send the code, enter it, done), the current
 * one and those before it marked; the first step names e-mail or SMS by the OTP type.
 */
public class StateProgressBar extends LinearLayout {

	public enum StepState { ONE, TWO, THREE }

	private final TextView[] steps = new TextView[3];

	public StateProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// The order of these ids fixes which label is step ONE, TWO and THREE.
		int[] names = { R.string.tfa_step_email, R.string.tfa_step_code, R.string.tfa_step_done };
		for (int i = 0; i < steps.length; i++) {
			steps[i] = new TextView(context);
			steps[i].setGravity(Gravity.CENTER);
			steps[i].setText(names[i]);
			addView(steps[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		setCurrentStateNumber(StepState.ONE);
	}

	public void setCurrentStateNumber(StepState state) {
		for (int i = 0; i < steps.length; i++) {
			// A step counts as reached when its index is at or before the ordinal. For example,
			// TWO (ordinal 1) selects labels 0 and 1 at full opacity and dims label 2 to 0.4.
			steps[i].setSelected(i <= state.ordinal());
			steps[i].setAlpha(i <= state.ordinal() ? 1f : 0.4f);
		}
	}

	public void setOtpType(String otpType) {
		// The call is made on the constant, so null or any other value gives the e-mail text.
		steps[0].setText(TfaConstants.smsType.equals(otpType) ? R.string.tfa_step_sms : R.string.tfa_step_email);
	}
}
