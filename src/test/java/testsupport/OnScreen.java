package testsupport;

import android.app.Activity;
import android.view.View;

/** Whether a view shows on a 1080x1920 screen. */
public final class OnScreen {

    private OnScreen() {}

    /** Lays the activity's screen out at 1080x1920; whether the view is shown with a height, inside the screen. */
    public static boolean laidOut(Activity screen, View view) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= 1920;
    }
}
