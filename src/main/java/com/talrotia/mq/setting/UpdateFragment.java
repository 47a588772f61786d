/*
 * Shows the quote update choice through SettingChoices, starting from SettingHelper.updateType and
 * writing each pick back through SettingHelper.changeUpdateType. The page requests and refreshes
 * nothing, and Back is routed to the settings screen's own back button.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.mib.R;

/**
 * Settings sub-page: how quotes update: refreshed by hand (0) or streamed (1).
 */
public class UpdateFragment extends RefreshContentFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return SettingChoices.create(inflater, R.array.setting_update_type_names, SettingHelper.updateType, new SettingChoices.OnChoice() {
			@Override
			public void onChoice(int index) {
				SettingHelper.changeUpdateType(index);
			}
		});
	}

	@Override
	public void _refreshUI(Message msg) {
	}

	@Override
	public void sendRequest() {
	}

	@Override
	public boolean onBackPressed() {
		// Clicks the settings screen's back button and returns true, so Back counts as handled
		// here.
		SettingFragment.getInstance().backButton.performClick();
		return true;
	}
}
