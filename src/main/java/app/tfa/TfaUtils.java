/*
 * Helpers for the two-factor flow around the "PrefsTFA" shared preferences: reading and writing
 * entries, deriving AES keys, hashing and encoding device ids, time conversions, and small dialog
 * and keyboard helpers. The stored userID is decrypted with a device-id|locale key. That user
 * name, the device info and a number derived from lastLoginTime (computeTimeHash) then form the
 * key for AfterEncryptMobileSecurityKey, so changing lastLoginTime means that entry must be
 * re-encrypted, as storeLoginData does. Fingerprint availability and other flags live in public
 * static fields.
 */
package app.tfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.mib.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.core2.UpdateChecker;
import app.log.AppFacade;
import app.log.Logger;
import app.login.AppConfig;
import app.trade2.TradeUtil;

public class TfaUtils {
	public static boolean loginEnabled = true; // default as true
	public static boolean tfaEnabled = true; // default as true
	public static boolean pendingFlag = false; // default as false
	// True when the device can authenticate a fingerprint (has a sensor, one or more enrolled prints, and a secure lock screen).
	public static boolean fingerprintAvailable = false;
	/**
	 * Loaded from the "isOpenFingerprintKey" preference by initFingerprintState.
	 */
	public static boolean fingerprintEnabled = false;

	// Sentinel returned from getEncryptedUserId when AesCipher.decrypt throws.
	public static String decryptFailedValue = "DECRYPT_FAILED";

	/**
	 * Returns the milliseconds between lastSyncCurrentTime, a yyyyMMddHHmmss number, and that
	 * number plus lastSyncExpiryTime added numerically, or -1 if parsing throws. The formatter is
	 * lenient by default, so a seconds field past 59 rolls over: a value ending 120000 plus 90
	 * ends 120090, read as 12:01:30, which is 90000 ms after 12:00:00.
	 */
	public static long getTimeDifference(long lastSyncCurrentTime, String lastSyncExpiryTime) {
		long timeDiff = -1;

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TRADITIONAL_CHINESE);
			Date date = dateFormat.parse(String.valueOf(lastSyncCurrentTime + Long.parseLong(lastSyncExpiryTime)));
			Date date2 = dateFormat.parse(String.valueOf(lastSyncCurrentTime));

