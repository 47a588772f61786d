/*
 * Shows four push-notice switches plus all-on and all-off actions, and mirrors each one to the
 * trading server. The current state lives in LoginParams.valueMap under the PUSH_ENABLE keys as Y
 * or N. loadPushSettings copies that state into the check boxes when the view is built. Each
 * change sends a request of the form sessionId|key|Y or N through RequestCommand. valueMap is
 * updated only when the answer carries returnCode RTN00000, while a spinner dialog stays up from
 * the send until the answer or the error arrives.
 */
package com.talrotia.mq.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.log.AppFacade;
import app.core2.LoginParams;
import app.trade2.TradeUtil;
import com.android.volley.VolleyError;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import java.util.Map;

public class TradeNoticeFragment extends RefreshContentFragment {
	private View rootView;
	private CheckBox qCheckBox;
	private CheckBox pfCheckBox;
	private CheckBox ffCheckBox;
	private CheckBox xCheckBox;
	/**
	 * Built from two string resources when the fragment is constructed, so AppFacade must already
	 * be able to resolve strings at that point. It is passed as the tag argument of every request.
	 */
	private final String requestTag = AppFacade.getFormattedString(R.string.trade_url) + AppFacade.getFormattedString(R.string.user_setting);
	private ProgressDialog progressDialog;

	/**
	 * One request covers all four switches. On success the boxes and valueMap are set together,
	 * while a failure or any other returnCode leaves both unchanged apart from closing the
	 * spinner.
	 */
	private void setAllPush(boolean enable) {
		showProgress();
		if (enable) {
			String param = LoginParams.valueMap.get("sessionId") + "|PUSH_ENABLE_ALL|Y";
			RequestCommand.send4StringCommon(new Response.Listener<String>() {
				@Override
				public void onResponse(final String result) {
					dismissProgress();
					Map<String, String> map = TradeUtil.parseJsonToMap(result);
					// A response without returnCode is ignored, just like a code other than
					// RTN00000.
					if (map.containsKey("returnCode")) {
						if (map.get("returnCode").equals("RTN00000")) {
							qCheckBox.setChecked(true);
							pfCheckBox.setChecked(true);
							ffCheckBox.setChecked(true);
							xCheckBox.setChecked(true);
							LoginParams.valueMap.put("PUSH_ENABLE_Q", "Y");
							LoginParams.valueMap.put("PUSH_ENABLE_PF", "Y");
							LoginParams.valueMap.put("PUSH_ENABLE_FF", "Y");
							LoginParams.valueMap.put("PUSH_ENABLE_X", "Y");
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					dismissProgress();
				}
			}, requestTag, param);
		}
		else {
			String param = LoginParams.valueMap.get("sessionId") + "|PUSH_ENABLE_ALL|N";
			RequestCommand.send4StringCommon(new Response.Listener<String>() {
				@Override
				public void onResponse(final String result) {
					dismissProgress();
					Map<String, String> map = TradeUtil.parseJsonToMap(result);
					if (map.containsKey("returnCode")) {
						if (map.get("returnCode").equals("RTN00000")) {
							qCheckBox.setChecked(false);
							pfCheckBox.setChecked(false);
							ffCheckBox.setChecked(false);
							xCheckBox.setChecked(false);
							LoginParams.valueMap.put("PUSH_ENABLE_Q", "N");
							LoginParams.valueMap.put("PUSH_ENABLE_PF", "N");
							LoginParams.valueMap.put("PUSH_ENABLE_FF", "N");
							LoginParams.valueMap.put("PUSH_ENABLE_X", "N");
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					dismissProgress();
				}
			}, requestTag, param);
		}
	}

	/**
	 * Safe to call before onCreateView and more than once, because of the null and isShowing
	 * checks.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Any value other than Y, including N, unchecks the box. The keys must already be in valueMap,
	 * because the method calls equals on the value it reads back.
	 */
	private void loadPushSettings() {
		if (LoginParams.valueMap.get("PUSH_ENABLE_Q").equals("Y")) {
			qCheckBox.setChecked(true);
		}
		else {
			qCheckBox.setChecked(false);
		}

		if (LoginParams.valueMap.get("PUSH_ENABLE_PF").equals("Y")) {
			pfCheckBox.setChecked(true);
		}
		else {
			pfCheckBox.setChecked(false);
		}

		if (LoginParams.valueMap.get("PUSH_ENABLE_FF").equals("Y")) {
			ffCheckBox.setChecked(true);
		}
		else {
			ffCheckBox.setChecked(false);
		}

		if (LoginParams.valueMap.get("PUSH_ENABLE_X").equals("Y")) {
			xCheckBox.setChecked(true);
		}
		else {
			xCheckBox.setChecked(false);
		}
	}

	/**
	 * Does nothing until onCreateView has created the dialog, and nothing while it is already
	 * showing. The dialog cannot be dismissed by a touch outside it.
	 */
	private void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(AppFacade.getFormattedString(R.string.is_saving));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_setting_trade_notice, null);
		// The dialog is tied to whichever activity is current when the view is built.
		progressDialog = new ProgressDialog(AppFacade.getCurrentActivity());
		initViews();
		return rootView;
	}
	
	private void initViews() {
		LinearLayout qLayout = (LinearLayout) rootView.findViewById(R.id.trade_q_layout);
		LinearLayout pfLayout = (LinearLayout) rootView.findViewById(R.id.trade_pf_layout);
		LinearLayout ffLayout = (LinearLayout) rootView.findViewById(R.id.trade_ff_layout);
		LinearLayout xLayout = (LinearLayout) rootView.findViewById(R.id.trade_x_layout);
		qCheckBox = (CheckBox) rootView.findViewById(R.id.trade_q_btn);
		pfCheckBox = (CheckBox) rootView.findViewById(R.id.trade_pf_btn);
		ffCheckBox = (CheckBox) rootView.findViewById(R.id.trade_ff_btn);
		xCheckBox = (CheckBox) rootView.findViewById(R.id.trade_x_btn);
		TransTextView allNoticeOn = (TransTextView) rootView.findViewById(R.id.trade_allnotice_on);
		TransTextView allNoticeOff = (TransTextView) rootView.findViewById(R.id.trade_allnotice_off);
		loadPushSettings();
		allNoticeOn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAllPush(true);
			}
		});

