/*
 * Handles push messages and this device's push registration. handleMessage passes each incoming
 * bundle to generateNotification, which drops it, shows an in-app toast, or posts a system
 * notification that opens TransferActivity with the bundle as extras. In the foreground it may
 * also refresh alarm lists or open a NotificationDialog, whose OK button feeds the bundle to
 * handleFCMBundle so AppHelper can run the pending action. Registration keeps the current token in
 * the static regId, mirrored in the "PrefAll" preferences: initFcm loads it at start, and
 * registerAlert4Server swaps it, unregisters the old token on the server and re-subscribes topics
 * named "<code>_<language>".
 */
package com.talrotia.library.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;

import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.mq.TransferActivity;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.components.BadgeView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

import app.alarm.MainTabFragment;
import app.callback.FragmentNavigator;
import gcm.GcmPrefs;
import app.log.AppFacade;
import app.log.Logger;
import app.push.PushSettingsApi;
import app.push.ServerConfig;
import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import com.android.volley.VolleyError;

@Keep
public class NotificationUtils {
	/**
	 * Current push token in memory; empty until initFcm, readOldRegisterId or registerAlert4Server
	 * sets it, and registerAlert4Server compares incoming tokens against it.
	 */
	public static String regId = "";
	public static View mAlertView;
	/**
	 * Holds the badge most recently built by createTipView.
	 */
	public static BadgeView mBadgeView;
	public static int alertNum = 0;

	private static String SENDER_ID= "YOUR_SENDER_ID";
	/**
	 * Preference key for the FCM token in "PrefAll"; initFcm uses its presence to choose between
	 * loading this token and the older value under GcmPrefs.REG_ID_KEY.
	 */
	private static String PREF_REGISTID_FCM = "FCM_RegistrationId";
	/**
	 * getGcm_pid returns either this value or gcm_pid_MQ, depending on
	 * AppHelper.isFeatureDisabled().
	 */
	private static String gcm_pid_TALROTIA="SSMIB";
	private static String gcm_pid_MQ="MQFCM";
	private static String old_talrotia_pid="ACME";

	/**
	 * Boolean key in "PrefAll"; once updatePid gets an accepted result code it is set true, and
	 * every later updatePid call returns at once.
	 */
	private static final String UPDATE_PID="updatePid";