			timeDiff = date.getTime() - date2.getTime();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return timeDiff;
	}
	
	/**
	 * Initialize Fingerprint binary status from device and Fingerprint Enable Status from sharedPreferences
	 */
	public static void initFingerprintState(Context context)
	{
		// getSystemService can return null where the fingerprint service is absent; that lands in
		// the NullPointerException branch and marks fingerprint unavailable.
		FingerprintManager fpManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
		SharedPreferences sharedPreferences = context.getSharedPreferences("PrefsTFA", Context.MODE_PRIVATE);

		try {
			if(fpManager.isHardwareDetected() && fpManager.hasEnrolledFingerprints() && ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure()) {
				fingerprintAvailable = true;
			} else {
				fingerprintAvailable = false;
			}
		} catch(SecurityException e) {
			Logger.log("TFA", "Fingerprint init exception : " + e);
			fingerprintAvailable = false;
		} catch(NullPointerException e) {
			Logger.log("TFA", "FingerprintManager init exception : " + e);
			fingerprintAvailable = false;
		}

		// Read whatever the hardware check found, so fingerprintEnabled can be true while
		// fingerprintAvailable is false.
		fingerprintEnabled = sharedPreferences.getBoolean("isOpenFingerprintKey", false);
	}
	
	/**
	 * True only when both the encrypted user id and the encrypted security key are stored and
	 * non-empty.
	 */
	public static boolean hasStoredCredentials(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("PrefsTFA", Context.MODE_PRIVATE);
	    String afterEncPhrase = sharedPreferences.getString("AfterEncryptMobileSecurityKey", "");
	    String storedUserId = sharedPreferences.getString("userID", "");
	     
	    if(afterEncPhrase.equals("") || storedUserId.equals("")) {
		    return false;
		}
		else
			return true;
	}
	
	public static void clearTfaData(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("PrefsTFA", Context.MODE_PRIVATE);
		// Each key is removed in its own applied edit; the keys removed here include both that
		// hasStoredCredentials checks.
		sharedPreferences.edit().remove("userID").apply();//String
		sharedPreferences.edit().remove("userName").apply(); //String
		sharedPreferences.edit().remove("lastLoginTime").apply(); //String
		sharedPreferences.edit().remove("AfterEncryptMobileSecurityKey").apply();//String
		sharedPreferences.edit().remove("isOpenFingerprintKey").apply();//boolean
		
		Logger.log("TFA", "Clean TFA SP Data");
	}

	/**
	 * Decrypts the stored userID using the device-id + locale composite key.
	 *
	 * Returns the decryptFailedValue sentinel if decryption fails.
	 */
	public static String getEncryptedUserId(Context context) {
		try {
			String encryptedId = getPref(context, "userID");
			String key = UpdateChecker.getDeviceId() + "|" + AppConfig.localeName;
			return AesCipher.decrypt(key, encryptedId);
		} catch (GeneralSecurityException e) {
			return decryptFailedValue;
		}
	}

	/**
	 * Builds the registration message for a given auth type and status code from the string
	 * resource "tfa_reg_sms_<code>" or "tfa_reg_email_<code>"; returns an empty string when
	 * no such resource exists. The SMS type uses smsFormatArg as format argument, other types formatArg.
	 */
	public static String getRegMessage(Context context, String authType, String code, @Nullable String formatArg, @Nullable String smsFormatArg) {
		// Example: authType "S", code "0" and smsFormatArg "x" look up "tfa_reg_sms_0" and format
		// it with "x"; any other type, e.g. "E", uses the email segment with formatArg.
		String segment = authType.equals(TfaConstants.smsType) ? "sms_" : "email_";

		if (authType.equals(TfaConstants.smsType)) {
			formatArg = smsFormatArg;
		}

		int message = TradeUtil.getResourceId(context, "string", "tfa_reg_" + segment + code);
		// A non-positive id counts as no such resource, so an unknown code yields "".
		if (message > 0) {
			return formatArg != null ? context.getString(message, formatArg) : context.getString(message);
		}
		return "";
	}

	/** Builds the plain key fed into AesCipher for storing or reading the MobileSecurityKey. */
	public static String buildStoredKeyInput(Context context, String userName) {
		// computeTimeHash turns the last-login text into a number, so the key changes whenever
		// lastLoginTime changes. With userName "u", device id "d", locale "l" and a hash of 123,
		// the result is "u|d|l|123.0", because the double renders with ".0".
		String hash = TfaUtils.getPref(context, "lastLoginTime");
		String deviceInfo = UpdateChecker.getDeviceId() + "|" + AppConfig.localeName;
		return userName + "|" + deviceInfo + "|" + computeTimeHash(hash);
	}

	/**
	 * Current local time as a yyyyMMddHHmmss number, the layout getTimeDifference parses.
	 */
	public static long getCurrentTimestamp() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TRADITIONAL_CHINESE);
		return Long.parseLong(dateFormat.format(date));
	}

	public static String getPref(Context context, String key) {
		// Returns null for absent keys, unlike hasStoredCredentials, which defaults to "".
		return context.getSharedPreferences("PrefsTFA", Context.MODE_PRIVATE).getString(key, null);
	}

	public static String encodeBase64(byte[] input) {
		return Base64.encodeToString(input, Base64.NO_WRAP);
	}

	public static byte[] sha256(String s) {
		MessageDigest digest = null;
		
		// Encodes with the platform default charset.
		byte[] bytesOfPassword = s.getBytes();
		
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		digest.update(bytesOfPassword, 0, bytesOfPassword.length);
		
		byte[] hash256 = digest.digest();
		
		return hash256;
	}

	/**
	 * URL-encoded registration id from MainHelper. It falls back to the raw id if UTF-8 encoding
	 * throws, and to ANDROID_ID when the id is empty; the finally block runs after either path.
	 */
	public static String getDeviceId() {
		String regId = "";
		try {
			regId = URLEncoder.encode(MainHelper.getRegId(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			regId = MainHelper.getRegId();
		} finally {
			if(regId.equals(""))
			  regId = Settings.System.getString(AppFacade.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		return regId;
	}

	public static String encodeUrlHash(String s)
	{
		byte[] hash = TfaUtils.sha256(s);
		
		try {
			// Base64 output may contain '+', '/' and '=', which URL encoding escapes so the value
			// survives inside a form body.
			return URLEncoder.encode(encodeBase64(hash), "UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public static String hashToBase64(String s)
	{
		byte[] hash = TfaUtils.sha256(s);
		return encodeBase64(hash);
	}
	
	/**
	 * With no view, the activity's decor view token is used; nothing happens when the input method
	 * manager is not active.
	 */
	public static void hideKeyboard(Context context, @Nullable View view, @Nullable Activity activity) {
		
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			
			if(imm.isActive()) {
				if(view == null && activity != null)
					imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
				else if(view != null)
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}	
		} catch(Exception e) {
			Logger.log("TFA", "HideSoftKeyboard cast exception");
		}
	}

	/** Extracts a time-based component of the last-login timestamp used to derive the encryption key. */
	private static double computeTimeHash(String lastLogin) {
		long time = 0;
		long divisor = 0;
		DateFormat dateFormat1 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		DateFormat dateFormat2 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss zz", Locale.ENGLISH);
		String timeStamp;
		
		try {
			if(lastLogin.length() > 19) {
				Date date = dateFormat2.parse(lastLogin);
				Timestamp timestamp = new Timestamp(date.getTime());
				time = timestamp.getTime();
		
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
				cal.setTimeInMillis(time);
		
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int min = cal.get(Calendar.MINUTE);
		
				// Minutes are not zero-padded, so 9:05 gives "95".
				timeStamp = "" + hour + min;
			} else {
				Date date = dateFormat1.parse(lastLogin);
				Timestamp timestamp = new Timestamp(date.getTime());
				time = timestamp.getTime();

				timeStamp = "" + date.getHours() + date.getMinutes();
			}

			divisor = Long.parseLong(timeStamp) + 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time % divisor;
	}
	
	/**
	 * colorInt is a colour resource id, and the drawable must be a GradientDrawable or the cast
	 * throws ClassCastException.
	 */
	public static void setDrawableColor(Context context, Drawable drawable, int colorInt)
	{
		GradientDrawable gradientDrawable = (GradientDrawable)drawable;
		gradientDrawable.setColor(context.getResources().getColor(colorInt, null));
	}
	
	public static void showAlert(Context context, final String title, final String content, @Nullable DialogInterface.OnClickListener onClickListener)
	{	
	  // A non-cancelable single-button alert; a null listener makes the button just close the
	  // dialog.
	  AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
	  builder.setTitle(title);
	  builder.setCancelable(false).setPositiveButton(R.string.confirm, onClickListener);
	  AlertDialog alert = builder.create();
	  alert.setMessage(content);
	  alert.show();
	}

	/**
	 * Shows a single-button alert informing the user that stored credentials could not be decrypted.
	 * The confirm button is handled by the supplied listener.
	 */
	public static void showDecryptFailedDialog(TradeMsgDialog.ConfirmListener listener) {
		TradeMsgDialog errorDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
		errorDialog.setBothBtnText(AppFacade.getFormattedString(R.string.tfa_unreg_touchid_disable_alert_confirm), null);
		errorDialog.setConfirmListener(listener);
		errorDialog.showMsg(AppFacade.getFormattedString(R.string.tfa_login_decrypt_data_failed));
	}

	/**
	 * Acts only when a view is given and the input method manager is active.
	 */
	public static void showKeyboard(Context context, @Nullable View view, @Nullable Activity activity) {

		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

			if(imm.isActive()) {
				if(view != null)
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		} catch(Exception e) {
			Logger.log("TFA", "ShowSoftKeyboard cast exception");
		}
	}

	/**
	 * Re-keys the stored security key to a new lastLoginTime. It decrypts the user name and
	 * passphrase under the current key, writes the new time, then encrypts under a key rebuilt
	 * from it. The order matters because buildStoredKeyInput reads lastLoginTime, and apply()
	 * updates the in-memory preferences at once, so the second buildStoredKeyInput call sees the
	 * new time.
	 */
	public static void storeLoginData(Context context) {
		try {
			String keyInput = UpdateChecker.getDeviceId() + "|" + AppConfig.localeName;
			String userName = AesCipher.decrypt(keyInput, TfaUtils.getPref(context, "userID"));
			String storedKeyPlain = buildStoredKeyInput(context, userName);
			String tfaPassPhrase = AesCipher.decrypt(storedKeyPlain, TfaUtils.getPref(context, "AfterEncryptMobileSecurityKey"));

			Date date = new Date();
			// This zoned format is longer than 19 characters, which sends computeTimeHash down its
			// Asia/Shanghai branch.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zz", Locale.ENGLISH);
			TfaUtils.putStringPref(context, "lastLoginTime", dateFormat.format(date));
			putStringPref(context, "AfterEncryptMobileSecurityKey",
					AesCipher.encrypt(buildStoredKeyInput(context, userName), tfaPassPhrase));

		} catch (GeneralSecurityException e1) {
			// A failure before the new time is written leaves every entry unchanged.
			e1.printStackTrace();
		} catch (NullPointerException e2) {
			Logger.log("TFA", "Store Data Error");
		}
	}

	public static void putBooleanPref(Context context, String key, boolean value) {
		context.getSharedPreferences("PrefsTFA", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}

	public static void putStringPref(Context context, String key, String value) {
		context.getSharedPreferences("PrefsTFA", Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/**
	 * Changes the input of buildStoredKeyInput without re-encrypting; a value stored under the old
	 * key stays readable only if it is re-encrypted as storeLoginData does.
	 */
	public static void updateLastLoginTime(Context context) {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zz", Locale.ENGLISH);
		putStringPref(context, "lastLoginTime", dateFormat.format(date));
	}
}
