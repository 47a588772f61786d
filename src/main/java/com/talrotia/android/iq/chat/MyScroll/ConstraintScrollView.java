/*
 * Caps this scroll view's measured height at half the display height, which is read from the
 * Activity window supplied through setContext. Until setContext is called, or if the context is
 * not an Activity, the lookup throws. The exception is then printed and the incoming height spec
 * is measured unchanged.
 */
package com.talrotia.android.iq.chat.MyScroll;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ScrollView;

public class ConstraintScrollView extends ScrollView {
    private Context mContext;
    public ConstraintScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Limit the height to at most half of the screen height
            Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            // AT_MOST lets shorter content keep its own height; on a 1920-pixel-tall display the
            // view grows to at most 960 pixels.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(outMetrics.heightPixels/2, MeasureSpec.AT_MOST);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
