/*
 * A ListView with pull-down-to-refresh and pull-up-to-load-more. onTouchEvent turns finger
 * movement, divided by OFFSET_RADIO, into the header's visible height or the footer's bottom
 * margin. On release it decides whether to start a refresh or a load, calls OnXListViewListener,
 * and starts a Scroller that computeScroll plays back frame by frame. The refreshing and loading
 * flags stay set until the caller calls stopRefresh or stopLoadMore. The list is its own scroll
 * listener and forwards each event to the listener given to setOnScrollListener.
 */
package com.talrotia.android.iq.components.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.ettrade.ssplus.android.mib.R;

import app.view.XListViewFooter;
import app.view.XListViewHeader;

public class XListView extends ListView implements AbsListView.OnScrollListener{
	/**
	 * Values kept in scrollBack so computeScroll knows whether the Scroller drives the header
	 * height or the footer margin.
	 */
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	
	private final static int SCROLL_DURATION = 400; // scroll back duration
	/**
	 * Footer bottom margin, in pixels, that must be passed for a release to start a load.
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50; // pull-up distance beyond which
														// load more is triggered
	private final static float OFFSET_RADIO = 1.8f; // divisor applied to touch
													// movement while pulling.

	private float lastTouchY = -1; // save rawY
	// for scroller, scroll back from header or footer.
	private int scrollBack;
	/**
	 * Animates a single int from its current value to a target; scrollBack says which view
	 * receives it.
	 */
	private Scroller scroller;
	/**
	 * The super class always has this view as its listener, and events are passed on to this one.
	 */
	private AbsListView.OnScrollListener outerScrollListener;

	private XListViewHeader headerView;

	/**
	 * Its measured height is the pull threshold for refresh, and it is hidden when refresh is
	 * disabled.
	 */
	private LinearLayout headerContent;

	private TextView headerTime;

	private XListViewFooter footerView;


	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;
	private boolean refreshing = false;
	private boolean loading;
	/**
	 * Ensures the footer is added only once, however often setAdapter is called.
	 */
	private boolean footerAdded = false;

	/**
	 * Count from the latest onScroll call, compared with getLastVisiblePosition to tell when the
	 * end of the list is showing.
	 */
	private int totalItemCount;

	// height of the header content
	private int headerHeight;

	private OnXListViewListener xListViewListener;
	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * adds the footer view the first time an adapter is set
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added before super.setAdapter so the list wraps the adapter with the
		// footer already in place.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// The super call is needed because the overridden setOnScrollListener only stores the
		// outer listener.
		super.setOnScrollListener(this);

