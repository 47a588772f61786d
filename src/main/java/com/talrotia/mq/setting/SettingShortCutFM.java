/*
 * Lets the user pick which menu entries appear as shortcuts in the menu bar. initViews adds a
 * login row, then one row per display menu entry marked as a shortcut, numbering those rows from 0
 * and mapping each number to its menu id. Checked rows are tracked by number in menuPosList, and
 * checkChange caps their count. The save button shown on SettingFragment accepts only certain
 * counts, then turns the sorted numbers into menu ids, saves them and rebuilds the menu bar.
 * onDestroy hides that save button again.
 */
package com.talrotia.mq.setting;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.log.AppFacade;

import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.utilities.MenuStruct;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * <p>For Setting Shortcut Layout Fragment Controller</p>
 *
 */
@Keep
public class SettingShortCutFM extends RefreshContentFragment{
	private LinearLayout ly_main ;
	private int color_divider ;
	private int color_item ;
	private View v ;
	/**
	 * Row numbers currently checked. The login row is never in this list; its state is kept
	 * through SettingHelper.changeLoginIsShow.
	 */
	private ArrayList<Integer> menuPosList = new ArrayList<Integer>();
	/**
	 * Row numbers found checked while rows are built, copied into menuPosList once building ends.
	 */
	private ArrayList<Integer> tmpPosList = new ArrayList<Integer>();
	/**
	 * Maps row number to menu id. If the first two shortcut entries have menu ids 7 and 12, it
	 * holds 0 to 7 and 1 to 12.
	 */
	private SparseIntArray pos2MenuMap = new SparseIntArray();
	/**
	 * checkbox check / uncheck
	 * @param checkBox
	 * @param position
	 * @param b
	 */
	private void checkChange(CheckBox checkBox,int position,boolean b){
    	// The cap is 4 rows when the login shortcut is shown and 5 otherwise. At the cap the toast
    	// appears and the box is unchecked; that calls this method again with false, which finds
    	// nothing to remove.
    	if(b){
	    	  if((SettingHelper.isShowMenuLogin()&&menuPosList.size()>=4)||
	    			  (!SettingHelper.isShowMenuLogin()&&menuPosList.size()>=5)){
	    		  show();
	    		  checkBox.setChecked(false);
	    	  }else{
	    		  menuPosList.add(position);
	    	  }
	      }else{
	    	  // The Integer cast removes by value. With [0, 2, 5] and position 2 it removes the 2,
	    	  // whereas remove(int) would remove index 2, the 5.
	    	  if(menuPosList.contains(position))
	    		  menuPosList.remove((Integer)position);
	      }
	}
    private void initViews(){
        TypedArray s2 = AppFacade.getCurrentActivity().obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_separator_bg, R.attr.com_talrotia_setting_shortcut_item });
    	// -1 is used when a theme attribute is missing. recycle releases the TypedArray once both
    	// colors are read.
    	color_divider = s2.getColor(0, -0x1);
    	color_item = s2.getColor(1, -0x1);
    	s2.recycle();
      	ly_main = (LinearLayout) v.findViewById(R.id.setting_shortcut_container);
      	// Starts at -1 so the first shortcut row gets number 0. The login row is built with
      	// position -1 and no menu entry.
      	int count =-1;
      	onLayout(true, new LinearLayout(AppFacade.getAppContext()), new ImageView(AppFacade.getAppContext()), new TextView(AppFacade.getAppContext(), null), new CheckBox(AppFacade.getAppContext()), null,-1);
      	for(final MenuStruct m:MenuIconManager.getDisplayMenuList())
      	{
      		if(m.getIsShortCut()) {
      			count++;
      			pos2MenuMap.put(count, m.getMenuId());
      			final LinearLayout shortCutLayout = new LinearLayout(AppFacade.getAppContext());
      			final ImageView shotCutImg = new ImageView(AppFacade.getAppContext());
      			TextView shotCutTxt = new TextView(AppFacade.getAppContext(),null);
      			final CheckBox shortCutCheck = new CheckBox(AppFacade.getAppContext());
      			onLayout(false, shortCutLayout, shotCutImg, shotCutTxt, shortCutCheck, m,count);
				// With settledTrade, menu id 0 is forced on and locked. Its listener is already
				// attached, so this setChecked also fires checkChange, and the number may land in
				// menuPosList too.
				if(m.getMenuId()==0 && SettingHelper.settledTrade) {
					shortCutCheck.setChecked(true);
					if(!tmpPosList.contains(count))
						tmpPosList.add(count);
					shortCutCheck.setClickable(false);
					if(SettingHelper.bgColor==2){
						shortCutLayout.setBackgroundColor(0xFF5A5A5A);
					}else{
						shortCutLayout.setBackgroundColor(0xFFF0F0F0);
					}
				}
				
      		}
		}
      	// Clearing drops anything listeners added during building, so menuPosList ends up equal to
      	// tmpPosList with no duplicates.
      	menuPosList.clear();
      	for(int i:tmpPosList)
      		menuPosList.add(i);
    	SettingFragment.getInstance().saveButton.setVisibility(View.VISIBLE);
    	SettingFragment.getInstance().saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepted counts are 3 with login shown, 4 in either case, and 5 without login.
				// Any other count shows the toast and keeps the screen open.
				if((SettingHelper.isShowMenuLogin()&&menuPosList.size()==3)||
						menuPosList.size()==4||
						(!SettingHelper.isShowMenuLogin()&&menuPosList.size()==5)) {
					// Sorting puts the ids in row order, so the bar follows the display list
					// rather than the order in which boxes were checked.
					Collections.sort(menuPosList);
					ArrayList<Integer> newPos = new ArrayList<Integer>();
					for(int i : menuPosList)
						newPos.add(pos2MenuMap.get(i));
					
					// Saves the ids, rebuilds the menu bar, refreshes the menu and then leaves
					// through SettingFragment's back button, in that order.
					SettingHelper.changeMenuIcon(newPos);
					MenuIconManager.setMenuBar(newPos);
					MenuFragment.changeMenuWhenChanged();
					SettingFragment.getInstance().backButton.performClick();
				}
				else 
					show();
			}
		});
    }
    
    /**
     * Builds one row (icon, text, checkbox) plus a one-pixel divider into ly_main. isLogin selects
     * the login row setup, where m is null and position is -1.
     */
    private void onLayout(boolean isLogin, LinearLayout shortCutLayout,
                          ImageView shotCutImg, TextView shotCutTxt, final CheckBox shortCutCheck, MenuStruct m, final int position) {
		LinearLayout.LayoutParams myLayout=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		myLayout.gravity=Gravity.CENTER;
		shortCutLayout.setLayoutParams(myLayout);
		shortCutLayout.setPadding(5, 5, 5, 5);
		shortCutLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams shortCutParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1);
		shotCutImg.setColorFilter(color_item);
		shotCutImg.setPadding(5, 5, 5, 5);
		shotCutImg.setLayoutParams(shortCutParam);
	
		shortCutParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1);
		shotCutTxt.setTextColor(color_item);
		shotCutTxt.setLayoutParams(shortCutParam);

		shotCutTxt.setGravity(Gravity.START);
		shotCutTxt.setGravity(Gravity.CENTER_VERTICAL);
		
		AppFacade.setTextSize(shotCutTxt, 16f);
		
		shortCutCheck.setButtonDrawable(AppFacade.getDrawableById(R.drawable.com_talrotia_radio_button_selector));
		shortCutLayout.addView(shotCutImg);
		shortCutLayout.addView(shotCutTxt);
		shortCutLayout.addView(shortCutCheck);
		ly_main.addView(shortCutLayout);
		final View divider=new View(AppFacade.getAppContext());
		divider.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.LayoutParams.MATCH_PARENT),1));
		divider.setBackgroundColor(color_divider);
		
		if(isLogin){
			// When hasLoginShortCut is false, the login row and its divider are still added but
			// hidden.
			if(!SettingHelper.hasLoginShortCut){
				shortCutLayout.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			}
			shotCutImg.setImageDrawable(AppFacade.getDrawableById(R.drawable.com_talrotia_menu_login));
			shotCutTxt.setText(AppFacade.getFormattedString(R.string.com_talrotia_setting_loginon));
			// This initial check is set before the listener is attached, so it does not trigger
			// it; the same holds for the saved-shortcut check below.
			if( SettingHelper.isShowMenuLogin()){
				shortCutCheck.setChecked(true);
			}
			shortCutCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Login is saved as shown first and reverted if five rows are already checked.
					// With menuPosList of size 5, checking login shows the toast and leaves the
					// box unchecked.
					if(isChecked){
						SettingHelper.changeLoginIsShow(true);
			    	  if(menuPosList.size()>=5){
			    		  show();
			    		  shortCutCheck.setChecked(false);
			    		  SettingHelper.changeLoginIsShow(false);
			    	  }
			      }else{
			    	  SettingHelper.changeLoginIsShow(false);
			      }	
				}
			});
		}else {
			shotCutImg.setImageResource(m.getIcon());
			shotCutTxt.setText(AppFacade.getFormattedString(m.getNameRes()));
			// Rows already among the saved shortcuts start checked and are recorded in tmpPosList.
			if(SettingHelper.getMenuShortcuts().contains(m.getMenuId())){
				shortCutCheck.setChecked(true);
				tmpPosList.add(position);
			}
			shortCutCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					checkChange(shortCutCheck,position, isChecked);
				}
			});
		}
		ly_main.addView(divider);
	}
	private void show(){
		new ToastPopup(AppFacade.getFormattedString(R.string.com_talrotia_setting_must_choose4), null).show();
	}
	@Override
	public boolean onBackPressed() {
		if(SettingFragment.getInstance()!= null && SettingFragment.getInstance().backButton != null) {
			SettingFragment.getInstance().backButton.performClick();
		}
		return true;
	}

    @Override
    public void _refreshUI(Message msg) {

    }
    @Override
    public void sendRequest() {

    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		v = inflater.inflate(R.layout.com_talrotia_setting_shortcut, null);
		initViews();
		return v;
	}
	/**
	 * Hides the save button that initViews made visible, but only while SettingFragment and its
	 * button still exist.
	 */
	@Override public void onDestroy() {
    	super.onDestroy();
    	if(SettingFragment.getInstance()!= null && SettingFragment.getInstance().saveButton != null) {
			SettingFragment.getInstance().saveButton.setVisibility(View.GONE);
		}
    }
}
