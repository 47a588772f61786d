/*
 * Drives a two-step registration screen that first requests a one-time registration code and then
 * collects the code the user received. The request always carries notifyType=email; sendOtpType
 * only picks the message texts and whether the phone or the email is shown. emailStepActive tracks
 * the step. showEmailStep and showRegCodeStep swap the view groups, clue text and progress state.
 * A successful send calls showRegCode, which starts a 60-second resend lockout and shows the
 * prefix the server returned. The owning TFARegistration, set through setRegistration, handles
 * loading, submits the code and ends the flow.
 */
package app.tfa;

import com.android.volley.VolleyError;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.core2.UpdateChecker;
import app.log.AppFacade;
import app.log.Logger;
import app.trade2.ReturnCodeMessages;

import com.talrotia.android.iq.components.PinEditText;
import com.talrotia.android.iq.components.StateProgressBar;
import com.talrotia.android.iq.tfa.TFARegistration;
import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailRegistrationFragment extends Fragment implements View.OnClickListener {
    View rootView;
    StateProgressBar progressBar;
    LinearLayout emailGroup, regCodeGroup;
    TextView emailText, regCodePrefixText, clueText;
    PinEditText pinEditText;
    Button sendNowButton, activateButton, activateLaterButton, goRegButton, resendButton, codeCheckButton;
    /**
     * Created in onCreateView, restarted by showRegCode on each successful send, and cancelled in
     * onDetach.
     */
    CountDownTimer resendTimer;
    TFARegistration registration;

    private String email, phone, otRegCodePrefix;
    private String sendOtpType = "";
    private String tfaStatus;
    /**
     * Decides whether a successful send moves on to the code screen or only confirms a resend, and
     * whether showRegCode reveals the activate button.
     */
    public boolean emailStepActive = true;

    private void setupListeners() {

        pinEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, done or a hardware Enter key-down hides the keyboard. Returning false
                // still lets the editor's default action run.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    TfaUtils.hideKeyboard(getContext(), pinEditText, null);
                }
                return false;
            }
        });

        pinEditText.setOnPinEnteredListener(new PinEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence str) {
                TfaUtils.hideKeyboard(getContext(), pinEditText, null);
            }
        });

        // Keeps the soft keyboard in step with the pin field's focus, so showRegCodeStep's
        // requestFocus opens it.
        pinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    TfaUtils.hideKeyboard(getContext(), pinEditText, null);
                } else {
                    TfaUtils.showKeyboard(getContext(), pinEditText, null);
                }
            }
        });

        codeCheckButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing or dragging activates the pin field and marks the button selected. Any
                // other action, such as lifting the finger, reverts both.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    pinEditText.activate();
                    codeCheckButton.setSelected(true);
                } else {
                    pinEditText.deactivate();
                    codeCheckButton.setSelected(false);
                }
                // Moves the cursor to the end of the text on every touch event.
                pinEditText.setSelection(pinEditText.getText().length());
                // Returning false lets the button's normal touch handling continue.
                return false;
            }
        });

        // These five buttons share onClick, which dispatches on view id. The check button gets no
        // click listener and reacts only through its touch listener.
        sendNowButton.setOnClickListener(this);
        activateButton.setOnClickListener(this);
        activateLaterButton.setOnClickListener(this);
        goRegButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

    }

    private void createResendTimer() {
        // Counts down 60 seconds in 1-second ticks. millis / 1000 is integer division, so a tick
        // at 42,999 ms shows 42 followed by the countdown suffix string inside the parentheses.
        resendTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millis) {

                // Both send buttons stay disabled on every tick, including a tick after a restart
                // from showRegCode.
                sendNowButton.setEnabled(false);
                TfaUtils.setDrawableColor(getActivity(), sendNowButton.getBackground(), R.color.tfa_negative_button_color);
                sendNowButton.setText(TfaUtils.getRegMessage(getContext(), sendOtpType, "sendretry", null, null) + "(" + millis / 1000 + getString(R.string.tfa_reg_email_countdown) + ")");

                resendButton.setEnabled(false);
                TfaUtils.setDrawableColor(getActivity(), resendButton.getBackground(), R.color.tfa_negative_button_color);
                resendButton.setText(TfaUtils.getRegMessage(getContext(), sendOtpType, "reply_resend", null, null) + "(" + millis / 1000 + getString(R.string.tfa_reg_email_countdown) + ")");
            }

            @Override
            public void onFinish() {

                // Re-enables both buttons with their plain labels; the send button also goes back
                // to the positive color.
                sendNowButton.setEnabled(true);
                TfaUtils.setDrawableColor(getActivity(), sendNowButton.getBackground(), R.color.tfa_positive_button_color);
                sendNowButton.setText(TfaUtils.getRegMessage(getContext(), sendOtpType, "sendretry", null, null));
                resendButton.setEnabled(true);
                TfaUtils.setDrawableColor(getActivity(), resendButton.getBackground(), R.color.tfa_negative_button_color);
                resendButton.setText(TfaUtils.getRegMessage(getContext(), sendOtpType, "reply_resend", null, null));

            }
        };
    }

    /**
     * The bundle must carry email, phone, sendOtpType and tfaStatus, because onCreate reads it
     * without a null check.
     */
    public static EmailRegistrationFragment newInstance(Bundle args) {

        EmailRegistrationFragment fragment = new EmailRegistrationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows loading and posts the start-registration request with the URL-encoded device id.
     * Loading is hidden on both the response and the network-error path.
     */
    private void sendEmailCode() {
        registration.showLoading();
        TfaRequests.totpStartRegistration(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug("TFA", "totpStartRegister = " + response);
                registration.hideLoading();

                try {
                    JSONObject json = new JSONObject(response);
                    String returnCode = json.getString("returnCode");

                    Context context = getContext();
                    // Any return code other than "0" counts as failure and shows the server
                    // message resolved for that code. A step that has left its screen (no context,
                    // as after the screen is recreated) shows neither that nor a success.
                    if (!returnCode.equals("0")) {
                        if (context != null) {
                            TfaUtils.showAlert(context, context.getString(R.string.tfa_common_error_title),
                                    ReturnCodeMessages.resolveMessage(returnCode, context.getResources(), json.getString("returnMsg")), null);
                        }
                    } else if (context != null && registration.currentFragment instanceof EmailRegistrationFragment) {
                        // Reached only when the code is "0", a context exists, and this fragment
                        // is still the registration's current fragment. Otherwise a successful
                        // send has no visible effect.
                        String prefix = json.getString("otRegCodePrefix");

                        // An empty prefix is treated as a failed send even though the return code
                        // was "0"; no success dialog is shown and the timer is not started then.
                        if (prefix.equals("")) {
                            TfaUtils.showAlert(context,
                                    TfaUtils.getRegMessage(context, sendOtpType, "error_title", null, null),
                                    TfaUtils.getRegMessage(context, sendOtpType, "error_content", email, phone),
                                    null);
                        } else {
                            if (emailStepActive) { // just sent email code
                                // From the send screen, the dialog's button leads on to the code
                                // screen. A resend only confirms.
                                TfaUtils.showAlert(getContext(),
                                        TfaUtils.getRegMessage(context, sendOtpType, "alert_success_title", null, null),
                                        TfaUtils.getRegMessage(context, sendOtpType, "alert_success_content", email, phone),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                showRegCodeStep();
                                            }
                                        });
                            } else { // resent email code
                                TfaUtils.showAlert(context,
                                        TfaUtils.getRegMessage(context, sendOtpType, "alert_success_title", null, null),
                                        TfaUtils.getRegMessage(context, sendOtpType, "alert_success_content", email, phone), null);
                            }
                            // Runs as soon as the dialog is shown, without waiting for it to
                            // close. On a first send emailStepActive is still true here, so
                            // showRegCode reveals the activate button and the timer is already
                            // running behind the dialog.
                            showRegCode(json.getString("otRegCodePrefix"));
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks returnCode, returnMsg or
                    // otRegCodePrefix where it is read, falls back to the generic network error.
                    MainHelper.showMessageDialog(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                registration.hideLoading();
                MainHelper.showMessageDialog(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
            }
        }, "notifyType=email&deviceId=" + TfaUtils.encodeUrlHash(UpdateChecker.getDeviceId()));
    }

    public void showEmailStep() {
        // Returns to the first step, so the next successful send is treated as a first send again.
        emailStepActive = true;
        emailGroup.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in));
        emailGroup.setVisibility(View.VISIBLE);
        regCodeGroup.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out));
        regCodeGroup.setVisibility(View.GONE);
        resendButton.setVisibility(View.GONE);

        clueText.setText(TfaUtils.getRegMessage(getContext(), sendOtpType, "instruction", null, null));
        progressBar.setCurrentStateNumber(StateProgressBar.StepState.ONE);
    }

    public void clearPin() {
        pinEditText.setText(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view exists. bindViews calls equals on sendOtpType and tfaStatus, so
        // both keys must be present.
        Bundle args = getArguments();
        email = args.getString("email");
        phone = args.getString("phone");
        sendOtpType = args.getString("sendOtpType");
        tfaStatus = args.getString("tfaStatus");
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tfa_register_email_view, container, false);

        // bindViews must run first, because setupListeners and createResendTimer both use the
        // views it assigns.
        bindViews(rootView);
        setupListeners();
        createResendTimer();
        return rootView;
    }

    public void setRegistration(TFARegistration activity) {
        this.registration = activity;
    }

    /**
     * Passes the whole pin text to registration.registerTotp with no length check. The reply is
     * handled by the registration, not here.
     */
    public void submitCode() {
        String enteredCode = pinEditText.getText().toString();
        registration.registerTotp(enteredCode);
        registration.showLoading();
    }


    public void showRegCode(String prefix) {
        // start() on a running timer restarts the full 60 seconds, so each successful send resets
        // the lockout.
        resendTimer.start();

        if (emailStepActive) {
            TfaUtils.setDrawableColor(getActivity(), sendNowButton.getBackground(), R.color.tfa_positive_button_color);
            activateButton.setVisibility(View.VISIBLE);
        }


        // The stored prefix is replaced on every send, and any pin typed against the old prefix is
        // cleared.
        otRegCodePrefix = prefix;
        regCodePrefixText.setText(prefix);

        if (pinEditText.getText().length() > 0) {
            pinEditText.setText(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the activate button and cancels the timer so no tick touches the buttons after
        // detaching. The next first send reveals the button again.
        otRegCodePrefix = "";
        activateButton.setVisibility(View.GONE);
        resendTimer.cancel();
    }

    /**
     * Needs sendOtpType and tfaStatus from onCreate, since the progress bar and most labels depend
     * on them.
     */
    public void bindViews(View v) {
        progressBar = v.findViewById(R.id.tfa_reg_progress_bar);
        progressBar.setOtpType(sendOtpType);
        emailGroup = v.findViewById(R.id.tfa_reg_email_group);
        regCodeGroup = v.findViewById(R.id.tfa_reg_regCode_group);
        emailText = v.findViewById(R.id.tfa_reg_email);
        regCodePrefixText = v.findViewById(R.id.tfa_otRegCodePrefix);

        clueText = v.findViewById(R.id.tfa_reg_email_clue_msg);
        clueText.setText(TfaUtils.getRegMessage(getContext(), sendOtpType, "instruction", null, null));

        pinEditText = v.findViewById(R.id.tfa_email_pinEditText);
        sendNowButton = v.findViewById(R.id.tfa_reg_email_sendNow);
        TfaUtils.setDrawableColor(getActivity(), sendNowButton.getBackground(), R.color.tfa_positive_button_color);
        sendNowButton.setText(TfaUtils.getRegMessage(getContext(), sendOtpType, "sendNow", null, null));
        activateButton = v.findViewById(R.id.tfa_reg_email_activate);
        TfaUtils.setDrawableColor(getActivity(), activateButton.getBackground(), R.color.tfa_positive_button_color);
        activateButton.setText(TfaUtils.getRegMessage(getContext(), sendOtpType, "received", null, null));
        activateLaterButton = v.findViewById(R.id.tfa_email_activateLater);
        // Only the statuses "M" and "NR" change the later-button label. Any other value keeps the
        // layout's text.
        if (tfaStatus.equals("M")) {
            activateLaterButton.setText(getString(R.string.tfa_reg_common_later_M));
        } else if (tfaStatus.equals("NR")) {
            activateLaterButton.setText(getString(R.string.tfa_reg_common_later_NR));
        }


        TfaUtils.setDrawableColor(getActivity(), activateLaterButton.getBackground(), R.color.tfa_negative_button_color);
        goRegButton = v.findViewById(R.id.tfa_reg_go_reg);
        TfaUtils.setDrawableColor(getActivity(), goRegButton.getBackground(), R.color.tfa_positive_button_color);
        resendButton = v.findViewById(R.id.tfa_email_resend_email);
        TfaUtils.setDrawableColor(getActivity(), resendButton.getBackground(), R.color.tfa_negative_button_color);
        resendButton.setText(TfaUtils.getRegMessage(getContext(), sendOtpType, "reply_resend", null, null));
        codeCheckButton = v.findViewById(R.id.tfa_reg_code_check);

        // For the SMS type the destination line shows the phone number; for any other type it
        // shows the email address.
        if (sendOtpType.equals(TfaConstants.smsType)) {
            emailText.setText(phone);
        } else {
            emailText.setText(email);
        }

        AppFacade.setTextSize(clueText, 18.0F);
        AppFacade.setTextSize(emailText, 18.0F);
        AppFacade.setViewSize(sendNowButton, ViewGroup.LayoutParams.MATCH_PARENT, 40);
        AppFacade.setTextSize(sendNowButton, 18.0F);

        AppFacade.setViewSize(activateButton, ViewGroup.LayoutParams.MATCH_PARENT, 40);
        AppFacade.setTextSize(activateButton, 18.0F);
        AppFacade.setViewSize(codeCheckButton, 34, 34);
        AppFacade.setTextSize(regCodePrefixText, 25.0F);
        AppFacade.setTextSize(v.findViewById(R.id.tfa_otRegCodePrefixLine), 25.0F);
        AppFacade.setViewSize(goRegButton, ViewGroup.LayoutParams.MATCH_PARENT, 40);
        AppFacade.setTextSize(goRegButton, 18.0F);
        AppFacade.setViewSize(activateLaterButton, ViewGroup.LayoutParams.MATCH_PARENT, 40);
        AppFacade.setTextSize(activateLaterButton, 18.0F);
        AppFacade.setViewSize(resendButton, ViewGroup.LayoutParams.MATCH_PARENT, 40);
        AppFacade.setTextSize(resendButton, 18.0F);
    }

    public void showRegCodeStep() {
        // Clearing the flag makes later successful sends count as resends, which skip the
        // step-change dialog.
        emailStepActive = false;
        emailGroup.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.my_alpha_action));
        emailGroup.setVisibility(View.GONE);
        regCodeGroup.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in));
        regCodeGroup.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.VISIBLE);

        clueText.setText(TfaUtils.getRegMessage(getContext(), sendOtpType, "reply_instruction", null, null));
        progressBar.setCurrentStateNumber(StateProgressBar.StepState.TWO);
        pinEditText.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Send and resend both call sendEmailCode and rely on emailStepActive to tell them apart.
        // The later button ends the flow with the tfaStatus from the arguments.
        switch (v.getId()) {
            case R.id.tfa_reg_email_sendNow:
            case R.id.tfa_email_resend_email:
                sendEmailCode();
                break;
            case R.id.tfa_reg_email_activate:
                showRegCodeStep();
                break;
            case R.id.tfa_reg_go_reg:
                submitCode();
                break;
            case R.id.tfa_email_activateLater:
                registration.finishWithStatus(tfaStatus);
                break;
        }
    }


}
