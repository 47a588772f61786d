/*
 * Makes a ListView work with a PullToRefreshLayout and a horizontal pager. While a touch is in
 * progress, it lets the layout start a pull only when the list is scrolled to its very top. It
 * does not intercept mostly horizontal drags, so they stay with the views inside the list. It also
 * mirrors touch and scroll state into the shared AppHelper flags and flushes GestureUtil's pending
 * work when a gesture ends or scrolling goes idle.
 */
package com.talrotia.library.components.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import app.gesture.GestureUtil;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.PullToRefreshLayout;

public class ViewPagerListView extends ListView implements AbsListView.OnScrollListener {
	
	public ViewPagerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list registers itself as its own scroll listener; a later setOnScrollListener call
		// replaces it and stops the listScrolling updates below.
		setOnScrollListener(this);
	}
	
	/**
	 * Returns true only when position 0 is the first visible item and its top is not above the
	 * list's top edge. An empty list with no child also counts as at top. Example: first visible
	 * position 0 with child top -12 gives false.
	 */
	public boolean isAtTop(){
		int firstVisiblePosition = getFirstVisiblePosition();
		if (firstVisiblePosition == 0) {
			View firstVisibleChild = getChildAt(0);
			if (firstVisibleChild != null && firstVisibleChild.getTop() < 0) {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Pulling is re-checked on down and on every move, so scrolling back up to the top
		// mid-gesture enables it; on up it is re-enabled unconditionally.
		if(pullToRefresh != null){
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pullToRefresh.setPullable(isAtTop());
					break;
				case MotionEvent.ACTION_MOVE:
					pullToRefresh.setPullable(isAtTop());
					break;
				case MotionEvent.ACTION_UP:
					pullToRefresh.setPullable(true);
					break;
			}
		}
		// Any exception thrown while the superclass dispatches is printed and swallowed, and the
		// event is reported as not handled.
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private float lastX, lastY;
	private float totalDeltaX, totalDeltaY;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Sums absolute movement along each axis since ACTION_DOWN. Example: moves of (10, 2) then
		// (8, 3) total 18 horizontally against 5 vertically, so the list does not intercept and
		// the drag stays with its children.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				totalDeltaY = totalDeltaX = 0;
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float x = ev.getX();
				float y = ev.getY();
				totalDeltaX += Math.abs(x - lastX);
				totalDeltaY += Math.abs(y - lastY);
				lastX = x;
				lastY = y;

				if (totalDeltaX > totalDeltaY) {
					// mostly horizontal movement: do not intercept
					return false;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}


	/**
	 * Null until setSwipe is called; without it, dispatchTouchEvent skips all pull handling.
	 */
	private PullToRefreshLayout pullToRefresh;
	public void setSwipe(PullToRefreshLayout pullToRefresh)
	{
		this.pullToRefresh = pullToRefresh;
	}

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
		return super.onTouchEvent(e);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * listScrolling is true while the list is being dragged or flinging and false once it goes
	 * idle, which also flushes pending gestures.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			AppHelper.listScrolling = true;
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			AppHelper.listScrolling = false;
			GestureUtil.flushPending();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			AppHelper.listScrolling = true;
			break;
		}
	}
}
