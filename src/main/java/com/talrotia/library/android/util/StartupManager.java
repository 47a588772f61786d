package com.talrotia.library.android.util;

import com.android.volley.VolleyError;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.config.AnalyticsInitializer;
import app.callback.FragmentNavigator;
import app.callback.PositionListener;
import app.chart.MarketUtil;
import app.chart.indicator3.ChartDataUtil;
import app.core3.UsCoreHelper;
import app.log.Logger;
import market.MarketType;
import app.marketdata.CoreManager;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsCodeNameReceiver;
import app.marketdata.UsFieldKeys;
import app.news.NewsContentManager;
import app.polling.DataPoller;
import com.ettrade.ssplus.android.mib.R;
import app.store.DataStoreHolder;
import app.symbol.groups.PreloadManager;
import app.symbol.groups.SymbolGroups;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.watchlist.WatchlistManager;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Manages the application startup flow including data store initialization,
 * timer management, and periodic refresh.
 */
public class StartupManager {
	
	/**
	 * Written from the token request callbacks and polled by awaitRefreshReady on another thread;
	 * -1 means no answer yet.
	 */
	private static int tokenStatus;   // -1: pending, 0: failed, 1: success
	/**
	 * Set by the index list refresh listener; awaitRefreshReady waits until this leaves -1.
	 */
	private static int refreshStatus; // -1: pending, 0: failed, 1: loaded
	private static PositionListener callback;

    private static PreloadManager dataStore;
    private static DataPoller dataPoller;

	/** The refresh timer instance */
	private static Timer             refreshTimer;
	/** The refresh interval in milliseconds (default: 1 hour) */
	public static  long              refreshInterval = 3600000;
	/** The SharedPreferences instance for data storage */
	private static SharedPreferences dataPrefs;
	/** The name of the data preferences file */
	private static String            dataPrefsName   = "108Data";
	/** The SharedPreferences instance for temporary storage */
	private static SharedPreferences tempPrefs;
	/** The name of the temporary preferences file */
	private static String            tempPrefsName   = "108DataTemp";
	/** Flags tracking which init steps have completed */
	static          int              initFlags       = 0b00;

	/**
	 * Calculates and sets device dimensions and font scaling parameters.
	 *
	 * @param activity The activity to calculate device parameters for
	 */
	public static void calculateDeviceParams(Activity activity) {
		SharedPreferences sharedPreferences =
				activity.getSharedPreferences("devicePref", Context.MODE_PRIVATE);
		boolean hadCalculateDeviceParams =
				sharedPreferences.getBoolean("hadCalculateDeviceParams", false);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int  screenDpi   = 0;
		int  screenWidth = 0;
		int  heightPixel = dm.heightPixels;
		int  widthPixel  = dm.widthPixels;
		// The longer side is stored as screenDpi and the shorter as screenWidth, so both values
		// stay the same whatever the orientation.
		screenDpi = Math.max(heightPixel, widthPixel);
		screenWidth = Math.min(heightPixel, widthPixel);
		// True whenever either dimension differs from the values held in AppHelper, including the
		// first call, when they start unset.
		boolean deviceRotated =
				(AppHelper.screenDpi != screenDpi) || (AppHelper.screenWidth != screenWidth);
		if (deviceRotated) {
			AppHelper.screenWidth = screenWidth;
			AppHelper.screenDpi = screenDpi;
		}
		// Cached density and font scale are reused only if they were saved before and the
		// dimensions are unchanged; otherwise both are recomputed and saved.
		if (hadCalculateDeviceParams && !deviceRotated) {
			AppHelper.density =
					sharedPreferences.getFloat("density", 1.0F);
			AppHelper.fontScale =
					sharedPreferences.getFloat("resize", 1.0F);
		} else {
			AppHelper.density = dm.density;
			AppHelper.fontScale = computeResize(activity, screenWidth);
			// The flag is set only after the values commit, so a failed write leads to recomputing
			// on the next launch.
			if (sharedPreferences.edit()
					.putFloat("density", AppHelper.density)
					.putFloat("resize", AppHelper.getFontScale())
					.commit()) {
				sharedPreferences.edit().putBoolean("hadCalculateDeviceParams", true).apply();
			}
		}
		Logger.info("InitUtil",
				"CommonUtils.screenWidth=" + AppHelper.screenWidth + ",CommonUtils.screenHeight=" +
						AppHelper.screenDpi + ",CommonUtils.density=" + AppHelper.density +
						",CommonUtils.resize=" + AppHelper.getFontScale());
	}