	/**
	 * Attaches a count badge to the top right of tabView; a count of zero or less, or a null view,
	 * shows nothing. The warning suppression covers the deprecated setBackgroundDrawable call.
	 */
	@SuppressWarnings("deprecation")
	public static void createTipView(int messageNo, Context ctx, View tabView) {

		String msgNum = messageNo + "";
		if (messageNo <= 0 || tabView == null) {
			return;
		}
		BadgeView badgeView = new BadgeView(ctx, tabView);
		badgeView.setText(msgNum);
		// 对齐方式
		badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		// An 8 dp margin scaled by font size, e.g. density 2 and font scale 1.5 give (int) 24.0 =
		// 24 px.
		int margin = (int) (8 * AppHelper.density * AppHelper.getFontScale());
		// 22 dp is converted to pixels and back to sp through AppHelper, then multiplied by the
		// font scale, so the badge text grows with the user's font setting.
		badgeView.setTextSize(AppHelper.pixelsToSp(ctx, AppHelper.dpToPx(ctx,22)) * AppHelper.getFontScale());
		badgeView.setBadgeMargin(margin);
		badgeView.setTextColor(Color.WHITE);
		badgeView.setBackgroundDrawable(AppHelper.getDrawableRes(DrawableRes.badgeBackground));

		badgeView.show();
		mBadgeView = badgeView;
	}
	/**
	 * Decides, from the message type and the app's state, whether to drop the bundle, show a
	 * toast, or post a system notification.
	 */
	public static void generateNotification(Context context, final Bundle msgBundle) {
		NotificationManager mNotificationManager;
		SharedPreferences prefs = SettingHelper.getPrefs();
		SharedPreferences prefs2 = context.getSharedPreferences("PrefsTFA", Context.MODE_PRIVATE);
		String msg;
		String title;
		// The counter is bumped before any early return, so skipped messages still use up a
		// number; a stored 4 makes this notification's id and request code 5.
		int index = prefs.getInt("GCM_NUM", 0);
		index ++;
		prefs.edit().putInt("GCM_NUM", index).apply();
		msg = msgBundle.getString("message");
		// Messages without a typeId take a code from the sender topic; changeTopicToJump2 returns
		// "" rather than null, so _typeId is non-null below.
		String _typeId = msgBundle.getString("typeId");
		if(_typeId == null) {
			String _from = msgBundle.getString("from");
			_typeId = changeTopicToJump2(_from);
		}
		if(_typeId != null) {
			// For these types nothing is posted while the app is in front with the new layout. An
			// OTPReq in front with the old layout only refreshes the navigator. In the background
			// an OTPReq is dropped on first launch or when no encrypted key is stored in
			// "PrefsTFA". Other types in this list fall through to the notification.
			if (_typeId.equals("Q") || _typeId.equals("C") || _typeId.equals("FF") || _typeId.equals("PF")
					|| _typeId.equals("X") || _typeId.equals("OBOCancel") || _typeId.equals("MSuc") || _typeId.equals("MRej")
					|| _typeId.equals("CSuc") || _typeId.equals("CRej") || _typeId.equals("OTPReq")) {
				if (isTopActivity() && AppHelper.useNewLayout) {
					return;
				} else if (_typeId.equals("OTPReq") && isTopActivity() && !AppHelper.useNewLayout) {
					AppHelper.refreshFragmentNavigator();
					return;
				} else if (_typeId.equals("OTPReq")) {
					if (AppHelper.isFirstLaunch) {
						return;
					}

					String MobileSecurityKey = prefs2.getString("AfterEncryptMobileSecurityKey",
							"");
					if (MobileSecurityKey.equals("")) {
						return;
					}
				}
			}
			// A chat message arriving while the new-layout app is in front and not paused shows a
			// top toast instead of a notification; otherwise it is posted like any other message.
			if(_typeId.equals("ChatMsg")){
				if(isTopActivity() && AppHelper.useNewLayout && !AppHelper.isPaused){
					(new Handler(AppHelper.appContext.getMainLooper())).post(new Runnable() {
						@Override
						public void run() {
							LayoutInflater inflater = LayoutInflater.from(AppHelper.currentActivity);
							View layout = inflater.inflate(ResourceIds.toastLayout, null);
							TextView textView = layout.findViewById(ViewIds.toastText);
							textView.setText(msg);
							Toast toast = new Toast(AppHelper.currentActivity);
							toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 40);
							toast.setDuration(Toast.LENGTH_LONG);
							toast.setView(layout);
							toast.show();
						}
					});
					return ;
				}
			}
		}
		// The channel id is the package name plus ".CreateNotification", e.g. package a.b gives
		// a.b.CreateNotification. Creating a channel that already exists does not replace it, so
		// repeating this on every message is harmless.
		mNotificationManager= (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		String channel = context.getPackageName();
		String id = channel+".CreateNotification";
		NotificationChannel notificationChannel = new NotificationChannel(id, CREATE_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
		mNotificationManager.createNotificationChannel(notificationChannel);
		title = msgBundle.getString("app_name");
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, id);
		mBuilder.setContentTitle(title);
		// The sender may supply its own small icon resource id under "my_fcm_icon"; otherwise the
		// default notification icon is used.
		if(msgBundle.containsKey("my_fcm_icon"))
			mBuilder.setSmallIcon(msgBundle.getInt("my_fcm_icon"));
		else
			mBuilder.setSmallIcon(DrawableRes.notificationIcon);
		mBuilder.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(msg));
		mBuilder.setContentText(msg);
		mBuilder.setAutoCancel(true);
		// An empty vibration pattern turns vibration off when the setting is disabled.
		if (SettingHelper.enable_vibration) {
			mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
		} else {
			mBuilder.setVibrate(new long[]{});
		}
		mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		if(!AppHelper.isFeatureDisabled()){
			mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		}

