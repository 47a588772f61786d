/*
 * Shows Wi-Fi and mobile traffic totals kept by TrafficStatsService and lets the user reset them.
 * Each onResume starts a worker thread that updates the usage data, reads the stored map from file
 * and posts it to trafficHandler. The handler writes the four totals and the reset time on its own
 * thread. The reset dialog's confirm button clears the data and posts a fresh map the same way.
 * initViews, run from onCreateView, must have set the views and lastTimeLabel before the first
 * message arrives.
 */
package com.talrotia.mq.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.log.AppFacade;

import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TrafficStatsService;
import com.ettrade.ssplus.android.mib.R;

import java.util.HashMap;

import app.trade2.TradeUtil;

public class DataUsageFM extends RefreshContentFragment {
    private View rootView;
    private TransTextView wifiSend, wifiReceive, gprsSend, gprsReceive, resetTime;
    /**
     * Prefix for the reset time text, loaded once in initViews.
     */
    private String lastTimeLabel;
    
    @SuppressLint("HandlerLeak")
	Handler trafficHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what == 0 carries a traffic map; other messages are ignored.
			if (msg.what == 0) {
				HashMap<String, Long> trafficMap = (HashMap<String, Long>) msg.obj;
				// Each of these keys must be present, because unboxing a missing value to long
				// throws NullPointerException.
				long wifiSends = trafficMap.get("wifiSendData");
				long wifiReceives = trafficMap.get("wifiReceivedData");
				long gprsSends = trafficMap.get("mobileSendData");
				long gprsReceives = trafficMap.get("mobileReceivedData");
				wifiSend.setText(AppFacade.formatFileSize(wifiSends));
                wifiReceive.setText(AppFacade.formatFileSize(wifiReceives));
                gprsSend.setText(AppFacade.formatFileSize(gprsSends));
                gprsReceive.setText(AppFacade.formatFileSize(gprsReceives));
                // The stored resetTime is passed through TradeUtil.formatTimestamp and appended
                // directly after the label.
                resetTime.setText(lastTimeLabel+ TradeUtil.formatTimestamp(trafficMap.get("resetTime")));
			}
		}
	};
	
    private void showResetDialog(){
    	AlertDialog.Builder dialog = new AlertDialog.Builder(AppFacade.getCurrentActivity());
    	dialog.setTitle(AppFacade.getFormattedString(R.string.com_talrotia_setting_reset_data));
    	// The negative button's listener is empty, so choosing it just dismisses the dialog and
    	// leaves the data unchanged.
    	dialog.setNegativeButton(AppFacade.getFormattedString(R.string.com_talrotia_setting_reset_no), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
        dialog.setPositiveButton(AppFacade.getFormattedString(R.string.com_talrotia_setting_reset_yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The reset comes before the read, so the posted map holds the cleared values.
				// This runs on the thread handling the click, not on a worker.
				TrafficStatsService.resetTrafficData();
	    		trafficHandler.sendMessage(Message.obtain(trafficHandler, 0,TrafficStatsService.getTrafficDataFromFile()));
			}
		});
        dialog.show();
    }
    private void initViews() {
    	wifiSend = (TransTextView) rootView.findViewById(R.id.wifi_send);
        wifiReceive = (TransTextView) rootView.findViewById(R.id.wifi_receive);
        gprsSend = (TransTextView) rootView.findViewById(R.id.gprs_send);
        gprsReceive = (TransTextView) rootView.findViewById(R.id.gprs_receive);
        resetTime = (TransTextView) rootView.findViewById(R.id.reset_time);
        Button resetButton = (Button) rootView.findViewById(R.id.reset_usage_btn);
        AppFacade.setTextSize(resetButton, 16);
        resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResetDialog();
			}
		});
        lastTimeLabel = AppFacade.getFormattedString(R.string.com_talrotia_setting_lastTime);
    }
    
    @Override
    public void sendRequest(){
    	
    }
    @Override    
    public void _refreshUI(Message msg) {
    	
    }

	@Override
	public boolean onBackPressed() {
		SettingFragment.getInstance().backButton.performClick();
		return true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Each resume runs the usage update and the file read on a new thread; only the handler
		// touches views.
		new Thread(){
			@Override
			public void run(){
				TrafficStatsService.handleDataUsage();
	    		trafficHandler.sendMessage(Message.obtain(trafficHandler, 0,TrafficStatsService.getTrafficDataFromFile()));
			}
		}.start();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
       rootView = inflater.inflate(R.layout.com_talrotia_setting_data_usage, null);
       initViews();
       return rootView;
    }
}
