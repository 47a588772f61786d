/*
 * Shows a two-way choice for where the step-up button sits, left plus or right plus, backed by
 * SettingHelper.buttonType. onCreateView inflates the layout and hands the root view to
 * bindStepUpButtons. That method ticks the current choice and wires both rows to switch it through
 * SettingHelper.changeStepUpBtn. Both check boxes are read from and written to only inside that
 * method.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.mib.R;

public class StepUpBtnFragment extends RefreshContentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.com_talrotia_setting_step_up_btn, null);
        bindStepUpButtons(rootView);
        return rootView;
    }

    private void bindStepUpButtons(View rootView) {
        LinearLayout leftPlusLayout = (LinearLayout) rootView.findViewById(R.id.setting_left_plus_layout);
        LinearLayout rightPlusLayout = (LinearLayout) rootView.findViewById(R.id.setting_right_plus_layout);

        final CheckBox leftPlus = (CheckBox) rootView.findViewById(R.id.setting_left_plus);
        final CheckBox rightPlus = (CheckBox) rootView.findViewById(R.id.setting_right_plus);

        // A buttonType of 1 means left plus; every other value, 0 included, ticks right plus.
        if (SettingHelper.buttonType == 1) {
            leftPlus.setChecked(true);
            rightPlus.setChecked(false);
        } else {
            leftPlus.setChecked(false);
            rightPlus.setChecked(true);
        }

        // Each handler acts only when the stored value is the opposite choice, so clicking the
        // current one again is ignored. A buttonType other than 0 or 1 makes both rows ignore
        // clicks.
        leftPlusLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SettingHelper.buttonType == 0) {
                    leftPlus.setChecked(true);
                    rightPlus.setChecked(false);
                    // The boxes are ticked first, and then the left choice is stored as 1, the
                    // same value the check above reads as left plus.
                    SettingHelper.changeStepUpBtn(1);
                }
            }
        });

        rightPlusLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SettingHelper.buttonType == 1) {
                    leftPlus.setChecked(false);
                    rightPlus.setChecked(true);
                    // The right choice is stored as 0, which the initial check treats as right
                    // plus.
                    SettingHelper.changeStepUpBtn(0);
                }
            }
        });
    }

    @Override
    public void _refreshUI(Message msg) {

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