		// init header view
		headerView = new XListViewHeader(context);
		headerContent = (LinearLayout) headerView
				.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) headerView
				.findViewById(R.id.xlistview_header_time);
		addHeaderView(headerView);

		// init footer view
		footerView = new XListViewFooter(context);

		// init header height
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// headerHeight stays 0 until this first layout; the listener removes
						// itself so the height is read once.
						headerHeight = headerContent.getHeight();
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	private void notifyHeaderScroll() {
		// Only a listener that also implements OnHeaderScrollListener is told about header
		// movement.
		if (outerScrollListener instanceof OnHeaderScrollListener) {
			((OnHeaderScrollListener) outerScrollListener)
					.onHeaderScrolled(this);
		}
	}

	/**
	 * Animates the margin back to 0; for a margin of 80 this is startScroll(0, 80, 0, -80).
	 */
	private void resetFooterHeight() {
		int bottomMargin = footerView.getBottomMargin();
		if (bottomMargin > 0) {
			scrollBack = SCROLLBACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * Target is headerHeight while refreshing and 0 otherwise; with headerHeight 60 and a visible
	 * height of 100 during a refresh, the scroll is by -40 and ends at 60.
	 */
	private void resetHeaderHeight() {
		int height = headerView.getVisiableHeight();
		if (height == 0) // not visible.
			return;
		// refreshing and header isn't shown fully. do nothing.
		if (refreshing && height <= headerHeight) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (refreshing && height > headerHeight) {
			finalHeight = headerHeight;
		}
		scrollBack = SCROLLBACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height,
				SCROLL_DURATION);
		// trigger computeScroll
		invalidate();
	}

	private void startLoadMore() {
		// loading is set first so that updateFooterHeight stops changing the footer state while a
		// load runs.
		loading = true;
		footerView.setState(2);
		if (xListViewListener != null) {
			xListViewListener.onLoadMore();
		}
	}

	private void updateFooterHeight(float delta) {
		// A positive delta means pulling up; for example, margin 40 plus delta 15 gives 55, which
		// is above 50 and sets state 1.
		int height = footerView.getBottomMargin() + (int) delta;
		if (pullLoadEnabled && !loading) {
			if (height > PULL_LOAD_MORE_DELTA) { // height enough to invoke load
													// more.
				footerView.setState(1);
			} else {
				footerView.setState(0);
			}
		}
		footerView.setBottomMargin(height);
	}

	private void updateHeaderHeight(float delta) {
		headerView.setVisiableHeight((int) delta
				+ headerView.getVisiableHeight());
		if (pullRefreshEnabled && !refreshing) { // 未处于刷新状态，更新箭头
			if (headerView.getVisiableHeight() > headerHeight) {
				headerView.setState(1);
			} else {
				headerView.setState(0);
			}
		}
		// Keeps the list pinned to its first row while the header grows or shrinks.
		setSelection(0); // scroll to top each time
	}

	@Override
	public void computeScroll() {
		// Returns true while the animation runs; postInvalidate asks for another frame, so
		// computeScroll repeats until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			if (scrollBack == 0) {
				headerView.setVisiableHeight(scroller.getCurrY());
			} else {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyHeaderScroll();
		}
		super.computeScroll();
	}

	public boolean isLoading() {
		return loading;
	}
	public int getScrollBack() {
		return scrollBack;
	}
	/**
	 * Resets the footer state only; the margin is left as the release already set it.
	 */
	public void stopLoadMore() {
		if (loading == true) {
			loading = false;
			footerView.setState(0);
		}
	}

	public void stopRefresh() {
		if (refreshing == true) {
			refreshing = false;
			// With refreshing now false, resetHeaderHeight scrolls the header down to 0.
			resetHeaderHeight();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (outerScrollListener != null) {
			outerScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (outerScrollListener != null) {
			outerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastTouchY == -1) {
			lastTouchY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down the screen.
			final float deltaY = ev.getRawY() - lastTouchY;
			lastTouchY = ev.getRawY();
			if (getFirstVisiblePosition() == 0
					&& (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
				// the first item is showing, header has shown or pull down.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				notifyHeaderScroll();
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footerView.getBottomMargin() > 0 || deltaY < 0)) {
				// last item, already pulled up or want to pull up.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Reached for every action other than DOWN and MOVE, such as UP and CANCEL.
			lastTouchY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (pullRefreshEnabled
						&& headerView.getVisiableHeight() > headerHeight) {
					refreshing = true;
					headerView.setState(2);
					if (xListViewListener != null) {
						xListViewListener.onRefresh();
					}
				}
				// Runs after refreshing is set, so a header pulled past the threshold settles at
				// headerHeight instead of 0.
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				// invoke load more.
				if (pullLoadEnabled
						&& footerView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The event always goes to super as well, so normal list scrolling keeps working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		outerScrollListener = l;
	}

	/**
	 * enable or disable pull up load more feature.
	 * 
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		// Enabling clears loading and resets the footer; a click on the footer then starts a load
		// just as a pull does.
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			footerView.hide();
			footerView.setOnClickListener(null);
		} else {
			loading = false;
			footerView.show();
			footerView.setState(0);
			// both "pull up" and "click" will invoke load more.
			footerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * enable or disable pull down refresh feature.
	 * 
	 * @param enable
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (!pullRefreshEnabled) {
			// Only the content is hidden, so the header can still be pulled, but no refresh starts
			// while pullRefreshEnabled is false.
			headerContent.setVisibility(View.INVISIBLE); // 隐藏
		} else {
			headerContent.setVisibility(View.VISIBLE); // 不隐藏
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void setXListViewListener(OnXListViewListener l) {
		xListViewListener = l;
	}

	/**
	 * onRefresh fires on release past headerHeight; onLoadMore fires on release past
	 * PULL_LOAD_MORE_DELTA or on a footer click.
	 */
	public interface OnXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * onHeaderScrolled is called on each header drag step and on each computeScroll frame, whether
	 * the header or the footer is animating.
	 */
	public interface OnHeaderScrollListener extends AbsListView.OnScrollListener {
		public void onHeaderScrolled(View v);
	}
}