	/**
	 * Requests a BMP token from the token server.
	 */
	static void requestToken() {
		// Reset to pending before sending, so a wait loop cannot see the result of an earlier
		// request.
		tokenStatus      = -1;
		String requestUrl = AppHelper.getString2(R.string.token_url) + "?uid=YOUR_USER_ID&pwd=YOUR_PASSWORD";
		RequestCommand.send4StringData(new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String     valid   = (String) jsonObj.get("valid");
					if ("Y".equals(valid)) {
						AppHelper.normalToken = (String) jsonObj.get("token");
						UsCoreHelper.refreshPeriodIfNeeded();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs for any parsed or unparsed response, even a "valid" other than "Y", so
				// the token is reported as done without a token being stored.
				notifyPosition(initFlags |= 0b100);
				tokenStatus = 1;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				tokenStatus = 0;
			}
		}, requestUrl, null);
	}

	/** Requests the token and waits for the index lists before starting the update. */
	public static void initialLoad() {
		requestToken();
		awaitRefreshReady();
	}

	private static void applyLists(boolean useNew, boolean needUs, PreloadManager store) {
		if (store == null) return;
		// Index 0 holds the non-US codes and index 1 the US codes.
		List<String>[] lists = store.getMissingCodes();
		applyIndexLists(useNew, lists[0]);
		applyUsLists(needUs, lists[1]);
		// Without a current index trading day the quote list for code "5" is requested again.
		if (!useNew) {
			RequestCommand.requestRefreshPairWithErrorCallback(null, AppHelper.getString2(R.string.quote_list_url),
					"5", "");
		}
	}

	public static void loadAndApply(PreloadManager store) {
		boolean[] result = fetchLists();
		applyLists(result[0], result[1], store);
	}

	/**
	 * fetchStatus[0] becomes 0 only for a non-empty result; an empty or null result leaves it at
	 * -1 until fetchLists times out.
	 */
	private static void onIndexListResponse(int[] fetchStatus, List result) {
		if (result != null && result.size() > 0) {
			DataLoadScreen.clearDates();
			Vector tmpCodes = new Vector();
			// The first two entries of the result are skipped and the fixed "1,1,1" entry goes
			// first in their place.
			tmpCodes.add("1,1,1");
			for (int i = 0; i < result.size(); i++)
				if (i > 1) tmpCodes.add((String) result.get(i));
			ensureManagers();
			getPollManager().subscribe(tmpCodes);
			fetchStatus[0] = 0;
		}
	}

	private static void onIndexListError(int[] fetchStatus, VolleyError e) {
		fetchStatus[0] = 1;
	}

	/**
	 * Same handling as onIndexListResponse, but it clears the formatted dates and sets slot 1.
	 */
	private static void onSecondListResponse(int[] fetchStatus, List result) {
		if (result != null && result.size() > 0) {
			DataLoadScreen.clearFormattedDates();
			Vector tmpCodes = new Vector();
			tmpCodes.add("1,1,1");
			for (int i = 0; i < result.size(); i++)
				if (i > 1) tmpCodes.add((String) result.get(i));
			ensureManagers();
			getPollManager().subscribe(tmpCodes);
			fetchStatus[1] = 0;
		}
	}

	private static void onSecondListError(int[] fetchStatus, VolleyError e) {
		fetchStatus[1] = 1;
	}

	/**
	 * Retrieves a value from the application's data SharedPreferences.
	 * Initializes the dataPrefs instance if not already initialized.
	 * @param key The preference key to retrieve
	 * @return The string value for the given key, or null if not found or dataPrefs is null
	 */
	public static String getPref(String key) {
		if (dataPrefs == null) {
			dataPrefs = AppHelper.appContext.getSharedPreferences(dataPrefsName,
					Context.MODE_PRIVATE);
		}
		// Returns null when the preferences could not be opened, so callers must handle a missing
		// store as well as a missing key.
		if (dataPrefs == null) return null;
		return dataPrefs.getString(key, null);
	}

	/**
	 * Retrieves a value from the application's temporary SharedPreferences.
	 * Initializes the tempPrefs instance if not already initialized.
	 * @param key The preference key to retrieve
	 * @return The string value for the given key, or null if not found or tempPrefs is null
	 */
	public static String getTempPref(String key) {
		if (tempPrefs == null) {
			tempPrefs = AppHelper.appContext.getSharedPreferences(tempPrefsName,
					Context.MODE_PRIVATE);
		}
		if (tempPrefs == null) return null;
		return tempPrefs.getString(key, null);
	}

	/** Filters cached keys; dispatches cached data to the store and returns requestable keys. */
	private static List<String> filterUpdatedKeys(List<String> keys, PreloadManager store) {
		// Returns null rather than an empty list for null or empty input.
		if (keys == null || keys.size() == 0) return null;
		int          listSize = keys.size();
		List<String> tmpList  = new ArrayList<String>();
		String       code;
		for (int i = 0; i < listSize; i++) {
			code = keys.get(i);
			String timeStamp = StartupManager.getPref(timeStampKey(code));
			// A cached entry counts only if its saved group matches the current group; a missing
			// group stamp forces a new request.
			boolean isGroupChanged =
					timeStamp == null || !timeStamp.equals(SymbolGroups.resolveCategory(code));
			String rawData = StartupManager.getPref(code);
			if (!isGroupChanged && !StringUtil.isBlankOrNull(rawData)) {
				if (store != null) store.dispatchData(code, rawData, false);
				continue;
			}
			// The "_US" suffix is removed so the code matches the form the request expects; cached
			// lookups still use the suffixed key.
			if (code.endsWith("_US")) code = code.replace("_US", "");
			tmpList.add(code);
		}
		return tmpList;
	}

	private static void refreshNonUsData() {
		DataLoadScreen.reset(false);
		List<String> tmpList = dataStore.getCodes(false);
		// Code "5" is taken out of the selected codes as well, so its quote list gets loaded
		// again.
		tmpList.add("5");
		removeLoaded(tmpList);
	}

	private static void refreshUsData() {
		DataLoadScreen.reset(true);
		List<String> tmpList = dataStore.getCodes(true);
		removeLoaded(tmpList);
	}

	/**
	 * Takes listed codes out of AppHelper.selectedCodes so they count as not loaded.
	 */
	private static void removeLoaded(List<String> tmpList) {
		Iterator<String> iter = AppHelper.selectedCodes.iterator();
		while (iter.hasNext()) {
			String code = iter.next();
			if (tmpList.contains(code)) iter.remove();
		}
	}

	private static void requestInPages(List<String> pendingList, int pageSize, boolean isUs) {
		if (pendingList == null || pendingList.size() <= 0) return;
		int listSize  = pendingList.size();
		int pageQuotient   = listSize / pageSize;
		int pageRemaining   = listSize % pageSize;
		// Rounds the page count up, so 23 codes with page size 10 make 3 pages: 0-10, 10-20 and
		// 20-23.
		int pageCount = pageRemaining == 0 ? pageQuotient : pageQuotient + 1;
		for (int pageI = 1; pageI <= pageCount; pageI++) {
			int fromIndex = (pageI - 1) * pageSize;
			int toIndex   = pageI * pageSize;
			if (toIndex >= listSize) toIndex = listSize;
			// subList is a view of pendingList, so pendingList must not change while the requests
			// are built.
			List<String> subList = pendingList.subList(fromIndex, toIndex);
			if (subList != null && subList.size() > 0) {
				if (isUs) {
					CoreManager.getInstance().getCore().requestSnapshot(
							UsFieldKeys.us458CodePrefix + pageI + "_page",
							new UsCodeNameReceiver(),
							MarketType.US_CORE, SnapshotApiRegistry.getApi("commonList"),
							subList, new HashMap<String, Object>(),
							0);
				} else {
					RequestCommand.requestRefreshPairWithErrorCallback(null,
							AppHelper.getString2(R.string.quote_list_url), StockDisplayUtil.joinWithComma(subList),
							"");
				}
			}
		}
	}

	/**
	 * Notifies the registered callback of a position update.
	 * @param position The new position value
	 */
	public static void notifyPosition(int position) {
		if (callback != null) {
			callback.setPosition(position);
		}
	}

	/**
	 * Sets the internal init flags value.
	 * @param flag The init flags value to set
	 */
	public static void setInitFlags(int flag) {
		initFlags = flag;
	}

	/**
	 * Sets the PositionListener callback for position updates.
	 * @param listener The PositionListener to register
	 */
	public static void setCallback(PositionListener listener) {
		callback = listener;
	}

	/**
	 * Cancels and restarts the refresh timer.
	 * @param interval The delay before the first refresh in milliseconds
	 */
	public static void restartTimer(long interval) {
		cancelTimer();
		startTimer(interval);
	}

	/**
	 * Saves data to the application's data SharedPreferences.
	 *
	 * @param dataKey   The key to use for storing the data
	 * @param dataValue The value to store
	 * @return true if the data was successfully saved, false otherwise
	 */
	public static boolean saveData(String dataKey, String dataValue) {
		// Empty keys or values are never stored, so an empty cached value cannot appear.
		if (TextUtils.isEmpty(dataKey) || TextUtils.isEmpty(dataValue)) return false;
		if (dataPrefs == null) {
			dataPrefs = AppHelper.appContext.getSharedPreferences(dataPrefsName,
					Context.MODE_PRIVATE);
		}
		if (dataPrefs == null) return false;
		SharedPreferences.Editor prefsEditor = dataPrefs.edit();
		prefsEditor.putString(dataKey, dataValue);
		// The current group is saved with the data, and filterUpdatedKeys compares against it to
		// decide when the cache is out of date.
		prefsEditor.putString(timeStampKey(dataKey), SymbolGroups.resolveCategory(dataKey));
		return prefsEditor.commit();
	}

	/**
	 * Computes the font scaling factor from the screen width and a sample text size.
	 *
	 * @param context     The context to access resources
	 * @param screenWidth The device screen width
	 * @return The computed font scaling factor
	 */
	public static float computeResize(Activity context, int screenWidth) {
		View view = LayoutInflater.from(context).inflate(R.layout.three_column, null);
		TextView sample = (TextView) view.findViewById(R.id.three_col_last);
		// Scales the sample text size against one ninth of the screen width; e.g. width 1080 and
		// text size 40 give 120/40 = 3.0.
		return screenWidth * 0.11111111F / sample.getTextSize();
	}

	/**
	 * Cancels the active refresh timer and releases its resources.
	 */
	public static synchronized void cancelTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/**
	 * Checks whether the latest trading day matches the stored one, storing it otherwise.
	 *
	 * @return true if the trading day is still current and the stored day is unchanged
	 */
	private static boolean checkTradingDay() {
		int defaultIntDay = StringUtil.parseIntSafe(ChartDataUtil.tradeDay);
		int shIntDay      = StringUtil.parseIntSafe(ChartDataUtil.tradeDaySh);
		int hkIntDay      = StringUtil.parseIntSafe(ChartDataUtil.tradeDaySecondary);

		int intDay = -1;
		// Takes the largest of the three parsed prefixes as the latest trading day.
		if (defaultIntDay > shIntDay)
			intDay = (defaultIntDay > hkIntDay) ? defaultIntDay : hkIntDay;
		else
			intDay = (shIntDay > hkIntDay) ? shIntDay : hkIntDay;

		int     currIntDay = WatchlistManager.getPrefAllPrefs().getInt("lastTradingDay", -1);
		// If nothing was stored before (-1), the day never counts as the same.
		boolean isSameDay  = currIntDay != -1 && currIntDay == intDay;
		if (!isSameDay && intDay != -1) {
			SharedPreferences.Editor editor = WatchlistManager.getPrefAllPrefs().edit();
			editor.putInt("lastTradingDay", intDay);
			editor.apply();
		}
		// All stored data is cleared whenever the day changes or is unknown, even when the new day
		// could not be parsed.
		if (!isSameDay) DataStoreHolder.clearAll();
		return isSameDay;
	}

	/**
	 * Fetches trading-day codes for the index lists and the US market.
	 *
	 * @return array of boolean results: [0] = index trading day unchanged, [1] = US trading day unchanged
	 */
	public static boolean[] fetchLists() {
		// Slot 0 is the index lists and slot 1 the second list; -1 means no answer yet, 0 a
		// response with data, 1 an error.
		int[]    fetchStatus = new int[]{-1, -1};
		String cn_theList = AppHelper.getString2(R.string.quote_list_url);
		String hk_theList = AppHelper.getString2(R.string.us_quote_list_url);
		RequestCommand.requestStringWithQuery(list -> onIndexListResponse(fetchStatus, list),
				e -> onIndexListError(fetchStatus, e), cn_theList, "code=17,65,75");
		RequestCommand.requestStringWithQuery(list -> onSecondListResponse(fetchStatus, list),
				e -> onSecondListError(fetchStatus, e), hk_theList, "code=87");
		long startTime = System.currentTimeMillis();
		// Blocks the calling thread for up to 10 seconds, polling every 300 ms, so it must not be
		// called on the main thread.
		while (System.currentTimeMillis() - startTime <= 10 * 1000) {
			if (fetchStatus[0] != -1 && fetchStatus[1] != -1) break;
			try {
				Thread.sleep(300);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The trading-day checks run even after a timeout, using whatever prefixes have been
		// loaded.
		return new boolean[]{checkTradingDay(), checkUsTradingDay()};
	}

	/**
	 * Waits up to 10 seconds for the trading-day prefixes to load, then checks the trading day.
	 */
	private static boolean waitForTradingDays() {
		long startTime = System.currentTimeMillis();
		// Busy-waits with no sleep for up to 10 seconds until all three prefixes are set.
		while (System.currentTimeMillis() - startTime <= 10 * 1000
				&& (TextUtils.isEmpty(ChartDataUtil.tradeDay)
				|| TextUtils.isEmpty(ChartDataUtil.tradeDaySh)
				|| TextUtils.isEmpty(ChartDataUtil.tradeDaySecondary)));
		return checkTradingDay();
	}

	/**
	 * Checks whether the latest US trading day matches the stored one, storing it otherwise.
	 *
	 * @return true if the trading day is still current and the stored day is unchanged
	 */
	private static boolean checkUsTradingDay() {
		String usPrefix = ChartDataUtil.tradeDayUs;
		int    usIntDay = StringUtil.parseIntSafe(usPrefix);
		int     currIntDay = WatchlistManager.getPrefAllPrefs().getInt("lastTradingDayUS", -1);
		boolean isSameDay  = currIntDay != -1 && currIntDay == usIntDay;
		if (!isSameDay && usIntDay != -1) {
			SharedPreferences.Editor editor = WatchlistManager.getPrefAllPrefs().edit();
			editor.putInt("lastTradingDayUS", usIntDay);
			editor.apply();
		}
		return isSameDay;
	}

	/**
	 * Starts the refresh timer, repeating every {@link #refreshInterval} milliseconds.
	 * @param interval The delay before the first refresh in milliseconds
	 */
	private static synchronized void startTimer(long interval) {
		refreshTimer = new Timer();
		// The fixed-rate task runs on the Timer thread, so the blocking fetchLists is allowed
		// there; handleStep is posted to the main looper.
		refreshTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				boolean[] result = fetchLists();
				new Handler(AppHelper.appContext.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Step 3 is used with the new layout and step 2 otherwise.
						int step = AppHelper.useNewLayout ? 3 : 2;
						handleStep(step, result[0], result[1]);
					}
				});
			}
		}, interval, refreshInterval);
	}

	/**
	 * Generates a timestamp key for a given data key.
	 * @param dataKey The data key to generate a timestamp key for
	 * @return The timestamp key, or null if dataKey is empty
	 */
	public static String timeStampKey(String dataKey) {
		return !TextUtils.isEmpty(dataKey) ? dataKey + "_timeStamp" : null;
	}

	public static PreloadManager getDataStore() {
		ensureManagers();
		return dataStore;
	}

	public static DataPoller getPollManager() {
		return dataPoller;
	}

	public static void ensureManagers() {
		// If either manager is null, both are replaced, and the new poller is started before it
		// receives the store.
		if (dataStore == null || dataPoller == null) {
			dataStore = new PreloadManager();
			dataPoller = new DataPoller();
			dataPoller.start();
			dataPoller.setDataStore(dataStore);
		}
	}

	private static void startup(Activity activity) {
		initCore(activity);
		initialLoad();
	}

	private static void requestIndexLists(RefreshContentFragment.RefreshListener listener,
	                                        RefreshContentFragment.RefreshListener supplement, boolean success) {
		DataLoadScreen.clearAllDates();
		// The prefixes are cleared so that waitForTradingDays waits for fresh values and does not
		// use old ones.
		ChartDataUtil.tradeDay = null;
		ChartDataUtil.tradeDaySh = null;
		ChartDataUtil.tradeDaySecondary = null;
		ChartDataUtil.tradeDayUs = null;
		if (success) {
			RequestCommand.requestRefreshPair(listener,
					AppHelper.getString2(R.string.quote_list_url), "17,65,75", "");
		} else {
			RequestCommand.requestRefreshPairWithErrorCallback(listener,
					AppHelper.getString2(R.string.quote_list_url), "17,65,75", "");
		}
	}

	private static void runUpdate(int step, boolean isSuccess) {
		refreshData(isSuccess);
	}

	/** Routes to the per-step handler. */
	public static void handleStep(int step, boolean useNew, boolean isSuccess) {
		// Step 5 handles session end only; it returns before any data refresh.
		if (step == 5) {
			if (LoginManager.quoteStarted) {
				LoginManager.quoteStarted = false;
				LoginManager.logout();
				FragmentNavigator navigator = AppHelper.fragmentNavigator;
				if (null != navigator) navigator.resetTradeConnection();
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						AppHelper.showToast(R.string.logout_message, false);
					}
				}, 1000);
			} else if (LoginManager.quoteRunning) {
				LoginManager.quoteRunning = false;
				FragmentNavigator navigator = AppHelper.fragmentNavigator;
				if (null != navigator) navigator.connectTrade();
			}
			return;
		}
		// Steps 2 to 4 run only when the index or the US trading day changed; when both are
		// unchanged, nothing is done.
		boolean isAllSuccess = useNew && isSuccess;
		if (!isAllSuccess) {
			switch (step) {
				case 2:
					requestToken();
					refreshData(false);
					if (!AppHelper.useNewLayout
							&& AppHelper.primaryFragment != null) {
						AppHelper.primaryFragment.refresh();
					}
					break;
				case 3:
					refreshData(false);
					LoginManager.logout();
					FragmentNavigator navigator = AppHelper.fragmentNavigator;
					if (null != navigator) {
						navigator.resetTradeConnection();
					}
					break;
				case 4:
					AppHelper.hasNewsFeed = true;
					new Thread() {
						@Override
						public void run() {
							super.run();
							NewsContentManager.loadNewsForToday();
						}
					}.start();
					if (!useNew) refreshNonUsData();
					if (!isSuccess) refreshUsData();
					AppHelper.altToken = null;
					if (AppHelper.isFeatureDisabled()) {
						LoginManager.login(LoginManager.getLoginId(), LoginManager.getLoginPassword());
					}
					break;
			}
		}
	}

	private static void applyIndexLists(boolean isSuccess, List<String> keys) {
		if (isSuccess) {
			// This statement has no effect.
			new ArrayList<String>().clear();
			List<String> pendingList = filterUpdatedKeys(keys, dataStore);
			if (pendingList == null || pendingList.size() == 0) return;
			// The index and future JSON files have their own requests and are kept out of the
			// paged quote requests.
			if (pendingList.contains("index_json")) {
				pendingList.remove("index_json");
				dataStore.requestIndexJson(null);
			}
			if (pendingList.contains("future_json")) {
				pendingList.remove("future_json");
				dataStore.requestFutureJson(null);
			}
			requestInPages(pendingList, 10, false);
		} else {
			refreshNonUsData();
			dataStore.requestAllData();
		}
	}

	private static void applyUsLists(boolean isSuccess, List<String> keys) {
		if (isSuccess) {
			new ArrayList<String>().clear();
			List<String> pendingList = filterUpdatedKeys(keys, dataStore);
			if (pendingList == null || pendingList.size() == 0) return;
			if (pendingList.contains("MS_IB")) {
				pendingList.remove("MS_IB");
				dataStore.requestMsIb();
			}
			if (pendingList.contains("us_etf_sort")) {
				pendingList.remove("us_etf_sort");
				dataStore.requestUsEtfSort();
			}
			requestInPages(pendingList, 10, true);
		} else {
			refreshUsData();
			dataStore.requestCommonList();
		}
	}

	/**
	 * Initializes the application with the provided context and resources.
	 *
	 * @param activity The activity context
	 * @param context  The application context
	 */
	public static void init(FragmentActivity activity, Context context) {
		AppHelper.appContext = context;
		AppHelper.appResources = context.getResources();
		calculateDeviceParams(activity);
		AppStateFlags.refreshState();
		AppHelper.setCurrentActivity(activity);
		startup(activity);
		AppHelper.initAnalytics();
		NotificationUtils.initFcm();
	}

	/** Loads the index lists and waits for them and the token before starting the update. */
	private static void awaitRefreshReady() {
		// Reset before the request so the loop below waits for this refresh.
		refreshStatus = -1;
		requestIndexLists(new RefreshContentFragment.RefreshListener() {
			@Override
			public void onRefreshStart() {
				refreshStatus = 0;
			}

			@Override
			public void onCodesChanged(String[] codes) {
				refreshStatus = 1;
			}
		}, null, true);
		// Blocks the calling thread, polling every 100 ms, until both the token and the list
		// refresh have an answer; there is no timeout.
		while (true) {
			int token = tokenStatus;
			if (token == 1 && refreshStatus == 1) {
				boolean tradingOk = waitForTradingDays();
				int step;
				if (LoginManager.isAutoLogin()) {
					step = 1;
				} else {
					// The timer is started only when auto login is off.
					restartTimer(StartupManager.refreshInterval);
					step = 0;
				}
				if (step == 1) {
					LoginManager.sessionValid = true;
				}
				notifyPosition(initFlags |= 0b10);
				runUpdate(step, tradingOk);
				return;
			}
			// Both requests have answered, but not both successfully, so the failure path below is
			// taken.
			if (token != -1 && refreshStatus != -1) {
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (AppHelper.getRefreshHandler() != null) {
			AppHelper.getRefreshHandler().onShow();
		}
		// Keeps bits 0b1 and 0b1000 and clears 0b10 and 0b100.
		notifyPosition(initFlags &= 0b1001);
	}

	/**
	 * Initializes the core application components and settings.
	 *
	 * @param activity The activity context
	 */
	private static void initCore(Activity activity) {
		WatchlistManager.getPrefAllPrefs();
		SettingHelper.init(activity.getBaseContext());
		new AnalyticsInitializer(activity.getBaseContext());
		AppHelper.loadColumns(activity.getBaseContext());
		AppHelper.loadCodes(activity.getBaseContext());
		AppHelper.loadAltCodes(activity.getBaseContext());
		LoginManager.loadSavedLogin();
		WatchlistManager.loadPreferences();
		MarketUtil.loadFutureWatchlist();
		if (TextUtils.isEmpty(NotificationUtils.regId))
			NotificationUtils.readOldRegisterId();
		NewsContentManager.loadBookmarks();
		ensureManagers();
		// ensureManagers must run first, because later steps use dataStore and dataPoller.
		notifyPosition(initFlags |= 0b1);
	}

	/**
	 * The extra arguments are ignored; only non-US codes are refreshed.
	 */
	public static void refreshData(boolean useNew, boolean... extra) {
		ensureManagers();
		applyIndexLists(useNew, dataStore.getCodes(false));
	}
}