		// Tapping the notification opens TransferActivity with every extra from the push bundle.
		// The per-message request code keeps each PendingIntent separate, so FLAG_UPDATE_CURRENT
		// does not overwrite an earlier notification's extras. Android 12 and later require an
		// explicit mutability flag.
		Intent notifyIntent = new Intent(context, TransferActivity.class);
		notifyIntent.putExtras(msgBundle);
		PendingIntent notifyPendingIntent = PendingIntent.getActivity(
				context,
				index,
				notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mBuilder.setContentIntent(notifyPendingIntent);
		// Using the counter as the id makes each message a new notification instead of replacing
		// the last one.
		mNotificationManager.notify(index, mBuilder.build());
	}

	/**
	 * Returns the first code, checked in the order 001, 002, 101, 103, 104, 205, that appears
	 * anywhere in the topic, e.g. "205_SC" gives "205". Returns "" for a null or empty topic or
	 * when nothing matches.
	 */
	public static String changeTopicToJump2(String topic) {
		String jumpType = "";
		if(!TextUtils.isEmpty(topic)) {
			if(topic.contains("001")) {
				jumpType = "001";
			} else if(topic.contains("002")) {
				jumpType = "002";
			} else if(topic.contains("101")) {
				jumpType = "101";
			} else if(topic.contains("103")) {
				jumpType = "103";
			} else if(topic.contains("104")) {
				jumpType = "104";
			} else if(topic.contains("205")) {
				jumpType = "205";
			}
		}
		return jumpType;
	}

	/**
	 * Turns a push bundle into AppHelper.pendingAction plus its extra data, for
	 * AppHelper.handlePendingAction to act on later. A null bundle changes nothing.
	 */
	public static void handleFCMBundle(Bundle bundle) {
		if(bundle == null) {
			return;
		}

		String typeId = bundle.getString("typeId");
		if(typeId == null) {
			String from = bundle.getString("from");
			AppHelper.pendingAction = changeTopicToJump2(from);
		} else {
			AppHelper.pendingAction = bundle.getString("typeId");
		}

		// News codes carry a reference id, headline and language; a blank language falls back to
		// "SC" when the app language is SC and to "TC" otherwise.
		if("105".equals(AppHelper.pendingAction) || "205".equals(AppHelper.pendingAction)) {
			AppHelper.setRefId(bundle.getString("refId"));
			AppHelper.setHeadline(bundle.getString("message"));
			String lang = bundle.getString("lang");
			if(StringUtil.isBlankOrNull(lang)) {
				if(SettingHelper.checkLan(SettingHelper.SC)) {
					lang = "SC";
				} else {
					lang = "TC";
				}
			}
			AppHelper.setLanguageCode(lang);
		} else if("101".equals(AppHelper.pendingAction)) {
			AppHelper.setPendingTarget(bundle.getString("code"));
		}
	}

	/**
	 * Centred in-app popup that shows a push message with OK and Close buttons. The context must
	 * be an Activity, because the constructor casts it.
	 */
	public static class NotificationDialog extends Dialog implements View.OnClickListener {
		private Bundle bundle;
		private Activity activity;
		public NotificationDialog(Context context, Bundle bundle) {
			super(context);
			this.activity = (Activity) context;
			this.bundle = bundle;
			View layout = LayoutInflater.from(context).inflate(ResourceIds.notificationDialogLayout, null);
			setContentView(layout);
			// 300 by 220 dp scaled by font size, e.g. density 3 and font scale 1 give 900 by 660
			// px.
			int width = (int) (300f * AppHelper.getFontScale() * AppHelper.density);
			int height = (int) (220f * AppHelper.getFontScale() * AppHelper.density);

			Window window = getWindow();
			window.setGravity(Gravity.CENTER);
			window.setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = width;
			lp.height = height;
			// Raises the dialog 40 scaled dp above the centre.
			lp.y = (int) (-40 * AppHelper.getFontScale() * AppHelper.density);
			window.setAttributes(lp);
			this.setCanceledOnTouchOutside(false);

			TransTextView btnOk = (TransTextView) layout.findViewById(ViewIds.okButton);
			TransTextView btnClose = (TransTextView) layout.findViewById(ViewIds.closeButton);
			btnOk.setOnClickListener(this);
			btnClose.setOnClickListener(this);

			TextView title = (TextView) layout.findViewById(ViewIds.messageText);
			AppHelper.applyTextSize(title, 16);

			if(bundle != null) {
				title.setText(bundle.getString("message"));
				String _typeId = bundle.getString("typeId");
				// For code 101 under the new layout, OK is hidden (its space is kept) while in
				// status three without a token, or in status one or zero, so only Close is left.
				if("101".equals(_typeId)){
					if (AppHelper.useNewLayout && ((AppStateFlags.isStatusThree() && TextUtils.isEmpty(regId)) || AppStateFlags.isStatusOne() || AppStateFlags.isStatusZero())) {
						btnOk.setVisibility(View.INVISIBLE);
					}
				}
			}
		}

