/*
 * A bottom-menu radio button whose whole face is a state-list background of two icon-and-label
 * drawables, one for checked and one for every other state.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.RadioButton;

/**
 * One item of the bottom menu bar (a radio button of MenuFragment's MyRadioGroup, its id the menu id):
 * no radio circle, its background the menu icon with its name below, drawn by GradientTextDrawable.
 */
public class MenuItemView extends RadioButton {

	public MenuItemView(Context context) {
		super(context);
		setButtonDrawable(null);
	}

	/** normalType/checkedType are GradientTextDrawable colour types (2 = down colour, 11 = up colour). */
	public void setContent(String text, int iconRes, int normalType, int checkedType) {
		StateListDrawable states = new StateListDrawable();
		// The checked entry must be added first: a state list takes the first match, and the empty
		// state set added next matches any state.
		states.addState(new int[]{android.R.attr.state_checked},
				new GradientTextDrawable(getContext(), iconRes, text, true, checkedType));
		states.addState(new int[]{}, new GradientTextDrawable(getContext(), iconRes, text, false, normalType));
		setBackground(states);
		setText(null);
	}
}
