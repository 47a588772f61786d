/*
 * Extends the AppCompat text view with helpers for layout code: gravity parsed from text, a layout
 * size applied at once or posted to the message queue, bold set on the paint, and a display mask
 * that shows asterisks while getText keeps the value.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view. Besides TextView it sets its gravity from strings such as
 * "right|center_vertical" (like TitleArrowTextView), its size as a bar (width, height in px; a
 * negative value keeps that side), and can mask its value with asterisks while keeping the text.
 */
public class TransTextView extends AppCompatTextView {

    /**
     * Always shows four asterisks whatever the text's length, so the length of a masked value is
     * not visible; focus changes do nothing.
     */
    private static final TransformationMethod MASK = new TransformationMethod() {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return "****";
        }

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        }
    };

    /** Sizes set through setLayoutSize wait for the view's message queue while this is true. */
    private boolean isPost = true;

    public TransTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Paint getmPaint() {
        return getPaint();
    }

    public static int measureTextWidth(Paint paint, CharSequence text) {
        // Rounded up so a view sized by this never cuts off the last glyph; null text is 0 wide.
        return text == null ? 0 : (int) Math.ceil(paint.measureText(text, 0, text.length()));
    }

    /**
     * Takes gravity names joined by '|': left, right, top, bottom, center, center_vertical,
     * center_horizontal.
     */
    public void setLocation(String location) {
        int gravity = 0;
        // Unknown names are skipped and spaces around each part are trimmed, so "right |
        // center_vertical" works; an empty or all-unknown string sets gravity 0.
        for (String part : location.split("\\|")) {
            switch (part.trim()) {
                case "left": gravity |= Gravity.LEFT; break;
                case "right": gravity |= Gravity.RIGHT; break;
                case "top": gravity |= Gravity.TOP; break;
                case "bottom": gravity |= Gravity.BOTTOM; break;
                case "center": gravity |= Gravity.CENTER; break;
                case "center_vertical": gravity |= Gravity.CENTER_VERTICAL; break;
                case "center_horizontal": gravity |= Gravity.CENTER_HORIZONTAL; break;
                default: break;
            }
        }
        setGravity(gravity);
    }

    public void setFakeBoldText(boolean bold) {
        getPaint().setFakeBoldText(bold);
        // The paint is changed directly, so the view is redrawn by hand.
        invalidate();
    }

    public void setIsPost(boolean isPost) {
        this.isPost = isPost;
    }

    /**
     * Sets the width and height in px; a negative value leaves that side as it is.
     */
    public void setLayoutSize(final int width, final int height) {
        Runnable apply = new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = getLayoutParams();
                // A view not yet in a layout has no params; it gets wrap-content params so the
                // given side can still be set.
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Any negative value keeps that side, so MATCH_PARENT and WRAP_CONTENT (both
                // negative) cannot be set here, while 0 is applied; (-1, 30) keeps the width and
                // sets the height to 30.
                if (width >= 0) lp.width = width;
                if (height >= 0) lp.height = height;
                setLayoutParams(lp);
            }
        };
        if (isPost) {
            // Posting runs the change after the work already queued for the view; with isPost
            // false it happens at once.
            post(apply);
        } else {
            apply.run();
        }
    }

    public void setViewSize(int width, int height) {
        setLayoutSize(width, height);
    }

    public void setBarSize(int width, int height) {
        setLayoutSize(width, height);
    }

    /** Shows asterisks in place of the text; setText still stores the real value. */
    public void maskText() {
        setTransformationMethod(MASK);
    }

    public void unmaskText() {
        setTransformationMethod(null);
    }

    public void hideText() {
        maskText();
    }

    public void showText() {
        unmaskText();
    }
}
