/*
 * Runs the two-factor registration screen: an entry view offers activate-now or later, and
 * activate-now fetches masked contact details before swapping in an email registration fragment.
 * That fragment and the setup-complete fragment call back into this activity through registerTotp,
 * showTouchIdSetup, showFragment, showEntryScreen and the loading helpers. registerTotp stores the
 * wrapped user ID and mobile security key in preferences, and authenticateTotp later unwraps both
 * with the same device and locale strings to produce a TOTP for login. AppConfig.sessionActive is
 * set on create and cleared on destroy and by finishWithStatus, which returns the resulting status
 * to the caller.
 */
package com.talrotia.android.iq.tfa;

import com.android.volley.VolleyError;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.core2.LoginParams;

import app.log.AppFacade;

import app.log.Logger;

import app.log.LocaleContextWrapper;

import app.core2.UpdateChecker;

import app.login.AppConfig;

import app.otp.TotpGenerator;

import app.tfa.AesCipher;
import app.tfa.EmailRegistrationFragment;
import app.tfa.SetupCompleteFragment;
import app.tfa.TfaConstants;
import app.tfa.TfaRequests;
import app.tfa.TfaUtils;

import app.trade2.ReturnCodeMessages;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses itself as the click listener for the entry buttons and the back icon; onClick dispatches on
 * the view ID.
 */
public class TFARegistration extends FragmentActivity implements View.OnClickListener {

    /**
     * Window context from onCreate, used by authenticateTotp to read the stored preferences.
     */
    Context context = null;

    RelativeLayout rootLayout;
    /**
     * Anchor view for the fingerprint popup in showTouchIdSetup.
     */
    View popupGroup;

    IconTextView backButton;

    LinearLayout entryLayout;
    /**
     * Container that showFragment fills and that is toggled against entryLayout, so only one of
     * the two is visible at a time.
     */
    FrameLayout setupRootLayout;
    Button activateLaterButton, activateNowButton;

    RelativeLayout loadingLayout;

    // constants
    private static final String TAG = "TFA";

    // vars
    TFARegistration registrationActivity;
    /**
     * Fragment currently shown in setupRootLayout; showEntryScreen removes it and resets this to
     * null, and the back handler compares it with registerFragment.
     */
    public Fragment currentFragment;
    /**
     * Status from the launching intent; it picks the later-button label and the status reported
     * after a successful authentication.
     */
    String tfaStatus;
    View registerView;

    // fragments
    EmailRegistrationFragment registerFragment;
    SetupCompleteFragment setupFragment;

    // details
    String maskedEmail, maskedPhone, sendOtpType;

