/*
 * A ListView that adds a load-more footer and works with an enclosing PullToRefreshLayout. While a
 * finger moves, dispatchTouchEvent allows the parent's pull-to-refresh only when the list is
 * scrolled fully to the top. When scrolling settles or flings with the last row visible,
 * onScrollStateChanged calls setLoadingView(true), which shows the spinning footer and calls the
 * load-more listener once. The caller must run initFooterView first, and must call
 * setLoadingView(false) after the data arrives so that another load can start. Touch and scroll
 * handlers also update the shared AppHelper.listTouched and listScrolling flags.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callbacks.OnLoadMoreListener;
import com.talrotia.library.android.util.AppHelper;
import app.gesture.GestureUtil;
import app.resources.AnimRes;
import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class MyListViewItemNoMove extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Set through setSwipe. While it is null, dispatchTouchEvent skips the pull-enable logic and
	 * only dispatches the event.
	 */
	private PullToRefreshLayout swipeParent;


    private View footerView;
    private RelativeLayout footerLayout;
    private View loadingIndicator;
    private TextView loadingText;
    private RotateAnimation rotateAnimation;
    /**
     * Stops onLoadMore from firing again while a load is running. Only setLoadingView(false)
     * clears it.
     */
    private boolean loading = false;
    private OnLoadMoreListener loadMoreListener;

    public MyListViewItemNoMove(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list listens to its own scroll events. If a caller later passes a different scroll
        // listener, it replaces this one and load-more no longer triggers.
        this.setOnScrollListener(this);
        this.setSelector(ColorIds.listSelector);
    }

    /**
     * Register a callback to be invoked when this list reaches the end (last item be visible)
     * @param loadMoreListener The callback to run.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Inflates the footer, finds its child views, attaches it and prepares the spinner animation.
     * It must run before setLoadingView(false), because that branch uses loadingIndicator and
     * loadingText without null checks.
     */
    public void initFooterView(){
        footerView = inflate(getContext(), ResourceIds.loadMoreFooter, null);
        loadingIndicator = footerView.findViewById(ViewIds.loadingIndicator);
        loadingText = footerView.findViewById(ViewIds.loadingText);
        AppHelper.applyTextSize(loadingText, 16.0F);
        AppHelper.resizeView(loadingIndicator, 12, 12);
        footerLayout = footerView.findViewById(ViewIds.footerLayout);
        addFooterView(footerView);

        //Create the anim
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), AnimRes.rotate);
        //The anim interpolator
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator makes the footer spinner turn at a constant speed instead of
        // easing in and out.
        rotateAnimation.setInterpolator(lin);
    }


    /**
     * Returns true only when adapter position 0 is on screen and its top edge has not moved above
     * the list's top. For example, a first child at top -10 gives false. When there is no child
     * view, it gives true.
     */
    public boolean isAtTop() {
        if (this.getFirstVisiblePosition() == 0) {
            final View topChildView = this.getChildAt(0);
            return topChildView == null || topChildView.getTop() >= 0;
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // An IndexOutOfBoundsException thrown while drawing is printed and ignored, so the app
        // does not crash.
        try{
            super.dispatchDraw(canvas);
        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The null check guards only the switch. The dispatch in the try block below always runs.
        if(swipeParent != null)
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            swipeParent.setPullable(isAtTop());
            break;
        case MotionEvent.ACTION_MOVE:
            swipeParent.setPullable(isAtTop());
            break;
        // Lifting the finger always re-enables pulling. ACTION_CANCEL is not handled, so the flag
        // keeps whatever value the last move gave it.
        case MotionEvent.ACTION_UP:
            swipeParent.setPullable(true);
            break;
    }
    // If the default dispatch throws, the exception is printed and the event is reported as not
    // handled.
    try {
        return super.dispatchTouchEvent(ev);
    }catch (Exception e){
        e.printStackTrace();
        return false;
    }
    }

    /**
     * Once the footer is removed, getFooterViewsCount can drop to zero, and then
     * setLoadingView(true) no longer starts a load.
     */
    public void removeLoadingFooter(){
        removeFooterView(footerView);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer row, so this checks that the footer itself is visible. With
        // 20 items plus the footer, the count is 21, and the check passes once position 20 is on
        // screen.
        if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING) && view.getLastVisiblePosition() == view.getCount() - 1) {
            setLoadingView(true);
        }
        // listScrolling stays true during touch scrolling and flings. Returning to idle clears it
        // and signals the end of the interaction.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING:
                AppHelper.listScrolling = true;
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                AppHelper.listScrolling = false;
                GestureUtil.onInteractionEnd();
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                AppHelper.listScrolling = true;
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // listTouched is true from finger down until up or cancel. Only an up event also signals
        // the end of the interaction.
        if(event.getAction()== MotionEvent.ACTION_DOWN){
            AppHelper.listTouched = true;
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            AppHelper.listTouched = false;
            GestureUtil.onInteractionEnd();
        }else if(event.getAction() == MotionEvent.ACTION_CANCEL){
        	AppHelper.listTouched = false;
        }
        return super.onTouchEvent(event);
    }
    
    public void setLoadingView(boolean start) {

        if (start) {
            // A load starts only when none is running, the footer was built and at least one
            // footer is attached.
            if (!loading && footerView != null && getFooterViewsCount() > 0) {
                loading = true;
                // Jumps to the last row so the footer becomes visible.
                setSelection(getCount() - 1);
                // With no listener, loading is still set to true. Later start calls then do
                // nothing until setLoadingView(false) runs.
                if (loadMoreListener != null) {
                    footerLayout.setVisibility(View.VISIBLE);
                    loadingText.setText(StringIds.footerLoading);
                    loadingIndicator.setVisibility(View.VISIBLE);
                    loadingIndicator.startAnimation(rotateAnimation);
                    loadMoreListener.onLoadMore();
                }
            }
        } else {
            // The stop branch runs whether or not a load was in progress, and it resets the footer
            // to its idle text.
            loadingIndicator.clearAnimation();
            loadingIndicator.setVisibility(View.GONE);
            loadingText.setText(StringIds.footerIdle);
            loading = false;
        }
    }
    public void setSwipe(PullToRefreshLayout swipeParent) {
    	this.swipeParent = swipeParent;
    }
    
    
}
