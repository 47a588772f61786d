/*
 * Draws a one-line divider after each RecyclerView child in the theme's divider color and reserves
 * the same space through item offsets. In a vertical list the line sits along each child's bottom
 * edge; in a horizontal list it sits along each child's right edge. The line thickness is density
 * times font scale cut to an integer, so density 3 with font scale 1.15 gives 3.45 and then 3
 * pixels. The orientation is checked when it is set, and drawing needs a layout manager.
 */
package app.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.AttrIds;
import com.talrotia.library.android.util.AppHelper;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[]ATTRS = new int[]{AttrIds.dividerColor};

    private Drawable divider;
    /**
     * Current orientation. Either HORIZONTAL or VERTICAL.
     */
    private int orientation;
    /**
     * Reused for every child on every frame so drawing allocates nothing per child.
     */
    private final Rect bounds = new Rect();
    private int dividerSize = 1;

    /**
     * Sets the color and size of the divider.
     *
     * @param context Current context, it will be used to access resources.
     */
    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        int color = a.getColor(0, Color.TRANSPARENT);
        divider = new ColorDrawable(color);
        a.recycle();
        // A product below 1, such as density 0.75 at font scale 1, truncates to 0 and leaves no
        // visible divider.
        dividerSize = (int) (1 * AppHelper.density * AppHelper.getFontScale());
        setOrientation(orientation);
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        c.save();
        final int top;
        final int bottom;
        // When the list clips to its padding, the divider is clipped the same way so it never
        // draws into the padded margin.
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            c.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The decorated bounds include the right offset added in getItemOffsets, so the
            // divider fills that reserved strip.
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);

            // Adding the translation keeps the divider attached to a child that is moving, as
            // during item animations.
            final int right = bounds.right + Math.round(child.getTranslationX());
            final int left = right - dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

        }
        c.restore();
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        c.save();
        final int left;
        final int right;
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The bounds include the bottom offset reserved in getItemOffsets, so the line lands
            // exactly in that strip.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Following translationY keeps the line under a child while it animates.
            final int bottom = bounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        c.restore();
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Reserves space only on the bottom or right, which is where drawVertical and
            // drawHorizontal paint.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager there is nothing to measure children against.
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Sets the orientation for this divider.
     */
    public void setOrientation(int orientation) {
        // Any value other than the two LinearLayoutManager constants is rejected here, so onDraw
        // only ever sees those two.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

}
