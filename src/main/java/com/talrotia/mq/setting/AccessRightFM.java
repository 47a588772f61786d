/*
 * Fills a read-only screen of quote access rights for four markets (HK, A-share, US, futures) from
 * static flags in AppStateFlags and LoginManager. onCreateView inflates the layout and calls
 * initViews once; initViews sizes the labels, decides which market rows are visible and writes
 * each row's right text. getShRightText and getSzRightText build the two halves of the A-share
 * text. Nothing is fetched or refreshed afterwards, and back presses are handed to
 * SettingFragment's back button.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log.AppFacade;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.external.RefreshContentFragment;
import com.ettrade.ssplus.android.mib.R;

public class AccessRightFM extends RefreshContentFragment {
    /**
     * Inflated layout; it must be set in onCreateView before initViews runs, because initViews
     * reads every child view from it.
     */
    private View rootView;
    private LinearLayout ashareLayout,usLayout,futureLayout;
    private TextView hkRight,ashareRight,usRight,futureRight;
    
    private void initViews() {
    	ashareLayout = (LinearLayout) rootView.findViewById(R.id.ashare_layout);
    	usLayout = (LinearLayout) rootView.findViewById(R.id.us_layout);
    	futureLayout = (LinearLayout) rootView.findViewById(R.id.future_layout);
        hkRight = (TextView) rootView.findViewById(R.id.hk_right);
        ashareRight = (TextView) rootView.findViewById(R.id.ashare_right);
        usRight = (TextView) rootView.findViewById(R.id.us_right);
        futureRight = (TextView) rootView.findViewById(R.id.future_right);
        AppFacade.setTextSize(hkRight, 15);
        AppFacade.setTextSize(ashareRight, 15);
        AppFacade.setTextSize(usRight, 15);
        AppFacade.setTextSize(futureRight, 15);
        AppFacade.setTextSize(rootView.findViewById(R.id.tv_hk), 15);
        AppFacade.setTextSize(rootView.findViewById(R.id.tv_ashare), 15);
        AppFacade.setTextSize(rootView.findViewById(R.id.tv_us), 15);
        AppFacade.setTextSize(rootView.findViewById(R.id.tv_future), 15);
        
        
        // Writes the shared showBanner flag just before it is read below, so the US row's
        // visibility follows isModeUnset as of this call. Any other code reading showBanner also
        // sees the new value.
        AppStateFlags.showBanner = !AppStateFlags.isModeUnset();
        // These three checks only ever make rows visible. Hiding happens further down, so a row
        // shown here can still end up GONE.
        if(AppStateFlags.enabled)
        	ashareLayout.setVisibility(View.VISIBLE);
        if(AppStateFlags.showBanner)
        	usLayout.setVisibility(View.VISIBLE);
        if(AppStateFlags.showPopup)
        	futureLayout.setVisibility(View.VISIBLE);
        
    	// Without a quote server login, every row gets an unknown-right text and the US and
    	// futures rows are hidden, whatever the flags above chose. These texts go through
    	// Html.fromHtml, so markup in the resources is rendered.
    	if(!LoginManager.quoteServerLoggedIn){
    		hkRight.setText(Html.fromHtml(AppFacade.getFormattedString(R.string.quote_right_umsfailed_hk_unknown)));
    		ashareRight.setText(Html.fromHtml(AppFacade.getFormattedString(R.string.quote_right_umsfailed_unknown)));
    		usRight.setText(Html.fromHtml(AppFacade.getFormattedString(R.string.quote_right_umsfailed_unknown)));
    		usLayout.setVisibility(View.GONE);
    		futureRight.setText(Html.fromHtml(AppFacade.getFormattedString(R.string.quote_right_umsfailed_unknown)));
    		futureLayout.setVisibility(View.GONE);
    	} else {
	    	// If none of the three status checks holds, hkRight keeps the text it had from the
	    	// layout.
	    	if (AppStateFlags.isStatusZero()){
	    		hkRight.setText(AppFacade.getFormattedString(R.string.quote_right_dl));
	    	} else if (AppStateFlags.isStatusOne()) {
	    		// This is the only right text formatted with an argument, the current menu id.
	    		hkRight.setText(AppFacade.getFormattedString(R.string.quote_right_rt, AppHelper.getCurrentMenuId()));
	    	} else if (AppStateFlags.isStatusThree()) {
	    		hkRight.setText(AppFacade.getFormattedString(R.string.quote_right_ss));
	    	}
	    	
	    	// A ready panel shows a single not-available text. Otherwise the SH and SZ parts are
	    	// joined: with panel mode two and session mode one, the text is sh_prefix+ss, then " /
	    	// ", then sz_prefix+dl.
	    	if(AppStateFlags.isPanelReady()){
	    		ashareRight.setText(AppFacade.getFormattedString(R.string.quote_right_na));
	    	}else
	    		ashareRight.setText(getShRightText() + " / " + getSzRightText());
	    	
	    	if (AppStateFlags.isModeZero()){
	    		usRight.setText(AppFacade.getFormattedString(R.string.quote_right_dl));
	    	} else if (AppStateFlags.isModeOne()) {
	    		usRight.setText(AppFacade.getFormattedString(R.string.quote_right_us_rt));
	    	} else if (AppStateFlags.isModeTwo()) {
	    		usRight.setText(AppFacade.getFormattedString(R.string.quote_right_ss));
	    	}
	    	
	    	// Futures rights depend on quote being enabled. When it is not, the row is also
	    	// hidden, which overrides the showPopup check above.
	    	if(LoginManager.isQuoteEnabled()){
	    		futureRight.setText(AppFacade.getFormattedString(R.string.quote_right_ss));
	    	}else {
	    		futureRight.setText(AppFacade.getFormattedString(R.string.quote_right_na));
	    		futureLayout.setVisibility(View.GONE);
	    	}
    	}
    }
    
    /**
     * Checks modes one, three and then two in that order, so if several report true the earlier
     * one wins. Any other mode falls back to the not-available text, and every result starts with
     * sh_prefix.
     */
    private String getShRightText() {
    	if (AppStateFlags.isPanelModeOne()) {
    		return AppFacade.getFormattedString(R.string.sh_prefix) + AppFacade.getFormattedString(R.string.quote_right_dl);
    	} else if(AppStateFlags.isPanelModeThree()){
    		return AppFacade.getFormattedString(R.string.sh_prefix) + AppFacade.getFormattedString(R.string.quote_right_ccog);
    	} else if(AppStateFlags.isPanelModeTwo()){
    		return AppFacade.getFormattedString(R.string.sh_prefix) + AppFacade.getFormattedString(R.string.quote_right_ss);
    	}else {
    		return AppFacade.getFormattedString(R.string.sh_prefix) + AppFacade.getFormattedString(R.string.quote_right_na);
    	}
    	
    }
    
    /**
     * Same selection as getShRightText, but driven by the session mode flags and prefixed with
     * sz_prefix.
     */
    private String getSzRightText() {
    	if (AppStateFlags.isSessionModeOne()) {
    		return AppFacade.getFormattedString(R.string.sz_prefix) + AppFacade.getFormattedString(R.string.quote_right_dl);
    	} else if(AppStateFlags.isSessionModeThree()){
    		return AppFacade.getFormattedString(R.string.sz_prefix) + AppFacade.getFormattedString(R.string.quote_right_ccog);
    	}else if(AppStateFlags.isSessionModeTwo()){
    		return AppFacade.getFormattedString(R.string.sz_prefix) + AppFacade.getFormattedString(R.string.quote_right_ss);
    	}else {
    		return AppFacade.getFormattedString(R.string.sz_prefix) + AppFacade.getFormattedString(R.string.quote_right_na);
    	}
    }
    
    /**
     * Nothing to request: all content is read from static state in initViews.
     */
    @Override
    public void sendRequest(){
    	
    }
    @Override    
    public void _refreshUI(Message msg) {
    	
    }

	/**
	 * Runs SettingFragment's back button click handler, then returns true to mark the back press
	 * as handled here.
	 */
	@Override
	public boolean onBackPressed() {
		SettingFragment.getInstance().backButton.performClick();
		return true;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
       // rootView is assigned before initViews, which looks up every view through it.
       rootView = inflater.inflate(R.layout.com_talrotia_setting_access_right, null);
       initViews();
       return rootView;
    }
}
