/*
 * Lets the user choose block type 2 or 3, shown as two mutually exclusive checkboxes. initViews
 * reads SettingHelper.blockType to set the boxes. Each row's click handler checks its own box,
 * clears the other and saves the choice through SettingHelper.changeBlockType.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.mib.R;

public class MyGroupFM extends RefreshContentFragment {
    private View rootView;

    private CheckBox blockTwoBox,blockThreeBox;
    
    private void initViews() {
    	LinearLayout blockTwoLayout = (LinearLayout) rootView.findViewById(R.id.setting_two_layout);
    	LinearLayout blockThreeLayout = (LinearLayout) rootView.findViewById(R.id.setting_three_layout);
    	blockTwoBox = (CheckBox) rootView.findViewById(R.id.setting_btn_two);
    	blockThreeBox = (CheckBox) rootView.findViewById(R.id.setting_btn_three);
    	
    	// Any value other than 2 or 3 leaves both boxes in their layout state.
    	int currentType = SettingHelper.blockType;
    	if(currentType ==2){
    		blockTwoBox.setChecked(true);
    		blockThreeBox.setChecked(false);
    	}else if(currentType ==3){
    		blockTwoBox.setChecked(false);
    		blockThreeBox.setChecked(true);
    	}
    	// The listener is on the row, not the box. Clicking an already checked row does nothing,
    	// so the selection can be switched but never cleared.
    	blockTwoLayout.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if(!blockTwoBox.isChecked()){
    				blockTwoBox.setChecked(true);
    				blockThreeBox.setChecked(false);
    				SettingHelper.changeBlockType(2);
    			}
    		}
    	});
    	blockThreeLayout.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if(!blockThreeBox.isChecked()){
    				blockTwoBox.setChecked(false);
    				blockThreeBox.setChecked(true);
    				SettingHelper.changeBlockType(3);
    			}
    		}
    	});
        
    }
    @Override
    public void sendRequest(){
    	
    }
    @Override    
    public void _refreshUI(Message msg) {
    	
    }

	/**
	 * Hands back navigation to SettingFragment's back button and reports the press as handled.
	 */
	@Override
	public boolean onBackPressed() {
		SettingFragment.getInstance().backButton.performClick();
		return true;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
       rootView = inflater.inflate(R.layout.com_talrotia_setting_mygroup, null);
       initViews();
       return rootView;
    }
}
