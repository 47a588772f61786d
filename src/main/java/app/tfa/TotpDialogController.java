/*
 * Shows a full-screen dialog with a 60-second countdown that displays a one-time code. The code is
 * a TOTP derived from a secret kept encrypted in preferences, or six random digits if any step of
 * that fails. The view is built once and reused until the dialog is dismissed; dismissal clears
 * the view and dialog, so the next show() builds a new view and a new code. After expiry a resend
 * button produces a fresh code, and the stopwatch cancel button closes the dialog.
 */
package app.tfa;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.security.SecureRandom;

import app.core2.UpdateChecker;
import app.login.AppConfig;
import app.log.AppFacade;
import app.otp.TotpGenerator;
import com.talrotia.android.iq.components.Stopwatch;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.external.TradeMsgDialog;
import com.ettrade.ssplus.android.mib.R;

public class TotpDialogController implements View.OnClickListener {
    private Context context;
    private View view;
    private Dialog dialog;
    private TextView titleView;
    private Stopwatch stopwatch;
    private Button resendButton;
    private EditText inputField;
    private PopupWindow popupWindow;
    private boolean useMskFlag = false;
    private String phoneNumber, otpCode;
    
    public TotpDialogController(Context context) {
    	this.context = context;
    }
    
    public void show() {
        // This must run first because it creates the stopwatch and sets otpCode, which the next
        // line reads.
        createView();
        stopwatch.setOTP(otpCode);
        
  		dialog = new Dialog(context, R.style.MyDialog);
  		dialog.setContentView(view);
  		Window window = dialog.getWindow();
  	    WindowManager.LayoutParams attributes = window.getAttributes();
  		attributes.width = LayoutParams.MATCH_PARENT;
  		// Using the screen height makes the dialog cover the full screen.
  		attributes.height = AppFacade.getScreenHeight();
  		window.setAttributes(attributes);
  		dialog.show();
  		// The listener cancels the countdown so its finish callback cannot touch discarded views.
  		// It also clears view and dialog, so the next show() inflates a new view.
  		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				stopwatch.cancelCountdown();
				view = null;
				TotpDialogController.this.dialog = null;
			}
		});
  		// When show() is called again while the view still exists, the stopwatch may already be
  		// expired, and that case goes through restart().
  		if(stopwatch.isExpired()) stopwatch.restart();
  		else stopwatch.startCountdown();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tfa_totpGenerator_resend:
            	// Each resend computes a new code, restores the instruction title and hides the
            	// button until the next expiry.
            	stopwatch.setOTP(encryptOtp(""));
            	stopwatch.restart();
            	titleView.setText(context.getString(R.string.tfa_totpGenerator_show_instruction_show));
            	resendButton.setVisibility(View.GONE);
                break;
            case R.id.tfa_totpGenerator_forget_msk_button:
            	callCustomerService(context);
            	break;
            case R.id.tfa_totpGenerator_cancel:
                dismissPopup();
                break;
            case R.id.tfa_totpGenerator_stopWatch_cancel: 
            	// The dialog is dismissed only if it is showing; the dismiss listener also cancels
            	// the countdown and clears the same fields.
            	dismissDialog();
				stopwatch.cancelCountdown();
            	break;
        }
    }

    private void dismissDialog() {
		if(dialog!=null && dialog.isShowing()) {
			dialog.dismiss();
			view = null;
			dialog = null;
		}
	}
	
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // The entered text is cleared before hiding, so the popup reopens empty.
            inputField.setText(null);
            popupWindow.dismiss();
        }
    }

    /**
     * Builds a fallback of six independent digits from 0 to 9, keeping leading zeros, for example
     * "049271".
     */
    private String generateRandomCode() {
        SecureRandom random = new SecureRandom();
        StringBuilder numBuilder = new StringBuilder();
        for (int i = 0; i < 6; i++)
            numBuilder.append(String.valueOf(random.nextInt(10)));
        return numBuilder.toString();
    }

    /**
     * Returns a TOTP code. By default the stored userID preference is decrypted with the device id
     * and locale name joined by "|". That result goes through buildStoredKeyInput to form the
     * passphrase that decrypts the stored security key, which feeds TotpGenerator. Any exception,
     * such as a missing preference or a padding failure, falls back to a random code, so a
     * six-digit value is always returned.
     */
    private String encryptOtp(String secretKey) {
        try {
            if (useMskFlag)
                secretKey = AesCipher.decrypt(TfaUtils.buildStoredKeyInput(context, secretKey), TfaUtils.getPref(context, "AfterEncryptMobileSecurityKey"));
            else {
                secretKey = AesCipher.decrypt(UpdateChecker.getDeviceId() + "|" + AppConfig.localeName, TfaUtils.getPref(context, "userID"));
                secretKey = AesCipher.decrypt(TfaUtils.buildStoredKeyInput(context, secretKey), TfaUtils.getPref(context, "AfterEncryptMobileSecurityKey"));
            }
            return TotpGenerator.generateTotp(secretKey);
        } catch (Exception e) {
            e.printStackTrace();
            return generateRandomCode();
        }
    }

    private void createView() {
        // Sizing, listeners and otpCode are set only when a new view is inflated; a reused view
        // keeps its previous code.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.tfa_totp_generate_stopwatch, null);
			View pinCodeGroup = view.findViewById(R.id.tfa_totpGenerator_pinCodeGroup);
			TfaUtils.setDrawableColor(context, pinCodeGroup.getBackground(), R.color.tfa_bg_color);
            titleView = view.findViewById(R.id.tfa_totpGenerator_title);
            stopwatch = view.findViewById(R.id.tfa_totpGenerator_stopWatch);
            
            resendButton = view.findViewById(R.id.tfa_totpGenerator_resend);
            TfaUtils.setDrawableColor(context, resendButton.getBackground(), R.color.tfa_positive_button_color);
            View stopwatchCancel = view.findViewById(R.id.tfa_totpGenerator_stopWatch_cancel);
            TfaUtils.setDrawableColor(context, stopwatchCancel.getBackground(), R.color.tfa_positive_button_color);
            
            AppFacade.setViewSize(view.findViewById(R.id.tfa_totpGenerator_icon), 40,40);
            AppFacade.setTextSize(view.findViewById(R.id.tfa_totpGenerator_header), 18);
            AppFacade.setViewSize(view.findViewById(R.id.tfa_totpGenerator_icon), 40, 40);
            AppFacade.setTextSize(titleView,15);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
			// The int margin is multiplied by the float font scale and truncated back to int; for
			// example, 10 × 1.15 becomes 11.
			params.topMargin *= AppHelper.getFontScale();
            AppFacade.setViewSize(pinCodeGroup,LayoutParams.MATCH_PARENT, 300);
            // The circle width is scaled by the font scale in the same way, truncating toward
            // zero.
            stopwatch.setCircleWidth((int)(stopwatch.getCircleWidth()*AppHelper.getFontScale()));
            
            AppFacade.setTextSize(resendButton,18);
            AppFacade.setViewSize(resendButton, LayoutParams.MATCH_PARENT, 40);
            AppFacade.setTextSize(stopwatchCancel,18);
			AppFacade.setViewSize(stopwatchCancel, LayoutParams.MATCH_PARENT, 40);
            
            if (!useMskFlag) otpCode = encryptOtp("");
            stopwatch.setCountdownTime(60);
			// On expiry the title switches to the expiry text and the resend button appears.
			stopwatch.setOnCountdownFinishListener(new Stopwatch.OnCountdownFinishListener() {
				@Override
				public void onFinished() {
					titleView.setText(context.getString(R.string.tfa_totpGenerator_show_instruction_expire));
					resendButton.setVisibility(View.VISIBLE);
				}
			});
            resendButton.setOnClickListener(this);
            stopwatchCancel.setOnClickListener(this);
        }
    }

	private void callCustomerService(final Context context) {
		TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
		dialog.setTitle(context.getString(R.string.tfa_common_callcs_title));
		dialog.setBothBtnText(context.getString(R.string.tfa_common_callcs_callnow),context.getString(R.string.confirm));
		dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
			@Override
			public void doConfirm() {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call. FLAG_ACTIVITY_NEW_TASK lets the dial screen start when the context is not
				// an Activity.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		String message = context.getString(R.string.tfa_common_callcs_content) + phoneNumber;
		dialog.showMsg(message);
	}
}
