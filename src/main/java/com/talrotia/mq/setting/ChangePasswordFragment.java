/*
 * Builds the change-login-password screen and sends the change to the trading server. onCreateView
 * inflates the layout and then initViews wires it up. The title gets the login id, and the
 * requirement text is built from system settings. On confirm, the three fields are checked locally
 * in a fixed order before TradeApi.changePassword is called with the session id. A loading dialog
 * covers the request, and the result is shown in a single-button message dialog. Cancel and the
 * back key both return to the settings page through the SettingFragment singleton.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import java.util.HashMap;
import java.util.Map;

import app.log.AppFacade;
import app.core2.LoginParams;
import app.core2.SysSettings;
import app.trade2.ReturnCodeMessages;
import app.trade2.TradeApi;
import app.trade2.TradeUtil;
import com.android.volley.VolleyError;

/**
 * Change login password page.
 */
public class ChangePasswordFragment extends RefreshContentFragment {

    private EditText newPwdEt, oldPwdEt, confirmNewPwdEt;
    private TextView pwdSpecifyTv;
    private View rootView;
    private TransTextView confirmBtn, cancelBtn;
    /**
     * Prepended to the server's returnCode to form the message lookup key; for example, returnCode
     * "12" becomes "changepwd_12".
     */
    private static String errorKeyPrefix = "changepwd_";
    /**
     * Both dialogs are created together with the fragment and reused for every message and request
     * on this page.
     */
    private TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
    private TradeMsgDialog loadingDialog = new TradeMsgDialog(TradeMsgDialog.LOADING);
    /**
     * Filled in initViews with four requirement codes, each mapped to a message string resource.
     */
    HashMap<String, Integer> errorCodeMap = new HashMap<String, Integer>();

    /**
     * The first line is the minimum-length sentence; then one line is added for each complexity
     * letter found. Letters are tested with contains, so their order and position in the setting
     * do not matter, and output always follows L, U, N, S order. For example, complexity "NL"
     * gives the length line, then "\n" plus the L line, then "\n" plus the N line.
     */
    private String buildPwdRequirementText() {
        String sysPwdCondition, numText, mixtureText;

        numText = AppFacade.getFormattedString(R.string.specify_character_line, SysSettings.getSetting(SysSettings.SettingKey.PASSWORD_MIN_LENGTH));
        sysPwdCondition = SysSettings.getSetting(SysSettings.SettingKey.PASSWORD_COMPLEXITY);

        StringBuilder sb = new StringBuilder();
        if (sysPwdCondition.contains("L")) {
            sb.append("\n");
            sb.append(AppFacade.getFormattedString(R.string.specify_mixture_line_L));
        }
        if (sysPwdCondition.contains("U")) {
            sb.append("\n");
            sb.append(AppFacade.getFormattedString(R.string.specify_mixture_line_U));
        }
        if (sysPwdCondition.contains("N")) {
            sb.append("\n");
            sb.append(AppFacade.getFormattedString(R.string.specify_mixture_line_N));
        }
        if (sysPwdCondition.contains("S")) {
            sb.append("\n");
            sb.append(AppFacade.getFormattedString(R.string.specify_mixture_line_S));
        }

        mixtureText = sb.toString();

        return numText + mixtureText;
    }

