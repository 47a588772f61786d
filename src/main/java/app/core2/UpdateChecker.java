/*
 * Runs a version check against a server and reacts to the answer with update dialogs or a device
 * security check. checkVersion fills the static device id and version name, then posts them with a
 * channel tag. Its response listener parses the reply into a map and records the outcome in
 * resultCode, resultMessage and updateUrl. It saves that outcome to shared preferences and passes
 * it to handleVersionResult, waiting first while checking is set. All state is static and shared
 * by the callbacks, so checkVersion must run before the getters or dialogs read it.
 */
package app.core2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.formatter.CheckVersionFomatter;
import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.log.AppFacade;
import app.log.Logger;
import app.login.AppConfig;
import app.trade2.ReturnCodeMessages;

public class UpdateChecker {
	/**
	 * Null until checkVersion opens it; saveVersionInfo skips the write while it is null.
	 */
	private static SharedPreferences prefs;
	private static String versionName;
	private static String deviceId;
	private static String updateUrl;
	/**
	 * Starts as "0", the value handleVersionResult treats as needing no update dialog; each
	 * response overwrites it.
	 */
	private static String resultCode = "0";
	private static String resultMessage = "";
	/**
	 * True before any check; checkVersion clears it, and the response or error callback sets it
	 * again, which is what isCheckDone reports.
	 */
	private static boolean checkDone = true;

	/**
	 * Set from outside this class; while it is true the response listener holds back the result
	 * dialog and polls every 500 ms.
	 */
	public static boolean checking;

	public static void checkVersion() {
		try {

			// Devices whose phone type is none get the fixed id "TAB"; others use the ANDROID_ID
			// value. Any exception, or a null id, also falls back to "TAB".
			deviceId = (((TelephonyManager) AppFacade.getAppContext().getSystemService(
					Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) ? "TAB"
					: (String) Settings.System.getString(AppFacade.getAppContext().getContentResolver(),
							Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			deviceId = "TAB";
		}
		if (deviceId == null)
			deviceId = "TAB";
		try {
			// If the package lookup fails, a fixed version string is sent instead.
			versionName = AppFacade.getAppContext().getPackageManager()
					.getPackageInfo(AppFacade.getAppContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "3.0.3";
		}

		// Mode 0 opens the preferences file as private to the app.
		prefs = AppFacade.getAppContext().getSharedPreferences("VersionTokenTradeDay", 0);
		// Cleared before sending, so isCheckDone returns false until one of the callbacks below
		// runs.
		checkDone = false;

		// The request goes to a locale-specific base URL plus the check path; the form body
		// carries ver and channel.
		String UtilConstants = AppFacade.getFormattedString(R.string.trade_url, AppConfig.localeName);
		String url = "";
		url = UtilConstants + AppFacade.getFormattedString(R.string.checkVersion);
		final CheckVersionFomatter formater = new CheckVersionFomatter();
		RequestCommand.send4StringCommon(new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				// The parsed map is read for the keys errorCode, returnCode, url and returnMsg.
				HashMap<String, String> maps = formater.formatVersion(result);
				Logger.log("Morgan", "result="+result);
				// In this branch, RTN00005, RTN00008 and RTN00009 record the code but leave
				// checkDone false; RTN00006, RTN00000 and the fallback branch set it true.
				if (maps.get("errorCode") != null) {
					if (maps.get("errorCode").equals("RTN00005")) {
						resultCode = "RTN00005";
					} else if ("".equals(maps.get("errorCode")) && maps.get("returnCode") != null
							&& maps.get("returnCode").equals("RTN00006")) {
						resultCode = "RTN00006";
						checkDone = true;
					} else if ("".equals(maps.get("errorCode")) && maps.get("returnCode") != null
							&& maps.get("returnCode").equals("RTN00000")) {
						resultCode = "RTN00000";
						checkDone = true;
					} else if ("".equals(maps.get("errorCode")) && maps.get("returnCode") != null
							&& maps.get("returnCode").equals("RTN00008")) {
						resultCode = "RTN00008";
					}else if ("".equals(maps.get("errorCode")) && maps.get("returnCode") != null
							&& maps.get("returnCode").equals("RTN00009")) {
						resultCode = "RTN00009";
					} else {
						if ("".equals(maps.get("returnCode")) && maps.get("returnCode") != null) {
							resultCode = maps.get("returnCode");
						}
						checkDone = true;
					}
				}
				// Whenever returnCode is present, this block overrides what the errorCode branch
				// set. Example: errorCode "RTN00005" with returnCode "X" leaves resultCode as "X"
				// and checkDone true.
				if (maps.get("returnCode") != null) {
					final String returnCode = maps.get("returnCode");
					updateUrl = maps.get("url");
					resultMessage = maps.get("returnMsg");
					resultCode = returnCode;
					checkDone = true;
				}
				// An empty code is not persisted, so the previously stored values stay in place.
				if (resultCode != null && !resultCode.equals("")) {
					saveVersionInfo(prefs, resultCode, versionName);
				}

				if (checking) {
					// wait until the flag is cleared before showing the result; the reply comes on the main
					// thread, which clears the flag (MainActivity.onCreate), so it looks again every 500 ms
					final Handler main = new Handler(Looper.getMainLooper());
					// The first look happens after 500 ms, and the same Runnable reschedules
					// itself through this. The activity used is whichever is current when the flag
					// clears, not the one current at reply time.
					main.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (checking) {
								main.postDelayed(this, 500);
							} else {
								handleVersionResult(AppFacade.getCurrentActivity(), resultCode);
							}
						}
					}, 500);

				} else {
					handleVersionResult(AppFacade.getCurrentActivity(), resultCode);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				// A failed request leaves the previous result fields untouched and goes straight
				// to the security check.
				checkDone = true;
				checkDeviceSecurity(AppFacade.getCurrentActivity());
			}
		}, url, "ver=" + versionName + "&channel=" + getChannel());

	}

