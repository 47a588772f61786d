/*
 * Shows text toasts one at a time by adding an inflated view straight to the current activity's
 * window manager for a set time. show() puts a toast in a static queue. A static main-looper
 * handler then drives a loop: processQueue adds the head's view, and after the toast's duration
 * removes it, polls it off the queue and runs processQueue again for the next toast. show() starts
 * a new loop only when pendingCount reads 0. makeText builds a toast with a view, centered gravity
 * and a duration.
 */
package com.talrotia.library.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AppHelper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomToast implements IToast {
    /**
     * Bound to the main looper, so every add, remove and queue step runs on the UI thread, in the
     * order of its due time.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private View view;
    private WindowManager windowManager;
    private Context context;
    private long duration;
    private WindowManager.LayoutParams layoutParams;
    private final Runnable addRunnable = new Runnable() {
        @Override
        public void run() {
            addToWindow();
        }
    };
    private final Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            removeFromWindow();
        }
    };

    /**
     * Holds the toasts waiting to show, with the head being the one on screen. The head is
     * removed when its removal runs, after its view has been detached from the window.
     */
    private static BlockingQueue<CustomToast> toastQueue = new LinkedBlockingDeque();
    /**
     * show() sets this to 1 when it starts the processQueue loop, and the loop lowers it when it
     * finds the queue empty. show() starts a loop only while this reads 0.
     */
    private static AtomicInteger pendingCount = new AtomicInteger(0);
    private static final Runnable dequeueRunnable = new Runnable() {
        @Override
        public void run() {
            processQueue();
        }
    };

    // Shows the toast at the head of the queue and schedules its removal and the next round.
    private static void processQueue(){
        // Peeks rather than polls: the head stays queued while it is on screen, and its own
        // removeFromWindow polls it off.
        CustomToast toast = toastQueue.peek();
        if(toast == null){
            // An empty queue ends the loop, so the next show() reads 0 and posts a new round.
            pendingCount.decrementAndGet();
            return;
        }
        handler.post(toast.addRunnable);
        // Removal and the next round share the same delay, and removal is posted first. It
        // therefore polls this toast off the head before processQueue peeks again; for a 2000 ms
        // toast, both run 2000 ms after this point.
        handler.postDelayed(toast.removeRunnable, toast.duration);
        handler.postDelayed(dequeueRunnable, toast.duration);
    }

    /**
     * Discards every queued toast, including the head, but does not detach a view already on
     * screen; that view is still removed by its pending removal.
     */
    public static void clearQueue(){
        toastQueue.clear();
    }


    public CustomToast(Context context) {
        this.context = context;
        // The window manager comes from AppHelper.currentActivity, not from the context passed in,
        // so an activity must be current when a toast is built.
        windowManager = (WindowManager) AppHelper.currentActivity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        layoutParams.setTitle("Toast");
        // The window is neither focusable nor touchable, so it never takes input from the window
        // beneath, and the screen stays on while it shows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.gravity = Gravity.CENTER;
    }

    private void removeFromWindow(){
        if (view != null) {
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
            view = null;
        }
        // Polled whether or not it was attached, so a toast that never got added does not stay at
        // the head and stall the queue.
        toastQueue.poll();
    }

    private void addToWindow(){
        try {
            if (view == null) {
                return;
            }
            // addView throws for a view that already has a parent, so an attached view is detached
            // first. Any error is printed and this toast is skipped, but its removal still runs.
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }

            windowManager.addView(view, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static IToast makeText(Context context, String message, long length) {
        CustomToast toast = new CustomToast(context);
        // setText must come before setGravity, because setGravity reads view.getContext() and
        // needs the view to be set.
        toast.setText(message);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(length);
        return toast;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public IToast setGravity(int gravity, int xOffset, int yOffset) {
        // Resolves relative START/END gravity to LEFT/RIGHT with the view's layout direction, so a
        // view must already be set, as makeText ensures.
        final int absoluteGravity = Gravity.getAbsoluteGravity(
                gravity, view.getContext().getResources().getConfiguration().getLayoutDirection());
        layoutParams.gravity = absoluteGravity;
        // A fill gravity on an axis gets weight 1, so the window stretches along that axis.
        if ((absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                == Gravity.FILL_HORIZONTAL) {
            layoutParams.horizontalWeight = 1.0f;
        }
        if ((absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK)
                == Gravity.FILL_VERTICAL) {
            layoutParams.verticalWeight = 1.0f;
        }
        layoutParams.y = yOffset;
        layoutParams.x = xOffset;
        return this;
    }

    @Override
    public IToast setDuration(long duration) {
        if (duration < 0) {
            this.duration = 0;
        }
        // 0 and 1 are length codes: 0 becomes 2000 ms and 1 becomes 3500 ms. Any other value is
        // taken as milliseconds, so 5000 stays 5000 ms.
        if (duration == 0) {
            this.duration = 2000;
        } else if (duration == 1) {
            this.duration = 3500;
        } else {
            this.duration = duration;
        }
        return this;
    }

    @Override
    public View getView() {
        return view;
    }

    public IToast setText(String message) {
        // Inflates a fresh layout from the current activity on each call, so calling this again
        // replaces the view rather than updating its text.
        View layout = LayoutInflater.from(AppHelper.currentActivity).inflate(LayoutIds.toast_layout, null);
        if (layout != null) {
            TextView textView = (TextView) layout.findViewById(ViewIds.toast_text);
            textView.setText(message);
            setView(layout);
        }
        return this;
    }

    public IToast setView(View view) {
        this.view = view;
        return this;
    }
    @Override
    @Keep
    public void show() {
        // Queued even while a loop runs; that loop reaches this toast after the ones ahead of it.
        toastQueue.offer(this);
        if(pendingCount.get() == 0){
            pendingCount.incrementAndGet();
            handler.post(dequeueRunnable);
        }
    }
}