    private void initViews() {
        // rootView is only set in onCreateView; if it is null, no view is looked up and no
        // listener is attached.
        if (rootView != null) {

            errorCodeMap.put("REQ_U_OR_L", R.string.pwd_requirement_upper_or_lower);
            errorCodeMap.put("REQ_U_AND_L", R.string.pwd_requirement_upper_and_lower);
            errorCodeMap.put("REQ_NUM", R.string.pwd_requirement_number);
            errorCodeMap.put("INV_SPACE", R.string.pwd_requirement_nospace);

            TransTextView title = (com.talrotia.library.components.TransTextView) rootView
                    .findViewById(R.id.title);
            // The login id from LoginParams is appended in brackets, so the title reads
            // "<change_login_pwd text>[<loginId>]".
            title.setText(AppFacade.getFormattedString(R.string.change_login_pwd) + "[" + LoginParams.valueMap.get("loginId") + "]");

            newPwdEt = (EditText) rootView.findViewById(R.id.new_pwd);
            oldPwdEt = (EditText)rootView.findViewById(R.id.old_pwd);
            confirmNewPwdEt = (EditText)rootView.findViewById(R.id.confirm_new_pwd);

            AppFacade.setViewSize(newPwdEt, 0, 32);
            AppFacade.setViewSize(oldPwdEt, 0, 32);
            AppFacade.setViewSize(confirmNewPwdEt, 0, 32);

            AppFacade.setTextSize(newPwdEt, 16);
            AppFacade.setTextSize(oldPwdEt, 16);
            AppFacade.setTextSize(confirmNewPwdEt, 16);

            pwdSpecifyTv = (TextView)rootView.findViewById(R.id.pwd_specify_content);
            pwdSpecifyTv.setText(buildPwdRequirementText());
            AppFacade.setTextSize(pwdSpecifyTv, 12);

            confirmBtn = (TransTextView)rootView.findViewById(R.id.confirm);
            cancelBtn = (TransTextView)rootView.findViewById(R.id.cancel);

            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String oldPwd = oldPwdEt.getText().toString();
                    String newPwd = newPwdEt.getText().toString();
                    String confirmPwd = confirmNewPwdEt.getText().toString();

                    // The fields are checked in the order old, new, confirm. The first blank one
                    // produces an "input" prompt that uses the field's label with every ":"
                    // removed, and no request is sent.
                    if(AppFacade.isBlankOrNull(oldPwd)){
                    	 msgDialog.showMsg(AppFacade.getFormattedString(R.string.input, AppFacade.getFormattedString(R.string.old_pwd).replace(":","")));
                        return;
                    }

                    if(AppFacade.isBlankOrNull(newPwd)){
                    	 msgDialog.showMsg(AppFacade.getFormattedString(R.string.input, AppFacade.getFormattedString(R.string.new_pwd).replace(":", "")));
                        return;
                    }

                    if(AppFacade.isBlankOrNull(confirmPwd)){
                    	 msgDialog.showMsg(AppFacade.getFormattedString(R.string.input, AppFacade.getFormattedString(R.string.confirm_new_pwd).replace(":", "")));
                        return;
                    }

                    // On a mismatch only the two new-password fields are cleared and the
                    // new-password field is focused; the old password is kept.
                    if(!confirmPwd.equals(newPwd)){
                    	msgDialog.showMsg(AppFacade.getFormattedString(R.string.alert));
                        newPwdEt.setText("");
                        confirmNewPwdEt.setText("");
                        newPwdEt.requestFocus();
                        return;
                    }

                    // The loading dialog is shown before the asynchronous call, and both the
                    // response and error listeners dismiss it.
                    loadingDialog.Loading(AppFacade.getFormattedString(R.string.change_pwd));
                    TradeApi.changePassword(new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loadingDialog.dismiss();
                            // Only a response that is a JSON object is parsed. returnCode "0"
                            // shows the success text; any other code is resolved through the
                            // prefixed key, with the server's returnMsg passed along.
                            if (TradeUtil.isJsonObjectString(response)) {
                                Map<String, String> resultMap = TradeUtil.parseJsonToMap(response);
                                // containsKey is tested first so that get is not dereferenced when
                                // returnCode is absent.
                                if (resultMap.containsKey("returnCode")&&resultMap.get("returnCode").equals("0")) {
                                	msgDialog.showMsg(AppFacade.getFormattedString(R.string.change_success));
                                }else{
                                	msgDialog.showMsg(ReturnCodeMessages.resolveMessage(errorKeyPrefix+resultMap.get("returnCode"),AppFacade.getAppResources(),resultMap.get("returnMsg")));
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        // A network or Volley error only closes the loading dialog; no message is
                        // shown to the user.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                        }
                    }, LoginParams.valueMap.get("sessionId"), oldPwd, newPwd);
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the settings list by popping this sub page off SettingFragment.
                    SettingFragment.getInstance().popSubPage();
                }
            });

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent; initViews must run after this assignment because it reads
        // rootView.
        rootView = inflater.inflate(R.layout.com_talrotia_setting_change_password,null);
        initViews();
        return rootView;
    }

    /**
     * This page has no message-driven refresh, so nothing is done here.
     */
    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void sendRequest() {

    }

    @Override
    public boolean onBackPressed() {
        // Back is routed through the settings page's own back button, and true is returned so the
        // key counts as handled here.
        SettingFragment.getInstance().backButton.performClick();
        return true;
    }
}