	/**
	 * The root check runs on the caller's thread and shows the blocking dialog type 1. Otherwise
	 * the login status check runs on a new thread; if it fails, message 789 goes to handler2, but
	 * only when the activity is a MainActivity.
	 */
	public static void checkDeviceSecurity(Activity activity) {

		if (DeviceSecurity.isRooted()) {
			showErrorDialog(activity, 1);
		} else {

			new Thread(){
				@Override
				public void run() {
					if(!DeviceSecurity.checkLoginStatus()){
						if(activity instanceof MainActivity){
							((MainActivity) activity).handler2.sendEmptyMessage(789);
						}
					}
				}
			}.start();
		}
	}

	private static void saveVersionInfo(SharedPreferences sharedPref, String returnCode, String versionName) {
		if (sharedPref != null) {
			SharedPreferences.Editor e = sharedPref.edit();
			// Stores the day as a yyyyMMdd string from the device clock; the versionCode key holds
			// the server result code, not a numeric version.
			e.putString("updateTime", new SimpleDateFormat("yyyyMMdd").format(new Date()));
			e.putString("versionCode", returnCode);
			e.putString("versionName", versionName);
			e.apply();
		}
	}

	private static void openMarket(Activity activity) {
		final String appPackageName = activity.getPackageName(); // getPackageName()
																	// from
																	// Context
																	// or
																	// Activity
																	// object
		final List<ResolveInfo> listItems;
		// Builds a market URI for this app's own package, then lists every activity that can
		// handle it.
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
		listItems = activity.getPackageManager().queryIntentActivities(marketIntent, 0);
		if (!listItems.isEmpty()) {
			List<Intent> targetShareIntents = new ArrayList<Intent>();
			for (ResolveInfo info : listItems) {
				Intent targetIntent = new Intent(marketIntent);
				ActivityInfo activityInfo = info.activityInfo;
				String packName = activityInfo.packageName;
				// Only handlers from a fixed set of six store package names are kept; each kept
				// entry is a copy of the market intent pinned to that package.
				if (packName.equals("com.android.vending") || packName.equals("com.qihoo.appstore")
						|| packName.equals("com.baidu.appsearch") || packName.equals("com.huawei.appmarket")
						|| packName.equals("com.tencent.android.qqdownloader")
						|| packName.equals("com.xiaomi.shop")) {
					targetIntent.setPackage(activityInfo.packageName);
					targetShareIntents.add(targetIntent);
				}
			}
			// The first kept intent becomes the chooser's main target and the rest are added as
			// initial intents. If none matched, remove(0) throws IndexOutOfBoundsException, which
			// reaches the callers' catch blocks.
			Intent chooser = Intent.createChooser(targetShareIntents.remove(0),
					activity.getResources().getString(R.string.com_talrotia_filter_market));
			if (chooser == null)
				return;
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));
			activity.startActivity(chooser);
		}
	}

	/**
	 * Scans installed packages for the same six store names and returns true on the first match.
	 */
	private static boolean hasAppStore(Activity activity) {
		List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);

			if (packageInfo.packageName.equals("com.android.vending")
					|| packageInfo.packageName.equals("com.qihoo.appstore")
					|| packageInfo.packageName.equals("com.baidu.appsearch")
					|| packageInfo.packageName.equals("com.huawei.appmarket")
					|| packageInfo.packageName.equals("com.tencent.android.qqdownloader")
					|| packageInfo.packageName.equals("com.xiaomi.shop")) {
				return true;
			}
		}
		return false;
	}

	public static void showErrorDialog(final Activity activity, int errorType) {
		// errorType 1 shows the rooted-device warning; any other value shows the pinning-failure
		// message. The dialog is not cancelable, so only the close button dismisses it.
		new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
				.setTitle(R.string.login_error_title)
				.setMessage(errorType == 1 ? R.string.Login_jailbroken_warning_msg : R.string.cert_pinning_failed)
				.setCancelable(false)
				.setNegativeButton(R.string.close_app_msg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Finishes the activity that is current when the button is pressed,
							// which may differ from the one that showed the dialog.
							MyApplication.restartPending = true;
							AppFacade.getCurrentActivity().finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.create()
				.show();
	}

	private static void handleVersionResult(Activity activity, final String returnCode) {
		// Dialogs appear only when isLoggedIn and isNetworkAvailable both return false; otherwise
		// the result is dropped. Example: "RTN00008" matches none of "0", "6" or "7", so it opens
		// showUpdateDialog with the resolved message.
		if (!MainHelper.isLoggedIn() && !MainHelper.isNetworkAvailable()) {
			if ("0".equals(returnCode)) {
				checkDeviceSecurity(activity);
			} else if ("6".equals(returnCode)) {
				showOptionalUpdateDialog(activity);
			} else if ("7".equals(returnCode)) {
				showForceUpdateDialog(activity);
			} else if (!"0".equals(returnCode)) {
				showUpdateDialog(activity, ReturnCodeMessages.resolveMessage(returnCode, activity.getResources(), resultMessage), returnCode);
			}
		}
	}

	private static void showUpdateDialog(final Activity activity, String message, final String returnCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a ChartActivity is finished; on any other activity the button just
				// dismisses the dialog.
				if (activity instanceof ChartActivity) {
                    activity.finish();
                }
			}
		};

		builder.setTitle(AppFacade.getFormattedString(R.string.com_talrotia_checkversion_title)).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(AppFacade.getFormattedString(R.string.com_talrotia_checkversion_close), listener);

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private static void showForceUpdateDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty updateUrl means going through an app store; any other value is opened
				// with a view intent, and the activity stays open.
				if (updateUrl.equals("")) {

					if (hasAppStore(activity)) {
						try {
							openMarket(activity);
							activity.finish();
						} catch (Exception e) {
							// If launching the store throws, a toast is shown and the activity is
							// finished anyway.
							AppFacade.showToast(
									AppFacade.getFormattedString(R.string.com_talrotia_updateversion_F1), false);
							activity.finish();
						}
					} else {
						// With no known store installed, only a toast is shown; the non-cancelable
						// dialog has already closed and the activity stays open.
						AppFacade.showToast(AppFacade.getFormattedString(R.string.com_talrotia_updateversion_F),
								false);
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
					activity.startActivity(intent);
				}
			}
		};

		builder.setTitle(AppFacade.getFormattedString(R.string.com_talrotia_checkversion_title))
				.setMessage(AppFacade.getFormattedString(R.string.com_talrotia_checkversion_N)).setCancelable(false)
				.setPositiveButton(AppFacade.getFormattedString(R.string.com_talrotia_update), listener)
				.setNegativeButton(AppFacade.getFormattedString(R.string.com_talrotia_quit),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Finishes the activity, then kills the process and exits the VM,
								// so nothing after these calls runs.
								activity.finish();
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(0);
							}

						});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private static void showOptionalUpdateDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same flow as the forced dialog, except that a failure to open the store leaves
				// the activity open.
				if (updateUrl.equals("")) {
					if (hasAppStore(activity)) {
						try {
							openMarket(activity);
							activity.finish();
						} catch (Exception e) {
							AppFacade.showToast(
									AppFacade.getFormattedString(R.string.com_talrotia_updateversion_F1), false);
						}
					} else {
						AppFacade.showToast(AppFacade.getFormattedString(R.string.com_talrotia_updateversion_F),
								false);
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
					activity.startActivity(intent);
				}
			}
		};
		builder.setTitle(AppFacade.getFormattedString(R.string.com_talrotia_checkversion_title))
				.setMessage(AppFacade.getFormattedString(R.string.com_talrotia_checkversion_D)).setCancelable(false)
				.setPositiveButton(AppFacade.getFormattedString(R.string.com_talrotia_confirm), listener)
				.setNegativeButton(AppFacade.getFormattedString(R.string.com_talrotia_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Declining the optional update goes on to the security check,
								// just as a "0" result does.
								checkDeviceSecurity(activity);
							}

						});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public static String getConfigValue() {
		// Resolves the latest code and server message into display text with the app-wide
		// resources, reflecting whatever the last response stored.
		return ReturnCodeMessages.resolveMessage(resultCode, AppFacade.getAppResources(), resultMessage);
	}

	public static String getChannel() {

		// Fixed channel tag sent as the channel parameter of the version request.
		String s = "MA";

		return s;
	}

	public static String getDeviceId() {
		// Null until checkVersion has run.
		return deviceId;
	}

	public static String getVersionName() {
		// Null until checkVersion has run; afterwards either the installed version name or the
		// fixed fallback.
		return versionName;

	}

	public static boolean isCheckDone() {
		return checkDone;
	}
}
