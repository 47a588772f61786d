/*
 * A LinearLayout that, on each measure pass, guesses whether the soft keypad is open from how much
 * shorter it is than the screen, and reports the result to a listener.
 */
package com.talrotia.library.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DetectsSoftKeypadLinearLayout extends LinearLayout {
    private KeypadListener listener;

    public DetectsSoftKeypadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity) getContext();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        final int statusBarHeight = rect.top;
        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Height lost below the status bar. With a 1920 screen and frame top 72, a 1000 view gives
        // 848, which is above 128, so the keypad counts as shown; a 1848 view gives 0, so it
        // counts as hidden. The 128 limit is in pixels.
        int diffHeight = screenHeight - statusBarHeight - viewHeight;

        if (listener != null) {
            // Called on every measure, so the listener can get the same value many times in a row.
            listener.onKeypadVisibilityChanged(diffHeight > 128);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setListener(KeypadListener listener) {
        this.listener = listener;
    }

    public interface KeypadListener {
        void onKeypadVisibilityChanged(boolean show);
    }
}
