/*
 * Drives a full-height, non-cancelable change-password dialog whose views, message dialogs and
 * result listener live in static fields, so only one instance exists at a time. show() builds the
 * dialog and calls initView(), which inflates the layout once and wires the buttons. Confirm runs
 * validateInput(), then requestChangePassword(), which posts through TradeApi and reports back to
 * the listener or pops a message dialog. dismiss() clears dialog and view so the next show()
 * inflates a fresh layout.
 */
package com.talrotia.android.iq.components;

import com.android.volley.VolleyError;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.core2.LoginParams;
import app.core2.SysSettings;

import app.log.AppFacade;

import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.TradeMsgDialog;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import java.util.Map;

import app.trade2.ReturnCodeMessages;
import app.trade2.TradeApi;
import app.trade2.TradeUtil;

public class ChangePasswordDialog {
    /**
     * Non-null from show() until dismiss() clears it; show() does nothing while it is set.
     */
    private static Dialog dialog;
    /**
     * Doubles as the "already inflated" flag in initView().
     */
    private static View view;
    private static EditText newPwdField;
    private static EditText oldPwdField;
    private static EditText confirmPwdField;
    private static TransTextView confirmButton;
    private static TransTextView cancelButton;
    private static TextView pwdSpecifyText;
    /**
     * Gets 0 after a successful change and 1 when the user cancels.
     */
    private static OnPasswordChangeListener listener;
    /**
     * Joined with the server returnCode to form the lookup key, e.g. returnCode "12" resolves as
     * "changepwd_12".
     */
    private static String errorCodePrefix = "changepwd_";
    private static TradeMsgDialog msgDialog;
    private static TradeMsgDialog loadingDialog;

