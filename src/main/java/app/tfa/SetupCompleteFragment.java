/*
 * Shows the last registration screen at step three, with a button that continues to login and an
 * optional fingerprint row. Taps go to the owning TFARegistration, set through setRegistration:
 * the row calls showTouchIdSetup and the button calls authenticateTotp. showFingerprintPrompt
 * opens a FingerprintDialog whose result either stores the fingerprint preference and continues to
 * login, or shows the locked alert. The row's visibility is rechecked from shared TfaUtils flags
 * on each resume.
 */
package app.tfa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.log.AppFacade;

import com.talrotia.android.iq.components.StateProgressBar;
import com.talrotia.android.iq.tfa.TFARegistration;
import com.ettrade.ssplus.android.mib.R;

import app.fingerprint.FingerprintDialog;

public class SetupCompleteFragment extends Fragment implements View.OnClickListener {
    TFARegistration registration;

    StateProgressBar progressBar;
    RelativeLayout lastStepLayout;
    LinearLayout successGroup, fingerprintGroup;

    View rootView;

    Button goToLoginButton;

    public static SetupCompleteFragment newInstance() {
        return new SetupCompleteFragment();
    }

    public void setRegistration(TFARegistration activity) {
        registration = activity;
    }

    public void bindViews(View v) {

        progressBar = v.findViewById(R.id.tfa_setup_progress_bar);
        // Always fixed at the third state; nothing here moves it afterwards.
        progressBar.setCurrentStateNumber(StateProgressBar.StepState.THREE);
        lastStepLayout = v.findViewById(R.id.tfa_setup_lastStep);

        successGroup = v.findViewById(R.id.tfa_setup_successGroup);
        TfaUtils.setDrawableColor(getActivity(), successGroup.getBackground(), R.color.tfa_negative_button_color);

        fingerprintGroup = v.findViewById(R.id.tfa_setup_fingerprintGroup);


        TfaUtils.setDrawableColor(getActivity(), fingerprintGroup.getBackground(), R.color.tfa_negative_button_color);
        goToLoginButton = v.findViewById(R.id.tfa_setup_goToLogin);
        TfaUtils.setDrawableColor(getActivity(), goToLoginButton.getBackground(), R.color.tfa_positive_button_color);
    

        AppFacade.setViewSize(v.findViewById(R.id.tfa_setup_lastStep_icon), 60, 60);
        AppFacade.setTextSize(v.findViewById(R.id.tfa_setup_lastStep_title), 18.0F);
        AppFacade.setTextSize(v.findViewById(R.id.tfa_setup_lastStep_content), 15.0F);

        AppFacade.setViewSize(v.findViewById(R.id.tfa_enable_fingerprint_icon), 40, 40);
        AppFacade.setTextSize(v.findViewById(R.id.tfa_enable_fingerprint_text), 15.0F);

        AppFacade.setTextSize(goToLoginButton, 18.0F);

        AppFacade.setViewSize(goToLoginButton, ViewGroup.LayoutParams.MATCH_PARENT, 40);
    }

    private void setupClickListeners() {
        fingerprintGroup.setOnClickListener(this);
        goToLoginButton.setOnClickListener(this);
    }

    //    listens for touch id result
    private FingerprintDialog fingerprintDialog;

    /**
     * A new dialog replaces the stored one on each call; the callbacks dismiss whichever dialog is
     * stored at that time.
     */
    public void showFingerprintPrompt() {
        fingerprintDialog = new FingerprintDialog(getActivity());
        fingerprintDialog.setCallback(new FingerprintDialog.Callback() {
            @Override
            public void onStatus(int statusCode) {
            }

            @Override
            public void onResult(int result) {

                // Result 0 saves the preference and sets the shared flag before dismissing, so
                // login already sees fingerprint enabled.
                if (result == 0) {
                    TfaUtils.putBooleanPref(getActivity(), "isOpenFingerprintKey", true);
                    TfaUtils.fingerprintEnabled = true;

                    fingerprintDialog.dismiss();

                    // proceed to login
                    registration.authenticateTotp();
                }

                // Result -2 shows the locked alert and dismisses the dialog. Any other result, and
                // any status callback, leaves the dialog open.
                if (result == -2) {
                    TfaUtils.showAlert(getActivity(),
                            getActivity().getString(R.string.tfa_common_touchid_locked_title),
                            getActivity().getString(R.string.tfa_common_touchid_locked_content),
                            null);

                    fingerprintDialog.dismiss();
                }
            }

        });
        fingerprintDialog.show(1);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tfa_setup_fingerprintGroup:
                registration.showTouchIdSetup();
                break;
            case R.id.tfa_setup_goToLogin:
                registration.authenticateTotp();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root view gets no layout parameters from a container.
        rootView = inflater.inflate(R.layout.tfa_setup_view, null);
        bindViews(rootView);
        setupClickListeners();

        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The row is shown only when both shared flags are true; if either is false it is removed from
     * the layout.
     */
    private void updateFingerprintVisibility() {
        if (TfaUtils.tfaEnabled && TfaUtils.fingerprintAvailable) {
            fingerprintGroup.setVisibility(View.VISIBLE);
        } else {
            fingerprintGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume rather than once at creation, so flags changed while the
        // screen was away are reflected when it returns.
        updateFingerprintVisibility();
    }
}
