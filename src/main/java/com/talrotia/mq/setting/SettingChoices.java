/*
 * Builds a single-choice list: the layout's list gets one CheckBox per name in array order, and
 * the box at current is checked (none if current is out of range). A click leaves only the clicked
 * box checked and passes its index to the page's OnChoice, even when it was already the chosen
 * one.
 */
package com.talrotia.mq.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ettrade.ssplus.android.mib.R;

/**
 * The one-of-several pages of the settings (up/down colours, voice input, update type): one
 * CheckBox row per entry of a string array, the current one checked; picking another unchecks
 * the rest and reports its index.
 */
class SettingChoices {

	interface OnChoice {
		void onChoice(int index);
	}

	static View create(LayoutInflater inflater, int namesArrayId, int current, final OnChoice onChoice) {
		View rootView = inflater.inflate(R.layout.com_talrotia_setting_choice, null);
		final LinearLayout list = (LinearLayout) rootView.findViewById(R.id.setting_choice_list);
		String[] names = inflater.getContext().getResources().getStringArray(namesArrayId);
		for (int i = 0; i < names.length; i++) {
			final int index = i;
			CheckBox box = new CheckBox(inflater.getContext());
			box.setText(names[i]);
			box.setChecked(i == current);
			box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A CheckBox toggles itself on click, so every box is reset here and tapping
					// the checked one leaves it checked. Child j is entry j only while these boxes
					// are the list's only children. Example: current 1, tap 2 checks box 2 alone
					// and calls onChoice(2).
					for (int j = 0; j < list.getChildCount(); j++) {
						((CheckBox) list.getChildAt(j)).setChecked(j == index);
					}
					onChoice.onChoice(index);
				}
			});
			list.addView(box);
		}
		return rootView;
	}
}
