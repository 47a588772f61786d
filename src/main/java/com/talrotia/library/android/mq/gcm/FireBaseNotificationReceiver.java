package com.talrotia.library.android.mq.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.external.utils.SettingHelper;

//接收FireBase推送的消息接收器，更新未读数量
@Keep
public class FireBaseNotificationReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || intent.getExtras() == null)
			return;

		SharedPreferences prefs = SettingHelper.getPrefs();
		int num = prefs.getInt("GCM_NUM",0);
		if (num + 1 <= 1000000) {
			NotificationUtils.alertNum = (num + 1);
		} else {
			NotificationUtils.alertNum = 1;
		}
		prefs.edit().putInt("GCM_NUM", NotificationUtils.alertNum).apply();
		Handler handler = new Handler(AppHelper.appContext.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				TextView badgeView = NotificationUtils.mBadgeView;
				if (badgeView != null) {
					badgeView.setText(NotificationUtils.alertNum + "");
				} else {
					NotificationUtils.createTipView(NotificationUtils.alertNum,AppHelper.appContext, NotificationUtils.mAlertView);
				}
			}
		});
	}

}
