/*
 * Shows a settings screen where the user picks a session timeout from six fixed rows or toggles
 * auto-login. onCreateView inflates the layout, and initViews binds the rows and tick icons, draws
 * the current state and attaches click handlers. updateTimeoutIcons redraws everything from two
 * shared values: SettingHelper.timeout and AppFacade.isAutoLogin(). A tap on a timeout row goes
 * through setSessionTimeout, which asks TradeApi to renew the session. Only when the server
 * confirms does it store the new value and run the callback that redraws the ticks. While
 * auto-login is on, the six timeout rows are greyed out and their taps are ignored.
 */
package com.talrotia.mq.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.log.AppFacade;
import app.trade2.TradeApi;

import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.mib.R;

import app.core2.LoginParams;

public class TimeoutFragment extends RefreshContentFragment {
	/**
	 * Inflated root that initViews searches for every row and icon, so it must be set before
	 * initViews runs.
	 */
	private View rootView;
	private ImageView zeroMinIcon;
	private ImageView fiveMinIcon;
	private ImageView tenMinIcon;
	private ImageView fifteenMinIcon;
	private ImageView thirtyMinIcon;
	private ImageView oneDayIcon;
	private ImageView autoLoginIcon;
	/**
	 * The tick drawable marks the chosen row; the transparent color resource is set as the image
	 * on all other rows so their icon slot shows nothing.
	 */
	private final int tickResId = R.drawable.com_talrotia_tick_dropdown;
	private final int transparentColorResId = R.color.com_talrotia_transparent;
	/**
	 * Each layout is a tappable row; the ImageView fields above are the tick slots inside these
	 * rows.
	 */
	private LinearLayout zeroMinLayout;
	private LinearLayout fiveMinLayout;
	private LinearLayout tenMinLayout;
	private LinearLayout fifteenMinLayout;
	private LinearLayout thirtyMinLayout;
	private LinearLayout oneDayLayout;
	private LinearLayout autoLoginLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so nothing is attached to container here; the fragment
		// machinery adds the returned view.
		rootView = inflater.inflate(R.layout.com_talrotia_setting_timeout, null);
		// Needs rootView already assigned, since every lookup in initViews goes through it.
		initViews();
		return rootView;
	}
	
	/**
	 * Has two modes. With auto-login on, only the auto-login row is ticked and the six timeout
	 * rows are greyed and made non-clickable. With it off, the rows are cleared and clickable, and
	 * the tick follows SettingHelper.timeout.
	 */
	private void updateTimeoutIcons() {
		if (AppFacade.isAutoLogin()) {
			// A bgColor of 2 picks the darker grey 0xff787878; any other value gives the light
			// grey 0xfff2f2f2.
			int disableColor = SettingHelper.bgColor == 2 ? 0xff787878 : 0xfff2f2f2;
			zeroMinLayout.setBackgroundColor(disableColor);
			fiveMinLayout.setBackgroundColor(disableColor);
			tenMinLayout.setBackgroundColor(disableColor);
			fifteenMinLayout.setBackgroundColor(disableColor);
			thirtyMinLayout.setBackgroundColor(disableColor);
			oneDayLayout.setBackgroundColor(disableColor);

			autoLoginIcon.setImageResource(tickResId);
			zeroMinIcon.setImageResource(transparentColorResId);
			fiveMinIcon.setImageResource(transparentColorResId);
			tenMinIcon.setImageResource(transparentColorResId);
			fifteenMinIcon.setImageResource(transparentColorResId);
			thirtyMinIcon.setImageResource(transparentColorResId);
			oneDayIcon.setImageResource(transparentColorResId);

			// The row click handlers also check isAutoLogin themselves, so a tap still does
			// nothing while auto-login is on.
			zeroMinLayout.setClickable(false);
			fiveMinLayout.setClickable(false);
			tenMinLayout.setClickable(false);
			fifteenMinLayout.setClickable(false);
			thirtyMinLayout.setClickable(false);
			oneDayLayout.setClickable(false);
		} else {
			int transparentColor = AppFacade.resolveColor(R.color.com_talrotia_transparent);
			zeroMinLayout.setBackgroundColor(transparentColor);
			fiveMinLayout.setBackgroundColor(transparentColor);
			tenMinLayout.setBackgroundColor(transparentColor);
			fifteenMinLayout.setBackgroundColor(transparentColor);
			thirtyMinLayout.setBackgroundColor(transparentColor);
			oneDayLayout.setBackgroundColor(transparentColor);

			zeroMinLayout.setClickable(true);
			fiveMinLayout.setClickable(true);
			tenMinLayout.setClickable(true);
			fifteenMinLayout.setClickable(true);
			thirtyMinLayout.setClickable(true);
			oneDayLayout.setClickable(true);

			// Values are in minutes, for example 1440 = 24 × 60 for the one-day row. A value
			// outside 0, 5, 10, 15, 30 and 1440 matches no case, so every icon keeps whatever
			// image it already had, including a tick left on the auto-login row.
			switch (SettingHelper.timeout) {
				case 0:
					autoLoginIcon.setImageResource(transparentColorResId);
					zeroMinIcon.setImageResource(tickResId);
					fiveMinIcon.setImageResource(transparentColorResId);
					tenMinIcon.setImageResource(transparentColorResId);
					fifteenMinIcon.setImageResource(transparentColorResId);
					thirtyMinIcon.setImageResource(transparentColorResId);
					oneDayIcon.setImageResource(transparentColorResId);
					break;
				case 5:
					autoLoginIcon.setImageResource(transparentColorResId);
					zeroMinIcon.setImageResource(transparentColorResId);
					fiveMinIcon.setImageResource(tickResId);
					tenMinIcon.setImageResource(transparentColorResId);
					fifteenMinIcon.setImageResource(transparentColorResId);
					thirtyMinIcon.setImageResource(transparentColorResId);
					oneDayIcon.setImageResource(transparentColorResId);
					break;
				case 10:
					autoLoginIcon.setImageResource(transparentColorResId);
					zeroMinIcon.setImageResource(transparentColorResId);
					fiveMinIcon.setImageResource(transparentColorResId);
					tenMinIcon.setImageResource(tickResId);
					fifteenMinIcon.setImageResource(transparentColorResId);
					thirtyMinIcon.setImageResource(transparentColorResId);
					oneDayIcon.setImageResource(transparentColorResId);
					break;
				case 15:
					autoLoginIcon.setImageResource(transparentColorResId);
					zeroMinIcon.setImageResource(transparentColorResId);
					fiveMinIcon.setImageResource(transparentColorResId);
					tenMinIcon.setImageResource(transparentColorResId);
					fifteenMinIcon.setImageResource(tickResId);
					thirtyMinIcon.setImageResource(transparentColorResId);
					oneDayIcon.setImageResource(transparentColorResId);
					break;
				case 30:
					autoLoginIcon.setImageResource(transparentColorResId);
					zeroMinIcon.setImageResource(transparentColorResId);
					fiveMinIcon.setImageResource(transparentColorResId);
					tenMinIcon.setImageResource(transparentColorResId);
					fifteenMinIcon.setImageResource(transparentColorResId);
					thirtyMinIcon.setImageResource(tickResId);
					oneDayIcon.setImageResource(transparentColorResId);
					break;
				case 1440:
					autoLoginIcon.setImageResource(transparentColorResId);
					zeroMinIcon.setImageResource(transparentColorResId);
					fiveMinIcon.setImageResource(transparentColorResId);
					tenMinIcon.setImageResource(transparentColorResId);
					fifteenMinIcon.setImageResource(transparentColorResId);
					thirtyMinIcon.setImageResource(transparentColorResId);
					oneDayIcon.setImageResource(tickResId);
					break;
			}
		}
	}

	/**
	 * Static, so it uses no fragment state; the session id is looked up in LoginParams at call
	 * time. Local state changes only when the result text contains "RTN00000". With a null or any
	 * other result, nothing is stored and onRenewed is not run, so the screen keeps showing the
	 * old choice.
	 */
	public static void setSessionTimeout(final int timeout, final Runnable onRenewed) {
		TradeApi.renewSession(LoginParams.lookupValue("sessionId"), timeout, new TradeApi.ResultCallback() {
			@Override
			public void onResult(String result) {
				if (result != null && result.contains("RTN00000")) {
					// Assigned before the callback runs, because updateTimeoutIcons reads
					// SettingHelper.timeout to place the tick.
					SettingHelper.timeout = timeout;
					// Saved under "sessionTimeout"; apply() writes to disk in the background and
					// does not report failure.
					SettingHelper.getPrefs().edit().putInt("sessionTimeout", SettingHelper.timeout).apply();
					AppFacade.setSessionTimeout(SettingHelper.timeout);
					AppFacade.renewQuoteServer();
					AppFacade.afterLogin(LoginParams.lookupValue("sessionId"));
					// onRenewed may be null when no redraw is wanted.
					if (onRenewed != null) onRenewed.run();
				}
			}
		}, null);
	}
	
	private void initViews() {
		autoLoginIcon = (ImageView) rootView.findViewById(R.id.autologin);
		zeroMinIcon = (ImageView) rootView.findViewById(R.id.timeout_0min);
		fiveMinIcon = (ImageView) rootView.findViewById(R.id.timeout_5min);
		tenMinIcon = (ImageView) rootView.findViewById(R.id.timeout_10min);
		fifteenMinIcon =(ImageView) rootView.findViewById(R.id.timeout_15min);
		thirtyMinIcon = (ImageView)rootView.findViewById(R.id.timeout_30min);
		oneDayIcon = (ImageView) rootView.findViewById(R.id.timeout_1day);

		autoLoginLayout = (LinearLayout) rootView.findViewById(R.id.autologin_layout);
		zeroMinLayout = (LinearLayout) rootView.findViewById(R.id.zeromin_layout);
		fiveMinLayout = (LinearLayout) rootView.findViewById(R.id.fivemin_layout);
		tenMinLayout = (LinearLayout) rootView.findViewById(R.id.tenmin_layout);
		fifteenMinLayout = (LinearLayout) rootView.findViewById(R.id.fifteenmin_layout);
		thirtyMinLayout = (LinearLayout) rootView.findViewById(R.id.thirtymin_layout);
		oneDayLayout = (LinearLayout) rootView.findViewById(R.id.oneday_layout);

		// Runs only after every field above is bound, because it touches all seven icons and six
		// rows.
		updateTimeoutIcons();
		// When the feature is not disabled, the auto-login row is hidden and the title text is
		// replaced with the formatted timeout string.
		if (!AppFacade.isFeatureDisabled()) {
			autoLoginLayout.setVisibility(View.GONE);
			((TransTextView)rootView.findViewById(R.id.setting_timeout_title)).setText(AppFacade.getFormattedString(R.string.com_talrotia_setting_timeout));
		}
		
		zeroMinLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows map to TIMEOUT_ARRAY indices 0 to 5, top to bottom. A tap on the row
				// already selected sends no request. An array value outside the switch cases in
				// updateTimeoutIcons would leave no row ticked after a successful change.
				if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[0]) {
					if (!AppFacade.isAutoLogin()) {
						// The redraw is passed as the callback, so the tick moves only after the
						// server confirms the new timeout.
						setSessionTimeout(SettingHelper.TIMEOUT_ARRAY[0], TimeoutFragment.this::updateTimeoutIcons);
					}
				}
			}
		});
		
		fiveMinLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[1]) {
					if (!AppFacade.isAutoLogin()) {
						setSessionTimeout(SettingHelper.TIMEOUT_ARRAY[1], TimeoutFragment.this::updateTimeoutIcons);
					}
				}
			}
		});

		tenMinLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[2]) {
					if (!AppFacade.isAutoLogin()) {
						setSessionTimeout(SettingHelper.TIMEOUT_ARRAY[2], TimeoutFragment.this::updateTimeoutIcons);
					}
				}
			}
		});

		fifteenMinLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[3]) {
					if (!AppFacade.isAutoLogin()) {
						setSessionTimeout(SettingHelper.TIMEOUT_ARRAY[3], TimeoutFragment.this::updateTimeoutIcons);
					}
				}
			}
		});

		thirtyMinLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[4]) {
					if (!AppFacade.isAutoLogin()) {
						setSessionTimeout(SettingHelper.TIMEOUT_ARRAY[4], TimeoutFragment.this::updateTimeoutIcons);
					}
				}
			}
		});

		oneDayLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[5]) {
					if (!AppFacade.isAutoLogin()) {
						setSessionTimeout(SettingHelper.TIMEOUT_ARRAY[5], TimeoutFragment.this::updateTimeoutIcons);
					}
				}
			}
		});

		// Toggles auto-login. Turning it on first saves the login id and password from MainHelper
		// into the "userInfo" preferences with rememberMe set to true. Turning it off leaves those
		// stored values in place.
		autoLoginLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays false when auto-login is already on, so this tap switches it off.
				boolean isEnable = false;
				if (!AppFacade.isAutoLogin()) {
					isEnable = true;
					SharedPreferences userInfo = AppFacade.getAppContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					// The null check skips saving and goes straight to the toggle.
					if (userInfo != null) {
						SharedPreferences.Editor editor = userInfo.edit();
						editor.putString("loginId", MainHelper.getDialogMessage());
						editor.putString("loginPassword", MainHelper.getDialogContent());
						editor.putBoolean("rememberMe", true);
						editor.apply();
					}
				}
				SettingHelper.changeAutoLogin(isEnable);
				// Redraws so the timeout rows are greyed out or restored to match the current
				// AppFacade.isAutoLogin().
				updateTimeoutIcons();
			}
		});
	}
	
	/**
	 * Nothing on this screen changes in response to messages; all redraws go through
	 * updateTimeoutIcons.
	 */
	@Override
	public void _refreshUI(Message msg) {
	
	}
	
	/**
	 * No request is sent on refresh; the server is contacted only by setSessionTimeout when a row
	 * is tapped.
	 */
	@Override
	public void sendRequest() {
	
	}
	
	@Override
	public boolean onBackPressed() {
		// Passes back navigation to the settings screen's own back button and returns true to the
		// caller.
		SettingFragment.getInstance().backButton.performClick();
		return true;
	}

}
