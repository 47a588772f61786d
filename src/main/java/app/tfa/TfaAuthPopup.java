/*
 * Shows a single, non-cancelable, full-screen dialog that asks the user to approve a sign-in
 * request from another device, then sends a TOTP-based approval to the server. showPopup builds
 * the dialog from a server JSON response. updateDeviceInfo fills in the requesting device's OS and
 * browser and keeps its randomAuthKey, and a countdown starts whose length comes from the
 * response's expiry fields. The authorize button runs submitTotpAuth, which decrypts the stored
 * secret, derives a one-time code and posts it with the randomAuthKey; reject, the success alert
 * and the -7 alert all end in dismissPopup. All state is static, so only one popup exists at a
 * time, and the timeout closes it and shows an alert.
 */
package app.tfa;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.VolleyError;
import app.core2.UpdateChecker;
import app.log.AppFacade;
import app.log.Logger;
import app.login.AppConfig;
import app.otp.TotpGenerator;
import app.trade2.ReturnCodeMessages;

public class TfaAuthPopup {
	/**
	 * A non-null authDialog marks a popup as open: showPopup does nothing while it is set, and
	 * dismissPopup or the timeout clears it.
	 */
	private static Dialog authDialog;
	/**
	 * The inflated view is cached across calls and is cleared together with authDialog, so the
	 * next popup inflates it again.
	 */
	private static View authView;
	private static Button authButton, rejectButton;
	private static RelativeLayout loadingLayout;
	private static LinearLayout userAgentLayout;
	private static ImageView userAgentIcon;
	private static TextView userAgentOsText, userAgentDeviceText;
	/**
	 * Set by updateDeviceInfo from a successful response and sent back by submitTotpAuth; a failed
	 * response leaves the previous value in place.
	 */
	private static String randomAuthKey = "";
	/**
	 * Cancelled on dismissal or success, so its onFinish timeout alert fires only when the user
	 * did not act in time.
	 */
	private static CountDownTimer countDownTimer;
	
	/**
	 * Returns expiryTime minus currentTime from the response as a decimal string, e.g. currentTime
	 * 100 and expiryTime 130 give "30". It returns "-1" when the text is not JSON or a field is
	 * missing; getTimeDifference consumes this string.
	 */
	private static String getExpiryDuration(String jsonResp) {
		long expiryDuration;
		
		try {
			JSONObject jsonObject = new JSONObject(jsonResp);
			String currentTime = jsonObject.getString("currentTime");
			long expiryTime = Long.parseLong(jsonObject.getString("expiryTime"));
			expiryDuration = expiryTime - Long.parseLong(currentTime);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return "-1";
		}
		return String.valueOf(expiryDuration);
	}
	
	/**
	 * Views are inflated and looked up only while authView is null, but the listeners are rebound
	 * on every call so they capture the current context.
	 */
	private static void initPopupViews(Context context)
	{
		if (authView == null)
		{
			// Inflated without a parent; the window attributes set in showPopup decide its final
			// size.
			authView = LayoutInflater.from(context).inflate(R.layout.tfa_authorize_view, null);
			
			LinearLayout layout = authView.findViewById(R.id.tfa_auth_internal_root);
			// setDrawableColor casts each background to GradientDrawable, so these layout
			// backgrounds must be of that type.
			Drawable drawable = layout.getBackground();
			TfaUtils.setDrawableColor(context, drawable, R.color.tfa_negative_button_color);
			
			authButton = authView.findViewById(R.id.tfa_auth_external_auth_button);
			drawable = authButton.getBackground();
			TfaUtils.setDrawableColor(context, drawable, R.color.tfa_positive_button_color);
			
			rejectButton = authView.findViewById(R.id.tfa_auth_external_reject_button);
			drawable = rejectButton.getBackground();
			TfaUtils.setDrawableColor(context, drawable, R.color.tfa_negative_button_color);
			
			loadingLayout = authView.findViewById(R.id.tfa_authorize_loading);
			userAgentLayout = authView.findViewById(R.id.tfa_authorize_userAgent);
			userAgentIcon = authView.findViewById(R.id.tfa_authorize_userAgent_icon);
			userAgentOsText = authView.findViewById(R.id.tfa_authorize_userAgent_os);
			userAgentDeviceText = authView.findViewById(R.id.tfa_authorize_userAgent_device);

			AppFacade.setTextSize(authView.findViewById(R.id.tfa_auth_external_title), 18);
			AppFacade.setViewSize(authView.findViewById(R.id.tfa_auth_login_icon), 60, 60);
			
			AppFacade.setTextSize(authView.findViewById(R.id.tfa_auth_external_confirmGroup_title), 16);
			AppFacade.setTextSize(userAgentOsText, 16);
			AppFacade.setTextSize(userAgentDeviceText, 16);

			AppFacade.setTextSize(authView.findViewById(R.id.tfa_auth_external_auth_clue), 16);

			AppFacade.setTextSize(authButton, 18);
			AppFacade.setViewSize(authButton, ViewGroup.LayoutParams.MATCH_PARENT, 40);

			AppFacade.setTextSize(rejectButton, 18);
			AppFacade.setViewSize(rejectButton, ViewGroup.LayoutParams.MATCH_PARENT, 40);
		}
		
		setButtonListeners(context);
	}
	
