package com.talrotia.library.android.mq.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.external.utils.SettingHelper;

public class AppUpdateBroadcastReciever extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
			String action = intent.getAction() == null ? "" : intent.getAction();
			if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							//	根據提供訂閱的對象，再提供訂閱一次
							NotificationUtils.unSubscribeAll(SettingHelper.getNotificationLanCode());
							NotificationUtils.initSubscribeAll();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}
}
