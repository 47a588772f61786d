package app.core2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import app.log.AppFacade;

/**
 * Device helpers of the chat and web screens: dp/sp to pixels (rounded to whole pixels) and
 * whether the device has any camera, which the photo attachment needs.
 */
public class DeviceSecurity {

    public static int dpToPx(float dp) {
        return dpToPx(AppFacade.getAppContext(), dp);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static boolean hasCamera() {
        return AppFacade.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