	/**
	 * Cancels the timer first, so a manual close never later triggers the timeout alert.
	 * authDialog and authView are reset only inside the isShowing branch.
	 */
	public static void dismissPopup()
	{
		if(countDownTimer != null)
			countDownTimer.cancel();

		if(authDialog != null && authDialog.isShowing()) {
			authDialog.dismiss();
			authDialog = null;
			authView = null;
		}
	}
	
	private static void setButtonListeners(final Context context) {
		authButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled until a response or error arrives so repeated taps cannot send the
				// request twice; every callback path re-enables it.
				authButton.setEnabled(false);
				submitTotpAuth(context);
			}
		});
		
		rejectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TfaAuthPopup.dismissPopup();
			}
		});
	}
	
	/**
	 * Decrypts the user name from userID with the device-id/locale key. That name builds the key
	 * that decrypts AfterEncryptMobileSecurityKey, and the resulting secret is turned into the
	 * one-time code.
	 */
	private static void submitTotpAuth(final Context context)
	{
		String deviceToken = "";
		String totp = "";
		try {
			String keyInput = TfaUtils.buildStoredKeyInput(context, AesCipher.decrypt(UpdateChecker.getDeviceId() + "|" + AppConfig.localeName, TfaUtils.getPref(context, "userID")));
			String after = AesCipher.decrypt(keyInput, TfaUtils.getPref(context, "AfterEncryptMobileSecurityKey"));
			totp = TotpGenerator.generateTotp(after);
			deviceToken = TfaUtils.getDeviceId();
			
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}

		// Form-encoded body. The device id is sent only as a URL-encoded Base64 SHA-256 hash, and
		// randomAuthKey ties the approval to the request shown in this popup.
		String content = "totp=" + totp + "&deviceId=" + TfaUtils.encodeUrlHash(UpdateChecker.getDeviceId()) + "&deviceToken=" + deviceToken + "&randomAuthKey=" + randomAuthKey;

		MainHelper.showErrorDialog();
		TfaRequests.sendCommand(new Response.Listener<String>() {
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Re-enabled before the code is examined, so the user can retry after any
					// error alert.
					authButton.setEnabled(true);

					String returnCode = json.getString("returnCode");
					if (!returnCode.equals("0"))
					{
						// -7 closes the popup once its alert is confirmed; other non-zero codes
						// only show a message and leave the popup open for another attempt.
						if(returnCode.equals("-7")) {
							TfaUtils.showAlert(context, context.getString(R.string.tfa_common_error_title), context.getString(R.string.returncode_n7), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									TfaAuthPopup.dismissPopup();
								}
							});
						}
						else {
							// ReturnCodeMessages turns the code into text, with the server's
							// returnMsg passed along.
							TfaUtils.showAlert(context, context.getString(R.string.tfa_common_error_title), ReturnCodeMessages.resolveMessage(returnCode, context.getResources(), json.getString("returnMsg")), null);
						}
					}
					else {
						// Success stops the countdown at once, so the timeout cannot fire while
						// the success alert waits for confirmation.
						if(countDownTimer != null)
							countDownTimer.cancel();

						TfaUtils.showAlert(context, context.getString(R.string.tfa_auth_external_loginsuccess_title), context.getString(R.string.tfa_auth_external_loginsuccess_content), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								TfaAuthPopup.dismissPopup();
							}
						});
					}
					
				} catch (JSONException e) {
					// A response that is not valid JSON is reported with the same network-error
					// message as a failed request.
					authButton.setEnabled(true);
					MainHelper.showMessageDialog(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				authButton.setEnabled(true);
				MainHelper.showMessageDialog(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
			}
		}, AppConfig.currency + "totpAuthByTokenDevice", content);
	}
	
	/**
	 * Opens only when hasStoredCredentials finds both encrypted preferences and no popup is
	 * already open; a call made while one is showing is ignored, including its jsonResp.
	 */
	public static void showPopup(final Context context, String jsonResp) {
		if(TfaUtils.hasStoredCredentials(context)) {
			if (authDialog == null)
			{
				authDialog = new Dialog(context, R.style.MyDialog);
				// The views must exist before setContentView can attach authView.
				initPopupViews(context);
				authDialog.setContentView(authView);

				Window window = authDialog.getWindow();
				WindowManager.LayoutParams wlp = window.getAttributes();
				// Full width and full screen height, with the layout's own backgrounds forming the
				// visible card.
				wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				wlp.height = AppFacade.getScreenHeight();

				window.setAttributes(wlp);
				window.setWindowAnimations(R.style.AnimationPopupWindow);
				// Back presses and outside taps do not close it; only the buttons, their alerts or
				// the timeout do.
				authDialog.setCancelable(false);
				authDialog.show();

				// Fills the device info and randomAuthKey, which the authorize button then sends.
				updateDeviceInfo(jsonResp);

				// Milliseconds until expiry, e.g. an expiry duration of "30" added to a sync value
				// ending in seconds 00 yields 30000 ms.
				long countdownTime = TfaUtils.getTimeDifference(TfaRequests.lastSyncTime, getExpiryDuration(jsonResp));
				startCountdown(countdownTime);
			}
		}
	}

	private static void startCountdown(final long countdownTime)
	{
		// Ticks every second but onTick does nothing; only onFinish matters.
		countDownTimer = new CountDownTimer(countdownTime , 1000) {
			public void onTick(long millisUntilFinished) {
			}

			// Closes the popup and alerts on the current activity, because the context given to
			// showPopup may no longer be in front.
			public void onFinish() {
				Logger.log("TFA", "TFAAuthPopupWindow Auth TimeOut!");

				if(authDialog != null && authDialog.isShowing()) {
					authDialog.dismiss();
					authDialog = null;
					authView = null;
				}

				TfaUtils.showAlert(AppFacade.getCurrentActivity(), AppFacade.getFormattedString(R.string.tfa_auth_wait_timeout), AppFacade.getFormattedString(R.string.tfa_auth_wait_timeout_content), null);
			}
		}.start();
	}

	/**
	 * Hides the loading area and shows the device area even when the response reports an error
	 * code.
	 */
	private static void updateDeviceInfo(String jsonResp) {
		try {
			JSONObject json = new JSONObject(jsonResp);
			loadingLayout.setVisibility(View.GONE);
			userAgentLayout.setVisibility(View.VISIBLE);

			String returnCode = json.getString("returnCode");
			if (returnCode != null && returnCode.equals("0")) {
				userAgentOsText.setText(json.getString("os"));
				userAgentDeviceText.setText(json.getString("browser"));
				randomAuthKey = json.getString("randomAuthKey");

				// An empty or "Unknown" OS shows the Android icon with "Unknown" texts, the same
				// as a failed return code.
				if (json.getString("os").trim().equals("") || json.getString("os").equals("Unknown")) {
					userAgentIcon.setBackgroundResource(R.drawable.tfa_auth_android);
					userAgentOsText.setText("Unknown");
					userAgentDeviceText.setText("Unknown");
				} else {
					// The checks are case-sensitive substring matches in this order: "Android" in
					// os, then "IOS" in os or "iPhone"/"iPad" in browser. Any other value gets the
					// computer icon.
					if (json.getString("os").contains("Android")) {
						userAgentIcon.setBackgroundResource(R.drawable.tfa_auth_android);
					} else if (json.getString("os").contains("IOS") || json.getString("browser").contains("iPhone") || json.getString("browser").contains("iPad")) {
						userAgentIcon.setBackgroundResource(R.drawable.tfa_auth_iphone);
					} else {
						userAgentIcon.setBackgroundResource(R.drawable.tfa_auth_computer);
					}
				}
			} else {
				userAgentIcon.setBackgroundResource(R.drawable.tfa_auth_android);
				userAgentOsText.setText("Unknown");
				userAgentDeviceText.setText("Unknown");
			}
		} catch (JSONException e) {
			// A malformed response leaves the views and randomAuthKey as they were.
			e.printStackTrace();
		}
	}
}
