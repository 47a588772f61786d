/*
 * ViewPager whose height follows the registered view of the current page. Pages are registered
 * with putPageView. onMeasure measures the current page's view with no height limit, stores the
 * result in currentHeight and forces exactly that height on the pager. setCurrentPosition also
 * writes currentHeight into the layout params, casting them to LinearLayout params.
 */
package com.talrotia.android.iq.chat.UpperPanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class UpperPanelViewPager extends ViewPager {

    private int currentHeight = 0;
    private int currentPosition;
    /**
     * Keyed by page position; a later putPageView for the same position replaces the earlier view.
     */
    private HashMap<Integer, View> pageViews = new LinkedHashMap<>();

    public UpperPanelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        if (pageViews.containsKey(currentPosition)) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
            if (lp == null)
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, currentHeight);
            else
                lp.height = currentHeight;
            setLayoutParams(lp);
        }
    }

    public void putPageView(View view, int position) {
        pageViews.put(position, view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (pageViews.containsKey(currentPosition)) {
            View view = pageViews.get(currentPosition);
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            currentHeight = view.getMeasuredHeight();
        }
        // If no view is registered for the position, the previous height is reused, which is 0
        // before any page has been measured.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
