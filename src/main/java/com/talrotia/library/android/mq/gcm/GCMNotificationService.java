package com.talrotia.library.android.mq.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.log.Logger;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.NotificationUtils;

public class GCMNotificationService extends IntentService {
    public static String clickAction = "com.talrotia.android.mq.notification.click";

    private Handler handler;

    public GCMNotificationService() {
        super("GCMNotificationReceiver");
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle data = intent.getExtras();
        if (intent.getAction().equals(clickAction) && data != null) {
            NotificationUtils.handleFCMBundle(data);

            if (TextUtils.isEmpty(AppHelper.pendingAction)) {
                return;
            }
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (NotificationUtils.isRunningApp(activityManager, getPackageName())) {//app已经启动
                if (NotificationUtils.isTopActivity()) {//在前台
                    Logger.log("GCMNotificationReceiver", "程序在前台，直接跳转  " + AppHelper.pendingAction);
                    handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppHelper.handlePendingAction();
                                    }
                                });
                } else {//在后台
                    Logger.log("GCMNotificationReceiver", "程序在后台，先回到前台再跳转  " + AppHelper.pendingAction);
                    AppHelper.restartLauncher(this);
                }
            } else {//app没有打开
                Logger.log("GCMNotificationReceiver", "程序没有打开，直接发送intent start welcome " + AppHelper.pendingAction);
                AppHelper.restartLauncher(this);
            }
        }
    }
}
