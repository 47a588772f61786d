// Stand-in for Play services base's GoogleApiAvailability (play-services-base): the stand-ins here (Firebase, maps) count as Play services being there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // Ignores both codes: one fixed message, no button that starts a resolution.
        return new AlertDialog.Builder(activity).setMessage("Google Play services are missing.").create();
    }
}
