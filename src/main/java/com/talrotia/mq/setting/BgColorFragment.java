/*
 * Lets the user pick one of three background themes, shown as check boxes that behave as a single
 * choice. onCreateView inflates the layout, and initViews ticks the box that matches
 * SettingHelper.bgColor. It then wires each row so that choosing a new entry ticks only that box
 * and calls applyBgColor with its index, 0 to 2. applyBgColor switches the theme, rebuilds the
 * main content with a fresh SettingFragment and raises the static themeChanged flag for other code
 * to read.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.log.AppFacade;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuFragment;
import com.ettrade.ssplus.android.mib.R;

public class BgColorFragment extends RefreshContentFragment {
	/**
	 * Static so it outlives this fragment, which applyBgColor replaces; it is set only in
	 * applyBgColor and never cleared in this class.
	 */
	public static boolean themeChanged;
	private View rootView;
	private CheckBox bg1Btn;
	private CheckBox bg2Btn;
	private CheckBox bg3Btn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_setting_bg_color, null);
		initViews();
		return rootView;
	}
	
	/**
	 * The theme change runs before restoreLayout and the content replacement, so both later steps
	 * come after it. The cast needs the current activity to be a MainActivity; any other activity
	 * throws ClassCastException. The last step clears keyboard on the fragment registered under
	 * ModuleManager.lastMenuId.
	 */
	private void applyBgColor(int colorId) {
		SettingHelper.changeThemeFromSetting(colorId);
		((MainActivity) AppFacade.getCurrentActivity()).restoreLayout();
		themeChanged = true;
		AppFacade.replaceFragmentInActivity(AppFacade.getCurrentActivity(), R.id.main_content, new SettingFragment());
		MenuFragment.changeMenuWhenChanged();
		ModuleManager.getFragment(ModuleManager.lastMenuId).keyboard = null;
	}
	
	private void initViews() {
		LinearLayout bg1Layout = (LinearLayout) rootView.findViewById(R.id.setting_bg1_layout);
		LinearLayout bg2Layout = (LinearLayout) rootView.findViewById(R.id.setting_bg2_layout);
		LinearLayout bg3Layout = (LinearLayout) rootView.findViewById(R.id.setting_bg3_layout);
		bg1Btn = (CheckBox) rootView.findViewById(R.id.setting_btn_bg1);
		bg2Btn = (CheckBox) rootView.findViewById(R.id.setting_btn_bg2);
		bg3Btn = (CheckBox) rootView.findViewById(R.id.setting_btn_bg3);
		
		// There is no default branch, so a bgColor outside 0 to 2 leaves the boxes as the layout
		// inflated them.
		switch (SettingHelper.bgColor) {
			case 0:
				bg1Btn.setChecked(true);
				bg2Btn.setChecked(false);
				bg3Btn.setChecked(false);
				break;
			case 1:
				bg1Btn.setChecked(false);
				bg2Btn.setChecked(true);
				bg3Btn.setChecked(false);
				break;
			case 2:
				bg1Btn.setChecked(false);
				bg2Btn.setChecked(false);
				bg3Btn.setChecked(true);
				break;
		}
		
		bg1Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the row that is already ticked does nothing, so the theme is rebuilt
				// only when the choice really changes.
				if (!bg1Btn.isChecked()) {
					bg1Btn.setChecked(true);
					bg2Btn.setChecked(false);
					bg3Btn.setChecked(false);
					applyBgColor(0);
				}
			}
		});
		bg2Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!bg2Btn.isChecked()) {
					bg1Btn.setChecked(false);
					bg2Btn.setChecked(true);
					bg3Btn.setChecked(false);
					applyBgColor(1);
				}
			}
		});
		bg3Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!bg3Btn.isChecked()) {
					bg1Btn.setChecked(false);
					bg2Btn.setChecked(false);
					bg3Btn.setChecked(true);
					applyBgColor(2);
				}
			}
		});
		// With the feature flag set, the second option is hidden and only indices 0 and 2 can be
		// chosen.
		if (AppFacade.isFeatureDisabled()) {
			bg2Layout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void _refreshUI(Message msg) {
	
	}
	
	@Override
	public void sendRequest() {
	
	}
	
	@Override
	public boolean onBackPressed() {
		// Back is routed through SettingFragment's own back button, and true is returned once that
		// click has run.
		SettingFragment.getInstance().backButton.performClick();
		return true;
	}
}
