/*
 * Enlarges a parent rectangle in place so that it can take a child rectangle below it; null input
 * leaves it unchanged.
 */
package layout;

import android.graphics.Rect;

public class RectAdjuster {

    static public void adjustRect(Rect parentRect, Rect childRect, int padding) {
        if (parentRect == null || childRect == null) {
            return;
        }

        int left = parentRect.left;
        int top = parentRect.top;
        int right = parentRect.right;
        int bottom = parentRect.bottom;

        // Unless the parent is strictly wider, it is widened to exactly the child's width.
        if (parentRect.width() <= childRect.width()) {
            right = left + childRect.width();
        }

        // The bottom always grows: padding 8 with child height 40 adds 8 + 60 = 68.
        bottom += padding + Math.max(childRect.height(), 60);

        parentRect.set(left, top, right, bottom);
    }
}