    /**
     * The title shows the login id from LoginParams.valueMap in brackets after the heading text.
     */
    private static void initView(Context context) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.change_password_view, null);
            TransTextView title = (TransTextView) view.findViewById(R.id.title);
            title.setText(AppFacade.getFormattedString(R.string.change_login_pwd) + "[" + LoginParams.valueMap.get("loginId") + "]");
            newPwdField = (EditText) view.findViewById(R.id.new_pwd);
            oldPwdField = (EditText) view.findViewById(R.id.old_pwd);
            confirmPwdField = (EditText) view.findViewById(R.id.confirm_new_pwd);

            AppFacade.setViewSize(newPwdField, 0, 32);
            AppFacade.setViewSize(oldPwdField, 0, 32);
            AppFacade.setViewSize(confirmPwdField, 0, 32);

            AppFacade.setTextSize(newPwdField, 16.0F);
            AppFacade.setTextSize(oldPwdField, 16.0F);
            AppFacade.setTextSize(confirmPwdField, 16.0F);

            pwdSpecifyText = (TextView) view.findViewById(R.id.pwd_specify_content);
            pwdSpecifyText.setText(buildPwdSpecifyText());
            AppFacade.setTextSize(pwdSpecifyText, 12.0F);
            confirmButton = (TransTextView) view.findViewById(R.id.confirm);
            cancelButton = (TransTextView) view.findViewById(R.id.cancel);
            msgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
            loadingDialog = new TradeMsgDialog(TradeMsgDialog.LOADING);
        }
        // Runs even when the view already existed, replacing the click listeners on the same
        // buttons.
        setButtonListeners();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Nulling view here is what forces initView() to inflate again on the next show(); it
            // only happens if the dialog was showing.
            dialog = null;
            view = null;
        }
    }

    /**
     * Begins with the minimum-length line, then adds one line per letter found in the complexity
     * setting, in the fixed order L, U, N, S. A setting of "NL" still yields the L line before the
     * N line, three lines in all.
     */
    private static String buildPwdSpecifyText() {
        String specifyText = AppFacade.getFormattedString(R.string.specify_character_line, SysSettings.getSetting(SysSettings.SettingKey.PASSWORD_MIN_LENGTH));
        String pwdComplexity = SysSettings.getSetting(SysSettings.SettingKey.PASSWORD_COMPLEXITY);
        StringBuilder builder = new StringBuilder();
        if (pwdComplexity.contains("L")) {
            builder.append("\n");
            builder.append(AppFacade.getFormattedString(R.string.specify_mixture_line_L));
        }
        if (pwdComplexity.contains("U")) {
            builder.append("\n");
            builder.append(AppFacade.getFormattedString(R.string.specify_mixture_line_U));
        }
        if (pwdComplexity.contains("N")) {
            builder.append("\n");
            builder.append(AppFacade.getFormattedString(R.string.specify_mixture_line_N));
        }
        if (pwdComplexity.contains("S")) {
            builder.append("\n");
            builder.append(AppFacade.getFormattedString(R.string.specify_mixture_line_S));
        }
        specifyText += builder;
        return specifyText;
    }

    private static void setButtonListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPwd = oldPwdField.getText().toString();
                String newPwd = newPwdField.getText().toString();
                String confirmPwd = confirmPwdField.getText().toString();
                // A failed check has already shown its own message, so nothing more happens here.
                if (validateInput(oldPwd, newPwd, confirmPwd)) {
                    // The loading dialog stays up until one of the two response callbacks in
                    // requestChangePassword() closes it.
                    loadingDialog.Loading(AppFacade.getFormattedString(R.string.change_pwd));
                    requestChangePassword(oldPwd, newPwd);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so the listener sees it already
                // gone.
                dismiss();
                if (listener != null) {
                    // 1: cancelled by the user
                    listener.onResult(1);
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, so an empty old password is reported even
     * if the other fields are also wrong.
     */
    private static boolean validateInput(String oldPwd, String newPwd, String confirmPwd) {
        if (AppFacade.isBlankOrNull(oldPwd)) {
            msgDialog.showMsg(AppFacade.getFormattedString(R.string.input, AppFacade.getFormattedString(R.string.old_pwd).replace(":", "")));
            return false;
        }
        if (AppFacade.isBlankOrNull(newPwd)) {
            msgDialog.showMsg(AppFacade.getFormattedString(R.string.input, AppFacade.getFormattedString(R.string.new_pwd).replace(":", "")));
            return false;
        }

        if (AppFacade.isBlankOrNull(confirmPwd)) {
            msgDialog.showMsg(AppFacade.getFormattedString(R.string.input, AppFacade.getFormattedString(R.string.confirm_new_pwd).replace(":", "")));
            return false;
        }

        // On a mismatch both new-password fields are cleared and focus goes back to the new field,
        // but the old password is kept.
        if (!confirmPwd.equals(newPwd)) {
            msgDialog.showMsg(AppFacade.getFormattedString(R.string.alert));
            newPwdField.setText("");
            confirmPwdField.setText("");
            newPwdField.requestFocus();
            return false;
        }

        // Only reached once new and confirm match, so comparing newPwd alone is enough.
        if (newPwd.equals(oldPwd)) {
            msgDialog.showMsg(AppFacade.getFormattedString(R.string.alert_old_new_dif));
            newPwdField.setText("");
            confirmPwdField.setText("");
            newPwdField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Sends the session id from LoginParams with both passwords; either callback first closes the
     * loading dialog.
     */
    private static void requestChangePassword(String oldPassword, String newPassword) {
        TradeApi.changePassword(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                // A body that is not a JSON object closes the loading dialog and shows no message
                // at all.
                if (TradeUtil.isJsonObjectString(response)) {
                    Map responseMap = TradeUtil.parseJsonToMap(response);
                    // Success needs the returnCode key with value "0"; the dialog is not dismissed
                    // on this path, only the listener is told.
                    if (responseMap.containsKey("returnCode") && ((String) responseMap.get("returnCode")).equals("0")) {
                        if (listener != null) {
                            // 0: password changed
                            listener.onResult(0);
                        }
                    } else {
                        // Any other code goes to ReturnCodeMessages with the prefixed key and the
                        // server's returnMsg.
                        showMessage(ReturnCodeMessages.resolveMessage(errorCodePrefix + (String) responseMap.get("returnCode"), AppFacade.getAppResources(), (String) responseMap.get("returnMsg")), AppFacade.getFormattedString(R.string.firstlogin_message_title));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                // Network or HTTP failures get a fixed English text rather than a resource string.
                showMessage("Response Error.", AppFacade.getFormattedString(R.string.firstlogin_message_title));
            }
        }, LoginParams.valueMap.get("sessionId"), oldPassword, newPassword);
    }


    public static void setOnPasswordChangeListener(OnPasswordChangeListener l) {
        listener = l;
    }

    public interface OnPasswordChangeListener {
        void onResult(int result);
    }

    /**
     * When isFirstLogin is true, a notice about the first login is shown on top right after the
     * dialog opens.
     */
    public static void show(Context c, boolean isFirstLogin) {
        if (dialog == null) {
            dialog = new Dialog(c, R.style.MyDialog);
            initView(c);
            dialog.setContentView(view);
            Window dWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dWindow.getAttributes();
            // -1 is MATCH_PARENT, so the dialog spans the full width and the height is set to the
            // screen height.
            lp.width = -1;
            lp.height = AppFacade.getScreenHeight();
            dWindow.setAttributes(lp);
            dWindow.setWindowAnimations(R.style.AnimationPopupWindow);
            // With back-press cancel off, the cancel button is the only way the user can leave.
            dialog.setCancelable(false);
            dialog.show();

            if (isFirstLogin) {
                showMessage(c.getResources().getString(R.string.firstlogin_message_content), AppFacade.getFormattedString(R.string.firstlogin_message_title));
            }
        }
    }

    /**
     * Builds a new message dialog on each call, so this title does not change the shared msgDialog
     * used by validateInput().
     */
    private static void showMessage(String msg, String msgTitle) {

        final TradeMsgDialog messageDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        messageDialog.setTitle(msgTitle);
        messageDialog.showMsg(msg);
    }
}
