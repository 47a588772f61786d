/*
 * Checks Android runtime permissions against a required set and shows a confirm or cancel prompt.
 * initRequiredPermissions must run before checkAllPermissions: until then requiredPermissions is
 * null and the loop there throws a NullPointerException. The required set is fixed on the first
 * init call, either empty or location plus storage when TfaUtils.pendingFlag is set, and later
 * calls keep it even if the flag changes. checkAllPermissions rebuilds the shared
 * deniedPermissions list, which getDeniedPermissions copies into an array.
 */
package app.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;
import java.util.List;

import app.tfa.TfaUtils;

public class PermissionHelper {
    public static int requestCodeLocation = 102;
    public static int requestCodeStorage = 103;
    public static int requestCodeCamera = 11104;
    public static int requestCodeNotification = 11105;

    public static String locationPermission = "android.permission.ACCESS_FINE_LOCATION";
    public static String storagePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static String cameraPermission = "android.permission.CAMERA";
    public static String audioPermission = "android.permission.RECORD_AUDIO";
    public static String calendarPermissionGroup = "android.permission-group.CALENDAR";

    public static String notificationPermission = "android.permission.POST_NOTIFICATIONS";

    /**
     * Null until initRequiredPermissions runs, and never null after that.
     */
    private static String[] requiredPermissions ;

    public static List<String> deniedPermissions = new ArrayList<>();

    public static boolean checkAllPermissions(Context context) {
        // Cleared first so the list reflects only this call's results, not earlier ones.
        deniedPermissions.clear();

        for(String permission: requiredPermissions) {
            if(!isPermissionGranted(context, permission)){
                deniedPermissions.add(permission);
            }
        }

        // With an empty required set nothing is checked and the result is true.
        return deniedPermissions.isEmpty();
    }
    public static void initRequiredPermissions(){

        // The early return makes repeated calls keep the first result.
        if (requiredPermissions != null) return;
        // Set to an empty array before the flag check, so the field is non-null even when the flag
        // is false.
        requiredPermissions = new String[0];

        if (TfaUtils.pendingFlag) {
            requiredPermissions = new String[] { locationPermission, storagePermission };
        }
    }

    public static String[] getDeniedPermissions() {
        // Returns a new array, so later checks that rebuild the list do not change arrays handed
        // out earlier.
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    public static boolean isPermissionGranted(Context context, String permission){

        boolean permissionGranted = false;

        // Apps targeting below API 23 are checked through PermissionChecker.
        if (context.getApplicationInfo().targetSdkVersion < 23) {
            // PermissionChecker also consults app-ops, which can report a permission as denied for
            // these older-target apps.
            if (PermissionChecker.checkSelfPermission(context, permission)
                    == PermissionChecker.PERMISSION_GRANTED)
            {
                permissionGranted = true;
            }
        } else {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED){
                permissionGranted = true;
            }
        }

        return permissionGranted;
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user must press a button;
     * a null listener makes that button just close the dialog.
     */
    public static void showPermissionDialog(Context context,
                                            String message,
                                            @Nullable DialogInterface.OnClickListener onPositiveListener,
                                            @Nullable DialogInterface.OnClickListener onNegativeListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(context.getString(R.string.permission_title));

        builder.setCancelable(false)
                .setPositiveButton(R.string.confirm, onPositiveListener)
                .setNegativeButton(R.string.cancel, onNegativeListener);

        AlertDialog alert = builder.create();
        alert.setMessage(message);
        alert.show();
    }

}
