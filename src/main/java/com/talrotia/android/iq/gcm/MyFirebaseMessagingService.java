/*
 * Handles Firebase Cloud Messaging callbacks. onMessageReceived copies the data payload into a
 * Bundle, uses the notification body as "message" when the payload lacks one, adds an icon id and
 * the app name, and passes the Bundle to MainHelper.handleNotificationMessage. onNewToken
 * unregisters alerts for the token stored under PrefKeys.FCM_TOKEN_KEY in the "PrefAll"
 * preferences, then registers the new token.
 */
package com.talrotia.android.iq.gcm;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import app.log.AppFacade;
import app.log.Logger;
import app.prefs.PrefKeys;

import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.mib.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Hands the refreshed token to MainHelper.
     *
     * @param token the new token.
     */
    private void sendToken(String token) {
        MainHelper.registerAlert(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.log(TAG, "From: " + remoteMessage.getFrom());
        Bundle data = new Bundle();
        Map<String, String> rmData = remoteMessage.getData();
        if (rmData.size() > 0) {
            Logger.log(TAG, "Message data payload: " + remoteMessage.getData());
            // Each payload key becomes a string extra with the same name.
            for (Map.Entry<String, String> entry : rmData.entrySet()) {
                data.putString(entry.getKey(), entry.getValue());
                Logger.log(TAG, "Message data  " + entry.getKey() + ":" + entry.getValue());
            }
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            Logger.log(TAG, "Message Notification payload: " +
                    notification.getTitle() + "," +
                    notification.getBody() + "," +
                    notification.getIcon() + "," +
                    notification.getSound());
            // A "message" value in the data payload takes precedence; the notification body is
            // used only when that value is missing or empty.
            if (TextUtils.isEmpty(data.getString("message"))) {
                data.putString("message", notification.getBody());
            }
        }
        // These are put after the payload, so they replace any payload keys with the same names.
        data.putInt("my_fcm_icon", R.drawable.my_fcm_icon);
        data.putString("app_name", getResources().getString(R.string.app_name));
        MainHelper.handleNotificationMessage(this, data);
    }

    @Override
    public void onNewToken(String s) {
        Logger.log(TAG, "Refreshed token: " + s);
        SharedPreferences pref = AppFacade.getAppContext().getSharedPreferences("PrefAll", 0);
        String id = "";
        if (pref != null) {
            id = pref.getString(PrefKeys.FCM_TOKEN_KEY, "");
        }
        // Old alerts are removed only when a token was found in the preferences.
        if (!TextUtils.isEmpty(id)) {
            MainHelper.unregisterAllAlerts(id);
        }
        // The new token is registered in every case, including when no earlier token was stored.
        sendToken(s);
    }
}
