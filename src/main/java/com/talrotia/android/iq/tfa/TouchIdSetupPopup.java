/*
 * Shows a full-screen popup that asks whether to set up fingerprint login now or skip it. The view
 * and window are built once in the constructor, the owner sets a callback, and showPopup anchors
 * the window below a given view. Either button dismisses the popup and reports a choice of 1 for
 * now or 0 for skip, so a callback must be set before any click.
 */
package com.talrotia.android.iq.tfa;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ettrade.ssplus.android.mib.R;

import app.log.AppFacade;

import app.tfa.TfaUtils;

/**
 * Touch ID setup dialog
 */
public class TouchIdSetupPopup implements View.OnClickListener {

    /**
     * Receives the button choice: 1 for now, 0 for skip.
     */
    interface TouchIdChoiceListener {
        void onChoice(int which);
    }

    private Context context;

    private Button nowButton;
    private Button skipButton;

    private View popupView;
    private PopupWindow popupWindow;
    private TouchIdChoiceListener callback;

    TouchIdSetupPopup(Context context) {
        this.context = context;
        createPopup();
        bindListeners();
    }

    private void createPopup() {
        // The null checks mean the view and window are built only once per instance.
        if (popupView == null) {
            popupView = LayoutInflater.from(context).inflate(R.layout.tfa_enable_fingerprint_window, null);

            nowButton = (Button) popupView.findViewById(R.id.tfa_setup_touchId_now);

            TfaUtils.setDrawableColor(context, nowButton.getBackground(), R.color.tfa_positive_button_color);

            skipButton = (Button) popupView.findViewById(R.id.tfa_setup_touchId_skip);
            TfaUtils.setDrawableColor(context, skipButton.getBackground(), R.color.tfa_negative_button_color);

            AppFacade.setViewSize(popupView.findViewById(R.id.tfa_fingerprint_icon), 60, 60);
            AppFacade.setTextSize(popupView.findViewById(R.id.tfa_fingerprint_title), 18);
            AppFacade.setViewSize(popupView.findViewById(R.id.tfa_fingerprint_warning), 40, 40);
            AppFacade.setTextSize(popupView.findViewById(R.id.tfa_fingerprint_msg), 15);
            AppFacade.setTextSize(nowButton, 18);
            AppFacade.setViewSize(nowButton, -1, 40);
            AppFacade.setTextSize(skipButton, 18);
            AppFacade.setViewSize(skipButton, -1, 40);
        }
        if (popupWindow == null) {

            // The window fills the screen and ignores outside touches, so the user must pick one
            // of the two buttons.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
        }
        // The view has to be focusable to receive key events for the back-key listener set in
        // bindListeners.
        popupView.setFocusable(true);
        popupView.setFocusableInTouchMode(true);
    }

    private void bindListeners() {
        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the back key so it cannot dismiss the popup; other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        nowButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    void showPopup(View popupGroup) {
        // Skips showing if the popup is already visible, so repeated calls do not stack windows.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(popupGroup, 0, 0);
        }
    }

    void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    void setCallback(TouchIdChoiceListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tfa_setup_touchId_now: {
                dismissPopup();
                // Dismisses before notifying, so the caller's response, such as a fingerprint
                // prompt, appears after the popup is gone.
                callback.onChoice(1);
                break;
            }
            case R.id.tfa_setup_touchId_skip: {
                dismissPopup();
                callback.onChoice(0);
                break;
            }
            default:
                break;
        }
    }
}
