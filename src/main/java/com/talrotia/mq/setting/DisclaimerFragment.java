/*
 * Shows the static disclaimer text in one text view at a fixed size of 16. Each resume logs the
 * screen name, and the back key is handed to the settings page's back button.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.mib.R;

import app.log.AppFacade;

/**
 * Disclaimer page.
 */
public class DisclaimerFragment extends RefreshContentFragment {
    private View rootView;

    /**
     * Initializes the views.
     */
    private void initViews() {

        TextView statementTv1 = (TextView) rootView.findViewById(R.id.setting_statement_tv1);


        // The size is applied before the text is set, through the AppFacade helper.
        AppFacade.setTextSize(statementTv1, 16f);


        statementTv1.setText(AppFacade.getFormattedString(R.string.com_talrotia_setting_disclaimer));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talrotia.library.external.RefreshContentFragment#_refreshUI()
     */
    @Override
    public void _refreshUI(Message msg) {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talrotia.library.external.RefreshContentFragment#sendRequest()
     */
    @Override
    public void sendRequest() {

    }

    /*
     * (non-Javadoc)
     *
     * @see com.talrotia.library.external.RefreshContentFragment#onBackPressed()
     */
    public boolean onBackPressed() {
        // Returning true marks the back key as consumed after the settings page has handled it.
        SettingFragment.getInstance().backButton.performClick();
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews needs rootView, so it runs only after the layout has been inflated.
        rootView = inflater.inflate(R.layout.com_talrotia_setting_statement, null);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not just on first creation.
        MainHelper.logScreen("Disclaimer");
    }
}
