/*
 * Reads the pin length from the android maxLength attribute in the layout and watches every edit.
 * Whenever the text reaches exactly that length, the listener receives the whole text. Deleting a
 * digit and typing it again reports the code again.
 */
package com.talrotia.android.iq.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The box for the code of the 2FA registration: an EditText that reports the code once all its
 * digits (android:maxLength, 6 if not given) are typed; activate/deactivate mark it as being
 * checked (the activated state of its background).
 */
public class PinEditText extends EditText {

	public interface OnPinEnteredListener {
		void onPinEntered(CharSequence str);
	}

	private final int pinLength;
	private OnPinEnteredListener onPinEnteredListener;

	public PinEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With no attributes, or no maxLength among them, the length is 6. A maxLength of 4 makes
		// the listener fire at the fourth digit.
		pinLength = attrs == null ? 6 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 6);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// A listener set after the text is already complete is not called until the text
				// changes again.
				if (onPinEnteredListener != null && s.length() == pinLength) {
					// s is the editable text buffer, not a snapshot, so a listener that keeps the
					// code should take its toString.
					onPinEnteredListener.onPinEntered(s);
				}
			}
		});
	}

	public void setOnPinEnteredListener(OnPinEnteredListener listener) {
		this.onPinEnteredListener = listener;
	}

	public void activate() {
		setActivated(true);
	}

	public void deactivate() {
		setActivated(false);
	}
}