    /**
     * Only created when two-factor and fingerprint are both available, so it can stay null.
     */
    TouchIdSetupPopup touchIdPopup;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tfa_activateNow: {
                requestUserInfo();
                break;
            }
            case R.id.tfa_activateLater: {
                finishWithStatus(tfaStatus);
                break;
            }
            // On the OTP step of the email fragment, back returns to the email step and clears the
            // PIN instead of leaving the setup view; in every other case it goes back to the entry
            // screen.
            case R.id.tfa_back: {
                //if is on setup screen
                if (registerFragment != null && currentFragment == registerFragment) {
                    //if current in step of users input OTP password
                    if (!registerFragment.emailStepActive) {
                        TfaUtils.hideKeyboard(this, null, TFARegistration.this);
                        registerFragment.clearPin();
                        registerFragment.showEmailStep();
                        break;
                    }
                }
                TfaUtils.hideKeyboard(this, null, TFARegistration.this);
                showEntryScreen();
                backButton.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view is inflated and set as content before initViews runs, because initViews looks
        // up its views through findViewById on this layout.
        super.onCreate(savedInstanceState);
        AppHelper.setCurrentActivity(this);
        MainHelper.showErrorDialog();
        AppConfig.sessionActive = true;
        context = getWindow().getContext();
        registerView = getLayoutInflater().inflate(R.layout.tfa_register_view, null, false);
        registrationActivity = this;

        Intent intent = getIntent();
        // The intent must carry "tfaStatus": initViews calls equals on it, so a missing extra
        // fails there.
        this.tfaStatus = intent.getStringExtra("tfaStatus");

        setContentView(registerView);

        // initViews must run before bindClickListeners, which uses the button fields it assigns.
        initViews();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.sessionActive = false;
        if (touchIdPopup != null) {
            touchIdPopup.dismissPopup();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale so strings and resources load in the user's
        // chosen language.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, SettingHelper.getLocale()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //region Handle back key/action bar

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // disable back key for this activity
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Returning false for BACK skips the superclass handling, so the default back
            // behaviour does not run.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //endregion

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // this hides soft keyboard when user click empty area

        rootLayout.setFocusable(true);
        // Only touches that no child consumes reach here; moving focus to the root takes it away
        // from any input field.
        rootLayout.setFocusableInTouchMode(true);
        rootLayout.requestFocus();

        return super.onTouchEvent(event);
    }

    /**
     * init views
     */
    private void initViews() {

        rootLayout = (RelativeLayout) registerView.findViewById(R.id.tfa_register_root);
        popupGroup = findViewById(R.id.tfa_popupWindow_Group);

        entryLayout = (LinearLayout) findViewById(R.id.tfa_register_entry);
        setupRootLayout = (FrameLayout) findViewById(R.id.tfa_setup_root);

        activateNowButton = (Button) findViewById(R.id.tfa_activateNow);
        TfaUtils.setDrawableColor(this, activateNowButton.getBackground(), R.color.tfa_positive_button_color);
        activateLaterButton = (Button) findViewById(R.id.tfa_activateLater);
        // With status "NR" the later button gets a different label; the text for any other status
        // comes from the layout.
        if(tfaStatus.equals("NR")) {
            activateLaterButton.setText(getString(R.string.tfa_reg_common_later_NR));
        }
        TfaUtils.setDrawableColor(this, activateLaterButton.getBackground(), R.color.tfa_negative_button_color);

        loadingLayout = (RelativeLayout) findViewById(R.id.tfa_fullScreenLoading);

        backButton = (IconTextView) findViewById(R.id.tfa_back);

        // Sizes go through AppFacade so the icons and text scale the same way as the rest of the
        // app.
        AppFacade.setViewSize(findViewById(R.id.tfa_register_entry_icon), 60, 60);
        AppFacade.setTextSize(findViewById(R.id.tfa_register_entry_title), 18);
        AppFacade.setViewSize(findViewById(R.id.tfa_protectIcon), 40, 40);
        AppFacade.setTextSize(findViewById(R.id.tfa_register_msg1), 14);
        AppFacade.setViewSize(findViewById(R.id.tfa_instantIcon), 40, 40);
        AppFacade.setTextSize(findViewById(R.id.tfa_register_msg2), 14);
        AppFacade.setViewSize(activateNowButton, -1, 40);
        AppFacade.setTextSize(activateNowButton, 18);
        AppFacade.setViewSize(activateLaterButton, -1, 40);
        AppFacade.setTextSize(activateLaterButton, 18);

        if (TfaUtils.tfaEnabled && TfaUtils.fingerprintAvailable) {
            touchIdPopup = new TouchIdSetupPopup(this);
            // Choice 1 means "set up now"; setupFragment is only assigned once registerTotp
            // succeeds, so this path assumes the popup opens from the setup-complete screen.
            touchIdPopup.setCallback(new TouchIdSetupPopup.TouchIdChoiceListener() {
                @Override
                public void onChoice(int choice) {
                    if (choice == 1) {
                        setupFragment.showFingerprintPrompt();
                    }
                }
            });
        }
    }

    /**
     * bind with click listeners
     */
    private void bindClickListeners() {
        activateNowButton.setOnClickListener(this);
        activateLaterButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Setting even a null listener makes the loading overlay clickable, so it absorbs taps
        // meant for the views beneath it while a request runs.
        loadingLayout.setOnClickListener(null);
    }

    //region Helper methods
    public void finishWithStatus(String status) {
        // clear sessionActive
        AppConfig.sessionActive = false;

        // finish activity
        Intent intentTFA = new Intent();
        // The caller reads the outcome from this extra, under the same key used for the input
        // status.
        intentTFA.putExtra("tfaStatus", status);
        // registrationActivity is this activity, so the result goes to whoever started it, with
        // code 1235.
        registrationActivity.setResult(1235, intentTFA);
        // Hands the app-wide current activity back to the main activity before this one closes.
        MainHelper.setCurrentActivity(AppFacade.getMainActivity());
        finish();
    }

    /**
     * Shows the overlay, then requests the user's details; both listeners hide it again before
     * they show anything.
     */
    private void requestUserInfo() {
        showLoading();
        Response.Listener showDetailListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(TAG, "userInfo = " + response);
                hideLoading();
                try {
                    JSONObject o = new JSONObject(response);
                    final String returnCode = o.getString("returnCode");
                    // Any return code other than "0" is a server-side failure; its text comes from
                    // ReturnCodeMessages, with returnMsg as the fallback.
                    if (!returnCode.equals("0")) {
                        final String returnMsg = o.getString("returnMsg");
                        TfaUtils.showAlert(
                                registrationActivity,
                                registrationActivity.getString(R.string.tfa_common_error_title),
                                ReturnCodeMessages.resolveMessage(returnCode, registrationActivity.getResources(), returnMsg),
                                null);
                    } else {
                        maskedEmail = o.getString("maskedEmail");
                        maskedPhone = o.getString("maskedPhone");
                        // Older responses may omit sendOtpType, so email delivery is the default.
                        sendOtpType = o.has("sendOtpType") ? o.getString("sendOtpType") : TfaConstants.emailType;

                        // A blank masked email means no address is on record; registration stops
                        // at the alert and the entry screen stays visible.
                        if (maskedEmail.trim().equals("")) {
                            TfaUtils.showAlert(
                                    registrationActivity,
                                    registrationActivity.getString(R.string.tfa_reg_intro_alert_noemail_title),
                                    registrationActivity.getString(R.string.tfa_reg_intro_alert_noemail_content),
                                    null);
                            return;
                        }
                        Bundle args = new Bundle();
                        args.putString("email", maskedEmail);
                        args.putString("phone", maskedPhone);
                        args.putString("sendOtpType", sendOtpType);
                        args.putString("tfaStatus", tfaStatus);

                        // The username is saved before the fragment is shown so the later steps
                        // can read it from preferences.
                        TfaUtils.putStringPref(registrationActivity, "userName", o.getString("username"));

                        // init email registration fragment
                        registerFragment = EmailRegistrationFragment.newInstance(args);
                        // Gives the fragment a reference back to this activity so it can call
                        // registerTotp and the navigation helpers.
                        registerFragment.setRegistration(registrationActivity);

                        // show email registration fragment
                        showFragment(registerFragment, registrationActivity.getString(R.string.tfa_bar_title_email));
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON or lacks a required key gets the generic
                    // network error.
                    MainHelper.showMessageDialog(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
                }
            }
        };

        TfaRequests.getUserInfo(showDetailListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                MainHelper.showMessageDialog(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
            }
        }, " ");
    }