		allNoticeOff.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAllPush(false);
			}
		});
		qLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePushSetting("PUSH_ENABLE_Q", qCheckBox);
			}
		});
		pfLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePushSetting("PUSH_ENABLE_PF", pfCheckBox);
			}
		});
		ffLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePushSetting("PUSH_ENABLE_FF", ffCheckBox);
			}
		});
		xLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePushSetting("PUSH_ENABLE_X", xCheckBox);
			}
		});
	}
	
	/**
	 * Flips the box at once and restores the old state if the server rejects the change or the
	 * request fails. valueMap is written only on success.
	 */
	public void togglePushSetting(final String cmd, final CheckBox checkBox) {
		showProgress();
		final boolean checkedResult = checkBox.isChecked();
		checkBox.setChecked(!checkedResult);
		// Example: with the Q box ticked, checkedResult is true, the box unticks, and the request
		// sent is sessionId|PUSH_ENABLE_Q|N.
		final String tempResult =checkedResult? "N" : "Y";
		String param = LoginParams.valueMap.get("sessionId") + "|" + cmd + "|" + tempResult;
		RequestCommand.send4StringCommon(new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				dismissProgress();
				Map<String, String> map = TradeUtil.parseJsonToMap(result);
				// Success stores the requested Y or N under the same key that was sent, so a later
				// loadPushSettings matches the box.
				if (map.containsKey("returnCode") && map.get("returnCode").equals("RTN00000")) {
					LoginParams.valueMap.put(cmd, tempResult);
				}
				else {
					// A missing or non-success returnCode puts the box back to where it was before
					// the click.
					checkBox.setChecked(checkedResult);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dismissProgress();
				// A network error also restores the box; valueMap was never changed.
				checkBox.setChecked(checkedResult);
			}
		}, requestTag, param);
	}

	@Override
	public void _refreshUI(Message msg) {
		// A message with what equal to 0 shows the save-failed toast, and every other message is
		// ignored.
		if (msg.what == 0) {
			AppFacade.showToast(AppFacade.getFormattedString(R.string.com_talrotia_save_failed), false);
		}
	}


	@Override
	public void sendRequest() {

	}
	
	@Override
	public boolean onBackPressed() {
		// Back is routed through SettingFragment's back button, and true is returned after that
		// click.
		SettingFragment.getInstance().backButton.performClick();
		return true;
	}
}
