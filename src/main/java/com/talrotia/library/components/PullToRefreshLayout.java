/*
 * A SwipeRefreshLayout whose enabled state serves as the pullable flag. MyListViewItemNoMove and
 * MyScrollView set that flag on each touch. refreshFinish stops the refresh spinner.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StockDisplayUtil;
import app.quote6.QuoteInfoFragment;

public class PullToRefreshLayout extends SwipeRefreshLayout {
	
	@Keep
	public static final int REFRESH_SUCCEED = 0;

	
	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light, android.R.color.holo_red_light);
	}
	
	
	public boolean getPullable(){
		return isEnabled();
	}
	/**
	 * The result code is ignored. Any value simply stops the refresh indicator.
	 */
	@Keep
	@SuppressWarnings("unused")
	public void refreshFinish(int refreshResult) {
			setRefreshing(false);
		
	}
	
	public void setPullable(boolean enable) {
		// This override forces pulling off whenever the primary fragment is a QuoteInfoFragment,
		// status one is active and the display holder's code is empty, whatever value was
		// requested.
		if (AppHelper.primaryFragment instanceof QuoteInfoFragment && AppStateFlags.isStatusOne() &&
				TextUtils.isEmpty(StockDisplayUtil.getDataHolder().getCode()))
			this.setEnabled(false);
		else this.setEnabled(enable);
	}
	

}
