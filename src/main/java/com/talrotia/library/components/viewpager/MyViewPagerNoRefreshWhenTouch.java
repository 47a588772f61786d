/*
 * Makes a ViewPager report touch activity through the shared AppHelper.listTouched flag, flushing
 * GestureUtil's pending work when a gesture ends. Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL
 * change state. Every event, including moves, still goes to ViewPager.
 */
package com.talrotia.library.components.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.gesture.GestureUtil;

import com.talrotia.library.android.util.AppHelper;

public class MyViewPagerNoRefreshWhenTouch extends ViewPager {

	public MyViewPagerNoRefreshWhenTouch(Context context, AttributeSet set) {
		super(context, set);
	}

	/**
	 * listTouched is true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; both end states also
	 * flush pending GestureUtil work.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			AppHelper.listTouched = true;
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			AppHelper.listTouched = false;
			GestureUtil.flushPending();
		} else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
			AppHelper.listTouched = false;
			GestureUtil.flushPending();
		}
		// The superclass result is returned unchanged, so the flag bookkeeping never decides
		// whether the pager consumes the event.
		return super.onTouchEvent(e);
	}

}