		@Override
		public void onClick(View v) {
			// OK dismisses, routes the bundle into the pending action and runs it at once; with a
			// null bundle OK does nothing and the dialog stays open.
			if(v.getId() == ViewIds.okButton) {
				if(bundle != null) {
					dismiss();
					handleFCMBundle(bundle);
					AppHelper.handlePendingAction();
				}
			} else if(v.getId() == ViewIds.closeButton) {
				dismiss();
			}
		}
	}

	/**
	 * Entry point for an incoming push bundle; a null bundle is ignored.
	 */
	public static void handleMessage(final Context context, final Bundle bundle) {
		if (bundle != null) {
			// With no activity running, language and the vibration preference are loaded first,
			// because generateNotification reads SettingHelper.enable_vibration.
			if(AppHelper.currentActivity == null) {
				SettingHelper.initLan(context);
				SettingHelper.enable_vibration = SettingHelper.getPrefs().getBoolean("vibration", true);
			}
			generateNotification(context, bundle);
			if(SettingHelper.enable_notice) {
				// In-app reactions happen only when notices are enabled and the chart or root
				// activity is current and in front.
				if (AppHelper.currentActivity != null && (AppHelper.currentActivity instanceof ChartActivity || AppHelper.currentActivity == AppHelper.rootActivity) && isTopActivity()) {
					if("101".equals(bundle.getString("typeId"))) {
						BaseFragment fm = AppHelper.primaryFragment;
						// A price alert refreshes whichever list is showing: the child list when
						// search is closed, the alarm fragment when it is open.
						if(fm instanceof MainTabFragment) {
							MainTabFragment mtf = (MainTabFragment) fm;
							if(!mtf.searchOpen) {
								mtf.childFM.sendRequest();
							} else {
								mtf.alarmFragment.sendRequest();
							}
						}
					}
					// When the feature is disabled, the message is also shown as a dialog, posted
					// to the main thread because dialogs must be built there.
					if(AppHelper.isFeatureDisabled()){
						(new Handler(AppHelper.appContext.getMainLooper())).post(new Runnable() {
							@Override
							public void run() {
								new NotificationDialog(AppHelper.currentActivity, bundle).show();
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Preference mode 0 is MODE_PRIVATE. When no FCM token is stored, a non-blank token under the
	 * older key is kept in regId and the Firebase token is deleted, so the next
	 * registerAlert4Server call with a different token passes the old value to unRigistAll. The
	 * catch only sees exceptions thrown by the call itself, not a later failure of the deletion.
	 */
	static void initFcm(){
		SharedPreferences prefs = AppHelper.appContext.getSharedPreferences("PrefAll",
				0);
		if(!prefs.contains(PREF_REGISTID_FCM)) {
			String regId = prefs.getString(GcmPrefs.REG_ID_KEY, "");
			if (!StringUtil.isBlankOrNull(regId)) {
				NotificationUtils.regId = regId;
				try {
					FirebaseMessaging.getInstance().deleteToken();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			readOldRegisterId();
		}
	}

	/**
	 * Steps run in this order because unRigistAll and unSubscribeAll must act on the old token and
	 * language before regId is overwritten. The new token is then stored and topics are subscribed
	 * again. An unchanged token skips all of this.
	 */
	public static void registerAlert4Server(String rId) {
		if(!regId.equals(rId)) {
			unRigistAll(regId);
			unSubscribeAll(SettingHelper.getNotificationLanCode());
			regId = rId;
			writeRegisterIdFCM(rId);
			initSubscribeAll();
		}
		// Runs on every call, changed token or not, to enable type 101 for the token.
		if (AppHelper.useNewLayout) {
			PushSettingsApi.enableMessageTypes(null, regId, "101");
		}

		if (AppHelper.useNewLayout && !AppFacade.isBlankOrNull(regId)) {
			FragmentNavigator navigator = AppHelper.fragmentNavigator;
			if (navigator != null) {
				navigator.sendTokenSettings(regId);
			}
		}
	}

	/**
	 * Topic codes: 002, 001 and 205 follow their notice flags, and 105 is always unsubscribed so
	 * only 205 carries news.
	 */
	public static void initSubscribeAll() {
		String notiLan = SettingHelper.getNotificationLanCode();
		if(SettingHelper.ipo_notice) {
			subscribeToTopic("002", notiLan);
		}
		if(SettingHelper.mkt_notice) {
			subscribeToTopic("001", notiLan);
		}
		unsubscribeFromTopic("105", notiLan);
		if(SettingHelper.news_notice) {
			subscribeToTopic("205", notiLan);
		}
	}

	/**
	 * Moves the news subscription from topic 105 to 205 without touching the other topics.
	 */
	public static void runNewsTopicMigration() {
		String notiLan = SettingHelper.getNotificationLanCode();
		unsubscribeFromTopic("105", notiLan);
		Logger.debug("NotificationUtils", "SettingHelper.news_notice = " + SettingHelper.news_notice);
		if(SettingHelper.news_notice) {
			subscribeToTopic("205", notiLan);
		}
	}

	public static void subscribeToTopic(String topic, String lan) {
		// Builds the topic name as code, underscore, language, e.g. ("001", "TC") gives "001_TC".
		String tpLan = String.format("%s_%s", topic, lan);
		Logger.debug("NotificationUtils", String.format("subscribe to topic -> %s", tpLan));
		FirebaseMessaging.getInstance().subscribeToTopic(tpLan);
	}

	public static void unsubscribeFromTopic(String topic, String lan) {
		String tpLan = String.format("%s_%s", topic, lan);
		Logger.debug("NotificationUtils", String.format("unsubscribe from topic -> %s", tpLan));
		FirebaseMessaging.getInstance().unsubscribeFromTopic(tpLan);
	}

	/**
	 * Asks the server, on the worker pool, to delete this token. Result code "0" removes the token
	 * stored under the older key. Other codes, failed requests and bodies that are not JSON leave
	 * it stored.
	 */
	public static void unRigistAll(String token) {
		final String url = ServerConfig.getServerUrl() + "/DeleteDeviceServlet?token="+token;
		AppHelper.workerPool.submit(new Runnable() {
			@Override
			public void run() {
				RequestCommand.send4StringData(new Response.Listener<String>() {
							   @Override
							   public void onResponse(String response) {
								   try {
									   JSONObject json = new JSONObject(response);
									   String respCode = json.optString("resultCode");
									   if(respCode.equals("0")){
										   removeOldRegisterId();
									   }
								   } catch (Exception e) {
									   e.printStackTrace();
								   }
							   }
						   },
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
							}
						}, url, "");
			}
		});
	}

	/**
	 * Unsubscribes only the topics whose flags are on now, so a topic subscribed while its flag
	 * was on stays subscribed once the flag has been turned off.
	 */
	public static void unSubscribeAll(String lanCode) {
		if(SettingHelper.ipo_notice) {
			unsubscribeFromTopic("002", lanCode);
		}
		if(SettingHelper.mkt_notice) {
			unsubscribeFromTopic("001", lanCode);
		}
		unsubscribeFromTopic("105", lanCode);
		if(SettingHelper.news_notice) {
			unsubscribeFromTopic("205", lanCode);
		}
	}

	/**
	 * Reports the user id, a pid ("IQ" when the feature is disabled, otherwise old_talrotia_pid)
	 * and getGcm_pid(), comma-joined and encrypted into the token parameter. Result codes 0, -2
	 * and -3 set the UPDATE_PID flag. Any other code, or any failure, leaves it unset, so the next
	 * call sends again.
	 */
	static void updatePid() {
		SharedPreferences prefs = AppHelper.appContext.getSharedPreferences("PrefAll", 0);
		if(prefs.getBoolean(UPDATE_PID, false)) {
			return;
		}
		String pid="";
		String token;
		try {
			if (AppHelper.isFeatureDisabled()){
				pid="IQ";
			} else {
				pid = old_talrotia_pid;
			}
			token = CryptoUtils.encryptDesEde(AppHelper.altUserId + "," + pid + "," + getGcm_pid(), "YOUR_ENCRYPTION_KEY");
			final String url = ServerConfig.getServerUrl() + "/ChangePriceAlertServlet?token=" + token;
			AppHelper.workerPool.submit(new Thread(new Runnable() {
				@Override
				public void run() {
					RequestCommand.send4StringData(new Response.Listener<String>() {
								   @Override
								   public void onResponse(String response) {
									   try {
										   JSONObject json = new JSONObject(response);
										   String respCode = json.optString("resultCode");
										   if (respCode.equals("0")||respCode.equals("-2")||
												   respCode.equals("-3")){
											   AppHelper.appContext.getSharedPreferences("PrefAll", 0).edit().putBoolean(UPDATE_PID,true).apply();
										   }
									   } catch (Exception e) {
										   e.printStackTrace();
									   }
								   }
							   },
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError volleyError) {
								}
							}, url, "");
				}
			}));
		}catch (Exception e){
			e.printStackTrace();;
		}
	}

	public static String getGcm_pid() {
		return AppHelper.isFeatureDisabled()?gcm_pid_MQ:gcm_pid_TALROTIA;
	}

	/**
	 * Checks up to 100 running tasks and returns true at the first task whose top or base activity
	 * belongs to packageName. Recent Android versions report only the caller's own tasks through
	 * getRunningTasks.
	 */
	public static boolean isRunningApp(ActivityManager am, String packageName) {
		ActivityManager.RunningTaskInfo info;
		List<ActivityManager.RunningTaskInfo> AppList = am.getRunningTasks(100);
		Iterator<ActivityManager.RunningTaskInfo> iterator = AppList.iterator();
		boolean bAppRunningState = false;//初始化，未运行
		while (iterator.hasNext()) {
			info = iterator.next();
			if (info.topActivity.getPackageName().equals(packageName) || info.baseActivity.getPackageName().equals(packageName)) {
				String topActivity = info.topActivity.getPackageName();
				String baseActivity = info.baseActivity.getPackageName();
				Logger.info("GCMNotificationReceiver",topActivity+" info.baseActivity.getPackageName()="+baseActivity+"  "+true);
				bAppRunningState =true;
				break;
			}
		}
		return bAppRunningState;
	}

	/**
	 * The foreground check is whatever the data listener reports; with no listener the app counts
	 * as not in front.
	 */
	public static boolean isTopActivity() {
		if (AppHelper.getDataListener() != null) {
			return AppHelper.getDataListener().isActive();
		}
		return false;
	}

	/**
	 * Loads the FCM token into regId; a missing or empty value leaves regId unchanged.
	 */
	public static void readOldRegisterId() {
		SharedPreferences prefs = AppHelper.appContext.getSharedPreferences("PrefAll", 0);
		if (prefs != null) {
			String newRegId = prefs.getString(PREF_REGISTID_FCM, "");
			if (!TextUtils.isEmpty(newRegId)) {
				regId  = newRegId;
			}
		}
	}

	private static void writeRegisterId(String rId) {
		AppHelper.appContext.getSharedPreferences("PrefAll", 0).edit().putString(GcmPrefs.REG_ID_KEY, rId).apply();
	}

	/**
	 * Deletes the token stored under the older key; unRigistAll calls it once the server confirms
	 * deletion.
	 */
	public static void removeOldRegisterId() {
		AppHelper.appContext.getSharedPreferences("PrefAll", 0).edit().remove(GcmPrefs.REG_ID_KEY).apply();
	}

	/**
	 * After this, initFcm finds the FCM key and loads the token through readOldRegisterId on the
	 * next start.
	 */
	public static void writeRegisterIdFCM(String rId) {
		AppHelper.appContext.getSharedPreferences("PrefAll", 0).edit().putString(PREF_REGISTID_FCM, rId).apply();
	}


	private static final String CREATE_CHANNEL_ID = ".CreateNotification";
	/**
	 * Name of the channel created in generateNotification; Android shows channel names in the
	 * app's notification settings.
	 */
	private static final String CREATE_CHANNEL_NAME = "CreateChannel";

}
