/*
 * Gives a view a rounded-rectangle shadow background. It switches the view to a software layer,
 * widens the view's padding so content clears the shadow, and installs a RoundRectShadowDrawable
 * that is sized to the view once the first layout pass ends.
 */
package com.talrotia.library.components;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewShadowHelper {
    private ShadowStyle shadow;
    private View view;
    private int color;
    private RoundRectShadowDrawable shadowDrawable;
    private float cornerX;
    private float cornerY;

    private ViewShadowHelper(ShadowStyle shadow, View view, int color, float cornerX, float cornerY) {
        this.shadow = shadow;
        this.view = view;
        this.color = color;
        this.cornerX = cornerX;
        this.cornerY = cornerY;
        applyShadow();
    }

    public static ViewShadowHelper create(ShadowStyle shadow, View view, int color) {
        // Zero corner radii give a square-cornered shadow.
        return new ViewShadowHelper(shadow, view, color, 0f,0f);
    }

    private void applyShadow() {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        int padding = shadow.getPadding();
        // Padding is added to the left, right and bottom only, not the top, and each helper
        // created on the same view adds it again.
        view.setPadding(view.getPaddingLeft() + padding, view.getPaddingTop(), view.getPaddingRight() + padding, view.getPaddingBottom() + padding);
        shadowDrawable = new RoundRectShadowDrawable(shadow, color, cornerX, cornerY);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Bounds start at 0,0, which RoundRectShadowDrawable's inset assumes; the listener
                // removes itself, so only the first layout sets the bounds this way.
                shadowDrawable.setBounds(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        view.setBackground(shadowDrawable);
    }

}