    /**
     * Rebuilds the TOTP secret from preferences written by registerTotp: the stored user ID is
     * decrypted with the "deviceId|locale" string, that ID builds the key input, and that input
     * decrypts the stored mobile security key. If the device ID, locale or login data differ from
     * registration, decryption fails and the exception is only printed; loading is not shown
     * because showLoading runs last.
     */
    public void authenticateTotp() {
        try {
            String deviceToken = TfaUtils.getDeviceId();

            String deviceWrapped = UpdateChecker.getDeviceId() + "|" + AppConfig.localeName;
            String userIdWrapped = AesCipher.decrypt(deviceWrapped, TfaUtils.getPref(context, "userID"));

            String mobileSecurityKeyWrapped = TfaUtils.buildStoredKeyInput(context, userIdWrapped);
            String otp = TotpGenerator.generateTotp(AesCipher.decrypt(mobileSecurityKeyWrapped, TfaUtils.getPref(context, "AfterEncryptMobileSecurityKey")));

            Response.Listener showDetailListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.debug("TFA", "totpAuth = " + response);
                    hideLoading();
                    try {
                        JSONObject o = new JSONObject(response);
                        final String returnCode = o.getString("returnCode");
                        // On a non-zero code, dismissing the alert decides what happens next; on
                        // success the login data is stored and the activity finishes with a status
                        // derived from the input status.
                        if (!returnCode.equals("0")) {

                            // show the message dialog
                            TfaUtils.showAlert(
                                    TFARegistration.this.registrationActivity,
                                    registrationActivity.getString(R.string.tfa_common_error_title),
                                    ReturnCodeMessages.resolveMessage(returnCode, registrationActivity.getResources(), o.getString("returnMsg")),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // Codes without "ATH" finish with "M", and ATH00013
                                            // does as well through the next check. For example,
                                            // "SYS1" finishes, "ATH00013" finishes, and "ATH00002"
                                            // leaves the user on this screen.
                                            if (!returnCode.contains("ATH")) {
                                                finishWithStatus("M");
                                            }
                                            if (returnCode.equals("ATH00013")) {
                                                finishWithStatus("M");
                                            }
                                        }
                                    });
                            return;
                        } else {
                            // if success
                            TfaUtils.storeLoginData(registrationActivity);
                            // finish with the status from which we got
                            if (tfaStatus.equals("R")) {
                                finishWithStatus("Re_register");
                            } else {
                                finishWithStatus("NR");
                            }
                        }

                    } catch (JSONException e) {
                        MainHelper.showMessageDialog(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
                    }

                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                    MainHelper.showMessageDialog(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
                }
            };

