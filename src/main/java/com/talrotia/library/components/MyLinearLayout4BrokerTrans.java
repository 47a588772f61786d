/*
 * A LinearLayout that stores its current width as an Integer tag so other code can read it through
 * getTag().
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLinearLayout4BrokerTrans extends LinearLayout {

    public MyLinearLayout4BrokerTrans(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setTag(getWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth() reflects the last layout, so here the tag holds the previous width (0 before
        // the first layout) until onLayout updates it.
        setTag(getWidth());
    }
}
