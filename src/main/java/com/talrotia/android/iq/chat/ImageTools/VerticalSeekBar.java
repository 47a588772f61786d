/*
 * Lays out a SeekBar with its axes swapped and maps touch height to progress itself. Its
 * onTouchEvent replaces the base one and sends the start and stop tracking calls on its own. For
 * that it keeps its own reference to the change listener while still handing the listener to the
 * base class for progress changes.
 */
package com.talrotia.android.iq.chat.ImageTools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright for the image editor's thickness and colour panels: the bottom is 0
 * and the top is getMax(). The width and height are swapped when measuring and the bar is drawn
 * rotated by -90 degrees.
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener changeListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        changeListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class lays out its track as a horizontal bar, so it gets the height as the
        // width and the width as the height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // After the -90 degree turn the drawing lies above the view; shifting by the height brings
        // it back inside the view.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    /** Redraws the thumb at the current progress (after setProgress while laid out). */
    public void refreshThumb() {
        // Repeats the size callback, which swaps the sizes as above, so the base class places the
        // thumb again for the current progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so it goes on to the parent views.
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            // A touch down reports start tracking and then sets progress the same way a move does.
            case MotionEvent.ACTION_DOWN:
                if (changeListener != null) changeListener.onStartTrackingTouch(this);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int h = getHeight();
                if (h > 0) {
                    // The top is max and the bottom is 0. For example, with max 100 and height
                    // 400, a touch at y 100 gives 100 - 25 = 75. Touches above or below the bar
                    // are clamped into 0..max.
                    int progress = getMax() - (int) (getMax() * event.getY() / h);
                    setProgress(Math.max(0, Math.min(getMax(), progress)));
                    refreshThumb();
                }
                if (event.getAction() == MotionEvent.ACTION_UP && changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            // A cancelled gesture still reports stop tracking but keeps the last progress set.
            case MotionEvent.ACTION_CANCEL:
                if (changeListener != null) changeListener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }
}