            // The command name gets the currency prefix, and the body carries the generated code
            // plus this device's token.
            TfaRequests.sendCommand(
                    showDetailListener,
                    errorListener,
                    AppConfig.currency + "totpAuthAfterLogin",
                    "totp=" + otp + "&deviceToken" + "=" + deviceToken);
            // The overlay is shown after the request is queued; it is reached only if none of the
            // earlier steps throw.
            showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the entry view for the setup container with slide-left animations and replaces its
     * content with the given fragment. The back button is hidden only when the title matches the
     * setup-complete title, so once setup succeeds there is no way back to the email step.
     */
    public void showFragment(Fragment fragment, String titleString) {

        currentFragment = fragment;

        // replace settings view with security view
        entryLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        entryLayout.setVisibility(View.GONE);
        setupRootLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        setupRootLayout.setVisibility(View.VISIBLE);

        // display back button
        if (titleString.equals(getString(R.string.tfa_bar_title_setup))) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }

        // load fragment to current view
        androidx.fragment.app.FragmentManager fragManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction trans = fragManager.beginTransaction();
        // replace removes any fragment already in the container, so only one setup fragment is
        // attached at a time.
        trans.replace(R.id.tfa_setup_root, fragment).commit();

    }

    /**
     * Reverses showFragment with slide-right animations and removes currentFragment. It expects a
     * fragment to be showing, since currentFragment is passed to detach and remove without a null
     * check.
     */
    public void showEntryScreen() {
        // replace the security view with settings view
        setupRootLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        setupRootLayout.setVisibility(View.GONE);
        entryLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        entryLayout.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().detach(currentFragment).remove(currentFragment).commit();
        currentFragment = null;
        backButton.setVisibility(View.GONE);
    }

    /**
     * Relies on touchIdPopup, which exists only when two-factor and fingerprint are both available
     * in initViews.
     */
    public void showTouchIdSetup() {
        touchIdPopup.showPopup(popupGroup);
    }

    /**
     * Sends the one-time registration code together with a URL-encoded hash of the device ID, the
     * device token and the channel. On success it stores the wrapped user ID and mobile security
     * key that authenticateTotp later unwraps.
     */
    public void registerTotp(String otRegCode) {
        TfaUtils.hideKeyboard(this, null, this);

        Response.Listener showDetailListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // the response carries the mobile security key, so its body is not logged
                Logger.debug(TAG, "totpRegister response received");
                hideLoading();
                try {
                    JSONObject o = new JSONObject(response);
                    final String returnCode = o.getString("returnCode");
                    if (!returnCode.equals("0")) {
                        final String returnMsg = o.getString("returnMsg");

                        // show the message dialog
                        TfaUtils.showAlert(
                                registrationActivity,
                                registrationActivity.getString(R.string.tfa_common_error_title),
                                ReturnCodeMessages.resolveMessage(returnCode, registrationActivity.getResources(), returnMsg),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Clears the PIN only while the email fragment is showing,
                                        // so the user can retype the code; ATH00013 also ends the
                                        // activity with "M".
                                        if (registerFragment != null && currentFragment instanceof EmailRegistrationFragment) {
                                            registerFragment.clearPin();
                                        }

                                        if (returnCode.equals("ATH00013")) {
                                            finishWithStatus("M");
                                        }
                                    }
                                });
                        return;
                    } else {
                        // if success
                        String key = o.getString("mobileSecurityKey");

                        // decrypt the key received from the server
                        String mobileSecurityKeyWrapped = AesCipher.decrypt(TfaUtils.hashToBase64(UpdateChecker.getDeviceId()) + "|" + AppConfig.localeName, key);
                        // The login ID is encrypted with "deviceId|locale", the same string
                        // authenticateTotp uses to decrypt it, so a change in either value makes
                        // the stored ID unreadable.
                        String userIdWrapped = AesCipher.encrypt(UpdateChecker.getDeviceId()+ "|" + AppConfig.localeName, LoginParams.valueMap.get("loginId"));

                        // Save data for later user login
                        TfaUtils.putStringPref(registrationActivity, "userID", userIdWrapped);
                        TfaUtils.updateLastLoginTime(registrationActivity);

                        String fullStoredUserInput = TfaUtils.buildStoredKeyInput(registrationActivity, LoginParams.valueMap.get("loginId"));
                        // The security key is re-encrypted with input built from the plain login
                        // ID; authenticateTotp rebuilds the same input from the decrypted ID.
                        TfaUtils.putStringPref(registrationActivity, "AfterEncryptMobileSecurityKey", AesCipher.encrypt(fullStoredUserInput, mobileSecurityKeyWrapped));

                        // init setup complete fragment
                        setupFragment = SetupCompleteFragment.newInstance();
                        setupFragment.setRegistration(registrationActivity);

                        // show setup complete fragment
                        showFragment(setupFragment, registrationActivity.getString(R.string.tfa_bar_title_setup));
                    }
                } catch (JSONException e) {
                    MainHelper.showMessageDialog(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
                } catch (GeneralSecurityException e) {
                    // Raised when the key received from the server or the values saved locally
                    // cannot be decrypted or encrypted.
                    MainHelper.showMessageDialog("Encrypt or Decrypt Error!");
                }
            }
        };
        TfaRequests.totpRegister(showDetailListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                MainHelper.showMessageDialog(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
            }
        }, "otRegCode=" + otRegCode + "&deviceId=" + TfaUtils.encodeUrlHash(UpdateChecker.getDeviceId()) + "&deviceToken=" + TfaUtils.getDeviceId() + "&channel=" + UpdateChecker.getChannel());
    }

    /**
     * The visibility checks make repeated calls harmless, so calling hideLoading without a
     * matching showLoading does nothing.
     */
    public void showLoading() {
        if (loadingLayout != null && loadingLayout.getVisibility() == View.GONE) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    //endregion
}
