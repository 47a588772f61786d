/*
 * A RadioGroup that closes the MenuNavigation popup, when it is showing, on every touch routed
 * through the group. It never intercepts the touch, so its buttons still receive it.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.talrotia.library.mq.MenuNavigation;

public class MyRadioGroup extends RadioGroup {

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		PopupWindow navigationPop = MenuNavigation.navigationPop;
		if(navigationPop!=null && navigationPop.isShowing())
		MenuNavigation.dismissNavigation();
		return false;
	}

}
