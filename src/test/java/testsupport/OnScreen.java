/*
 * Layout checks for Robolectric tests on a fixed 1080x1920 screen. Each helper measures and lays
 * out a whole window at that size before reading anything, then judges by window coordinates,
 * visibility and sizes. shownTexts also advances the main looper's clock a second and draws a
 * frame before collect walks the tree.
 */
package testsupport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.library.android.util.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** Whether a view shows on a 1080x1920 screen, and the texts shown there. */
public final class OnScreen {

    private OnScreen() {}

    /** Lays the activity's screen out at 1080x1920; whether the view is shown with a height, inside the screen. */
    public static boolean laidOut(Activity screen, View view) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Only the vertical bounds are checked, so a view off to one side still counts as laid
        // out.
        return view.isShown() && view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= 1920;
    }

    /** Whether a laid-out text view shows its whole text: every line but the last ends at a space, none is cut off or ellipsized, all inside its height and unclipped. */
    public static boolean wholeWords(TextView t) {
        android.text.Layout l = t.getLayout();
        CharSequence s = t.getText();
        int last = l == null ? -1 : l.getLineCount() - 1;
        // Fails with no layout yet, text past the last line, an ellipsis, or a last line lower
        // than the room left inside the padding.
        if (last < 0 || l.getLineEnd(last) < s.length() || l.getEllipsisCount(last) > 0 || l.getLineBottom(last) > t.getHeight() - t.getCompoundPaddingTop() - t.getCompoundPaddingBottom()) return false;
        // Each wrapped line must end in whitespace, so a word split across two lines fails.
        for (int i = 0; i < last; i++) if (!Character.isWhitespace(s.charAt(l.getLineEnd(i) - 1))) return false;
        android.graphics.Rect shown = new android.graphics.Rect();
        return t.getLocalVisibleRect(shown) && shown.height() == t.getHeight() && shown.width() == t.getWidth();
    }

    /** The non-empty texts of the views with an id under a root that a 1080x1920 window shows. */
    public static List<String> shownTexts(View root, int id) {
        // AppHelper.currentActivity must be set, and root is expected to lie in its window.
        View decor = AppHelper.currentActivity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // a second on the clock and a frame drawn: the pagers finish scrolling to the page picked
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        decor.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // A view with the id that is not a TextView throws ClassCastException here.
        if (v.getId() == id && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[0] + v.getWidth() <= 1080 && at[1] + v.getHeight() <= 1920
                && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        // Children are walked even under a matching or hidden view.
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), id, out);
    }
}
