/*
 * A ScrollView that reports each vertical offset to an optional listener, sets the shared
 * AppHelper touch and scroll flags, and allows the parent's pull-to-refresh only at scroll Y 0. A
 * fling sets listScrolling. Its end is detected in computeVerticalScrollOffset when two calls in a
 * row see the same scroll Y.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.talrotia.library.android.util.AppHelper;
import app.gesture.GestureUtil;

public class MyScrollView extends ScrollView {

	private boolean flinging=false;
	/**
	 * The scroll Y recorded by the previous computeVerticalScrollOffset call. It is compared with
	 * the current value to detect when a fling stops.
	 */
	float oldY;
	private OnVerticalScrollListener scrollListener;
	private PullToRefreshLayout swipeParent;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyScrollView(Context context) {
		super(context);
	}
	@Override
	protected int computeVerticalScrollOffset() { 
		// If a fling is running and two calls in a row see the same offset, for example 480 and
		// then 480, the fling is treated as finished.
		if(flinging && oldY==getScrollY()) {
			AppHelper.listScrolling = false;
			GestureUtil.onInteractionEnd();
			flinging=false;
		}
		oldY = getScrollY();
		return super.computeVerticalScrollOffset();
		}  
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				AppHelper.listTouched = true;
				if(swipeParent != null)
					swipeParent.setPullable(getScrollY() == 0);
				break;
			case MotionEvent.ACTION_MOVE:
				if(swipeParent != null)
				swipeParent.setPullable( getScrollY() == 0);
				break;
			case MotionEvent.ACTION_UP:
				AppHelper.listTouched = false;
				GestureUtil.onInteractionEnd();
				break;
			case MotionEvent.ACTION_CANCEL:
				AppHelper.listTouched = false;
				GestureUtil.onInteractionEnd();
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
		// The flinging flag makes listScrolling get set once per fling. It is cleared when
		// computeVerticalScrollOffset sees the movement stop.
		if(!flinging) {
			flinging=true;
			AppHelper.listScrolling = true;
		}
	}
    public void setOnScrollListener(OnVerticalScrollListener listener){
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
		// Only the new top offset t is passed on. The horizontal and old values are not.
		if(scrollListener!=null)
        scrollListener.onVerticalScroll(t);
    }

	public void setSwipe(PullToRefreshLayout swipeParent) {
		this.swipeParent = swipeParent;
	}

	/**
    * 接口，定义了滚动监听的改变
    */
    public static interface OnVerticalScrollListener {
        public void onVerticalScroll(int verticalScrollValue);
    }
}
