/*
 * Shows a count badge by reparenting its target. The first show swaps the target for a FrameLayout
 * that holds the target and this view. Every show then re-applies the gravity and margins for the
 * chosen corner before making the badge visible. hide only changes visibility, so the wrapper
 * stays in place after the first show, and changes to position or margin take effect on the next
 * show.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count label drawn over a corner of a target view (the unread-message count on a tab).
 * The target is wrapped in a FrameLayout at its place in its parent, and the badge is laid over it.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private final View target;
    /**
     * Unknown position values are laid out as top-right.
     */
    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeMargin;
    private boolean attached;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        setGravity(Gravity.CENTER);
        // The badge starts hidden, so nothing is drawn until show.
        setVisibility(GONE);
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
    }

    public int getBadgePosition() {
        return badgePosition;
    }

    public void setBadgeMargin(int margin) {
        badgeMargin = margin;
    }

    public View getTarget() {
        return target;
    }

    public void show() {
        // The wrapper is built once; later shows only update layout and visibility.
        if (!attached) attach();
        applyLayoutParams();
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShown() {
        // Only this view's own visibility counts; hidden parents are not consulted.
        return getVisibility() == VISIBLE;
    }

    /** Puts a FrameLayout in the target's place and the target and this badge into it. */
    private void attach() {
        // The flag is set before the checks, so wrapping is tried once per badge, even when the
        // target has no ViewGroup parent at that moment.
        attached = true;
        if (target == null) return;
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) parent;
        // The container takes the target's index and layout params, so the parent places it
        // exactly where the target was.
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        group.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        group.addView(container, index, lp);
        // The target fills the container, and the badge is added last so it draws on top.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }

    private void applyLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin applies to the two edges the badge hugs: a margin of 8 at BOTTOM_LEFT gives
        // left 8 and bottom 8. The centre position uses no margin, and the default covers
        // top-right and any other value.
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.setMargins(badgeMargin, badgeMargin, 0, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins(badgeMargin, 0, 0, badgeMargin);
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.setMargins(0, 0, badgeMargin, badgeMargin);
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.setMargins(0, badgeMargin, badgeMargin, 0);
                break;
        }
        setLayoutParams(lp);
    }
}
