/*
 * Holds process-wide static state for the app, such as the application context and resources, the
 * active quote codes, fragment references, preferences and the analytics tracker, and offers
 * helpers that read and write that state. Resource lookups go through getString2, resolveColor and
 * getDrawableRes, which reload appResources from appContext when it is null, so appContext must be
 * set before any of them runs. Badge, color and popup helpers read theme attributes from
 * currentActivity, so setCurrentActivity must have run first. The quote-code setters recompute
 * marketType through resolveMarketType, and setFragmentSwapped decides whether getActiveQuoteCode
 * answers with the primary or the secondary code. Region detection, analytics and fragment
 * transactions all read and write these same shared statics.
 */
package com.talrotia.library.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.mq.watchlist.WatchlistManager;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.android.volley.Response;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.config.AnalyticsInitializer;
import app.calendar.CalendarMenuFragment;
import app.callback.ActivityCallback;
import app.callback.FragmentNavigator;
import app.callback.Lifecycle2;
import app.callback.Loader;
import app.callback.ProgressCallback;
import app.callback.FragmentHost;
import app.chart.fullscreen.QuoteHelper;
import app.chart.fullscreen.Session;
import app.log.AppFacade;
import app.chart.indicator3.ChartDataUtil;
import model.TimeRange;
import com.android.volley.VolleyError;
import app.news.MainTabFragment;
import app.news.NewsArticleFragment;
import app.news.FeaturesArticleFragment;
import app.trade.Parser;
import app.quote6.QuoteFragment2;
import app.quote6.QuoteInfoFragment;
import app.quote6.QuotePageFragment;
import app.resources.AnimRes;
import app.resources.AttrIds;
import app.resources.DrawableRes;
import app.resources.LayoutIds;
import app.resources.RawRes;
import app.resources.StringIds;
import app.resources.StringIds2;
import app.resources.ViewIds;
import app.quote7.QuoteRecord;
import app.quote7.StockCache;
import app.core3.UsCoreHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field and method declared directly in this class is static, so its state lives as long as
 * the process does and is shared by every caller. The only instance state belongs to the nested
 * RefreshErrorListener.
 */
public class AppHelper {

	/**
	 * Fallback source for resources, preferences, toasts and broadcasts. getString2,
	 * getStringArrayRes, resolveColor and getDrawableRes reload appResources from it when that
	 * field is null, so it must be set before the first lookup.
	 */
	public static Context appContext;
	/**
	 * Primary resource source for the lookup helpers. It is refilled lazily from appContext by
	 * those helpers and by prepare, so it may be null until the first lookup.
	 */
	public static Resources appResources;
	/**
	 * Token that getActiveToken returns when useNewLayout is false. When useNewLayout is true,
	 * altToken is returned instead, and buildAuthQuery puts whichever one is chosen into a query
	 * string.
	 */
	static String normalToken;
	/**
	 * User id that getUserId returns when useNewLayout is true. Otherwise getUserId returns the
	 * same fixed id as getGuestUserId.
	 */
	public static String altUserId;
	static String altToken;

	/**
	 * Filled in step with nameList by loadCodes. mapFromName relies on entry i of one list pairing
	 * with entry i of the other.
	 */
	private static List<String> codeList;
	private static List<String> nameList;
	/**
	 * Filled in step with altNameList by loadAltCodes and read the same index-paired way by
	 * mapFromAltName.
	 */
	private static List<String> altCodeList;
	private static List<String> altNameList;
	/**
	 * The three columns filled by loadColumns. Each accepted line adds to all three lists at once,
	 * so they always share one length, and mapToKeyColumn returns the thirdColumn entry at the
	 * index matched in either of the other two.
	 */
	private static List<String> firstColumn;
	private static List<String> secondColumn;
	private static List<String> thirdColumn;
	/**
	 * Read and written only through isLoading and setLoading.
	 */
	private static boolean loadingFlag = false;
	/**
	 * The fragment that RefreshErrorListener, navigateToPage, handlePendingAction and openTarget
	 * act on. setFragmentSwapped copies references between it and secondaryFragment.
	 */
	public static BaseFragment primaryFragment;
	public static BaseFragment secondaryFragment;
	/**
	 * Chooses which quote code getActiveQuoteCode returns: the secondary code when true, the
	 * primary code when false. It changes only through setFragmentSwapped.
	 */
	private static boolean fragmentSwapped = false;
	private static BaseFragment contentFragment;
	private static BaseFragment rootFragment;
	private static RefreshContentFragment refreshFragment;
	/**
	 * Created lazily by getAppPrefs. saveSecondaryQuoteCode and loadSecQuoteCode read the field
	 * directly, so before getAppPrefs has run they skip the save and return "1".
	 */
	private static SharedPreferences appPrefs;
	private static SharedPreferences chartPrefs;
	/**
	 * Mirrors currentMenuId for observers. It is updated only in setCurrentMenuId.
	 */
	private static final MutableLiveData<String> menuLiveData = new MutableLiveData<>();

	public static String currentMenuId = "0";
	public static CalendarMenuFragment dataProvider;

	/**
	 * Market index of the active quote code. initMarketCode sets only 0, 1 or 2, while the paths
	 * through resolveMarketType can also store 3 or -1.
	 */
	private static int marketType;
	public static String primaryQuoteCode;
	/** The trade login's account id (MainHelper.setQuoteCode/getQuoteCode); null after logout. */
	public static String quoteCode;
	public static String secondaryQuoteCode;
	private static String pageKey = null;
	/**
	 * Changed only through setListPageSize.
	 */
	public static int listPageSize = 40;

	public static String authToken;
	public static String webTarget;
	public static boolean isSplitMode = false;
	public static boolean pendingRefresh = false;
	public static String defaultSuffix = "D";
	public static Set<String> selectedCodes = ConcurrentHashMap.newKeySet(); // the start's loads add while a login's refresh removes
	public static Vector<String> historyCodes;
	private static FragmentHost navigator = null;
	public static FragmentActivity rootActivity;
	private static String launchActivityName = null;
	public static int selectedTab = -1;
	/**
	 * Created on first use by cacheStockData or getStockRecord, so lookups never reach a null
	 * cache.
	 */
	private static StockCache stockCache;
	public static float textSizeDp = 35.0f;
	public static FragmentActivity currentActivity;
	/**
	 * Screen density used with fontScale to turn the dp-like sizes below into pixels.
	 */
	public static float density;
	/**
	 * One popup shared by every showInfoPopup call. Its content, background and dismiss listener
	 * are replaced on each call.
	 */
	private static PopupWindow dropdownPopup;
	public static boolean listTouched;
	public static boolean useNewLayout;
	public static boolean listScrolling;
	public static boolean promptFlag;
	public static Object lock = new Object();
	public static boolean isTesting = false;
	public static int pageMode = 1;
	public static boolean isOffline = false;

	/**
	 * Twenty worker threads for parallel tasks. singlePool has one thread, so the tasks submitted
	 * to it run one at a time in submission order.
	 */
	public static ExecutorService workerPool = Executors.newFixedThreadPool(20);
	public static ExecutorService singlePool = Executors.newFixedThreadPool(1);
	private static int retryCount = 0;
	public static String refreshInterval = "120000";
	public static boolean isStreaming = false;
	public static boolean isDelayed = false;
	public static int retryLimit = 3;
	public static int screenWidth;
	public static int screenHeight;
	public static int screenDpi;

	public static String productCode = "ET-005";

	public static String navigationParam = "";
	public static String referrerParam = "";
	public static ArrayList<String> historyList = new ArrayList<String>();
	public static HashMap<String, String> extraParams = new HashMap<String, String>();
	public static boolean isFirstLaunch = false;
	public static boolean isPaused = false;
	/**
	 * Size multiplier applied together with density in most size calculations here, read through
	 * getFontScale.
	 */
	static float fontScale = 1.0f;

	private static String headline;
	private static String refId;
	private static String languageCode;
	private static String pendingTarget;

	public static boolean hasPendingAlert = false;
	public static boolean isChartBackNav = false;
	public static boolean isAlertVisible = false;
	/**
	 * Set by updateLandscapeFlag from the display rotation and read through isLandscape.
	 */
	private static boolean isLandscape = false;
	private static GoogleAnalytics analytics;
	private static Tracker tracker;
	private static SharedPreferences.OnSharedPreferenceChangeListener trackingPrefListener;
	/**
	 * Read only when initAnalytics first builds the tracker. setTrackingId has an effect only if
	 * it is called before the first analytics call.
	 */
	private static String trackingId = "UA-00000000-0";
	public static int tabIndex = 0;
	public static boolean showStatusBar = true;
	public static boolean isPrivacyMode = false;
	public static boolean hasNewsFeed = false;
	/**
	 * Written by detectRegion and fetchRegionFallback. broadcastWidgetRefresh acts only when this
	 * holds "N".
	 */
	private static String regionFlag = "";
	public static String marketFlag = "";
	/**
	 * Ampersand-joined parameter string that updateRelatedStockType rewrites in place. It starts
	 * empty.
	 */
	private static String relatedStockParams = "";
	private static int lastOrientation = 0;

	public static String zeroMarker = "|zeroDP";
	public static String extraQuery = "";

	public static String newsIdKey = "newsIdStr";
	public static boolean isEditMode = false;
	public static boolean isEditPending = false;
	public static List<String> codeOrder = new ArrayList<String>();
	/**
	 * Keys are ordered by their integer value rather than as text. Example: keys "2", "10" and "9"
	 * iterate as 2, 9, 10, where plain string order would give 10, 2, 9. Putting a key that is not
	 * an integer makes the comparator throw NumberFormatException, and a null on either side
	 * compares as equal.
	 */
	public static Map<String, String> numericOrderMap = new TreeMap<String, String>(
			new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					if (o1 == null || o2 == null) {
						return 0;
					}
					return Integer.parseInt(String.valueOf(o1))
							- Integer.parseInt(String.valueOf(o2));
				}
			});

	/**
	 * Substrings that isMainlandRegion searches for with contains, so a longer country string that
	 * includes one of them still matches.
	 */
	private static final List<String> mainlandRegions = Arrays.asList("中国",
			"中國");

	/**
	 * Substrings that isHkOrTwRegion searches for with contains, in the same way as
	 * mainlandRegions.
	 */
	private static final List<String> hkTwRegions = Arrays.asList("香港", "澳门",
			"澳門", "台湾", "台灣");

	public static ArrayList<HashMap<String, Object>> menuItems = new ArrayList<>();
	/**
	 * Set to 1 by handlePendingAction just before it switches to menu (0, 1) in the new layout.
	 */
	public static int pendingMenuIndex = -1;
	/**
	 * Set to true by RefreshErrorListener when it stops a running pull-to-refresh. While it is
	 * true, the listener does not show the refresh handler's progress.
	 */
	public static boolean refreshFailed = false;
	/**
	 * Action code consumed by handlePendingAction, which clears it after dispatching.
	 */
	public static String pendingAction = null;

	/**
	 * Map from market to type to TimeRange. getTimeRange loads it lazily from DataLoadScreen, and
	 * the TimeRange objects inside it are adjusted in place by getTimeRange.
	 */
	private static Map<String, Map<String, TimeRange>> sessionRanges;
	private static OrientationEventListener orientationListener;
	/**
	 * Progress callback that RefreshErrorListener shows on a failed request and that
	 * replaceFragment hides before swapping fragments.
	 */
	private static ProgressCallback refreshHandler;
	private static Lifecycle2 dataListener;
	private static ActivityCallback quoteStore = null;
	public static FragmentNavigator fragmentNavigator = null;
	private static Loader menuController = null;

	/**
	 * Returns a constant false, so callers' branches that depend on a true result do not run.
	 */
	public static boolean isFeatureDisabled() {
		return false;
	}

	/**
	 * Null or empty input gives false. Otherwise the result is true when any entry of
	 * mainlandRegions occurs anywhere in the string.
	 */
	public static boolean isMainlandRegion(String region) {
		if (!TextUtils.isEmpty(region)) {
			for (String mainlandRegion : mainlandRegions) {
				if (region.contains(mainlandRegion))
					return true;
			}
		}
		return false;
	}

	/**
	 * Same substring test as isMainlandRegion, using hkTwRegions.
	 */
	public static boolean isHkOrTwRegion(String region) {
		if (!TextUtils.isEmpty(region)) {
			for (String hkTwRegion : hkTwRegions) {
				if (region.contains(hkTwRegion))
					return true;
			}
		}
		return false;
	}

	/**
	 * A code that is not exactly six characters gives -1. A recognised exchange label gives 1 or
	 * 2, and an unrecognised non-empty label gives -1 without looking at the code. Only an empty
	 * label falls through to resolveMarketType, which can also answer 0 or 3. Example: ("600000",
	 * "SZ") gives 2 whatever the code looks like.
	 */
	public static int getExchangeIndex(String code, String exchangeType) {
		if (TextUtils.isEmpty(code) || code.length() != 6) {
			return -1;
		}
		if (!TextUtils.isEmpty(exchangeType)) {
			switch (exchangeType) {
			case "SH":
			case "沪股":
			case "滬股":
				return 1;
			case "SZ":
			case "深股":
				return 2;
			}
		} else {
			return resolveMarketType(code);
		}
		return -1;
	}

	/**
	 * The tests run in order SH, SZ, US, then HK, and the first match wins, giving 1, 2, 3 or 0. A
	 * code that matches none gives -1. This is the same numbering that marketType stores.
	 */
	public static int resolveMarketType(String code) {
		return DataLoadScreen.isShCode(code) ? 1
				: DataLoadScreen.isSzCode(code) ? 2
				: DataLoadScreen.isUsCode(code) ? 3
				: DataLoadScreen.getHkCodeIndex(code) != -1 ? 0 : -1;
	}

	/**
	 * Volley error handler that stops a running pull-to-refresh on the fragment chain that was
	 * visible when the request was made, then optionally shows the refresh handler's progress
	 * view.
	 */
	public static class RefreshErrorListener implements Response.ErrorListener {
		/**
		 * When false, the progress view is never shown; only the refresh spinner is stopped.
		 */
		private boolean showError = true;
		private BaseFragment primaryFragment;
		private RefreshContentFragment childFragment;
		private RefreshContentFragment secondChildFragment;

		/**
		 * Captures primaryFragment, its childFM and that fragment's child at construction time,
		 * which is when the request is built. onErrorResponse compares these against the live
		 * chain.
		 */
		public RefreshErrorListener() {
			primaryFragment = AppHelper.primaryFragment;
			if (primaryFragment != null) {
				childFragment = primaryFragment.childFM;
			}
			if (childFragment != null) {
				secondChildFragment = childFragment.child;
			}
		}

		/**
		 * Captures the chain like the default constructor, then sets whether the progress view may
		 * be shown.
		 */
		public RefreshErrorListener(boolean showError) {
			this();
			this.showError = showError;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// The fragment chain is re-read from AppHelper.primaryFragment at error time. The
			// child references captured by the constructor are kept before the fields are
			// overwritten, so the checks below compare the old child against the live one.
			BaseFragment current = AppHelper.primaryFragment;
			RefreshContentFragment child = childFragment;
			RefreshContentFragment secondChild = secondChildFragment;
			primaryFragment = current;
			if (current != null) {
				childFragment = current.childFM;
			}
			if (childFragment != null) {
				secondChildFragment = childFragment.child;
			}
			// Drops the error when the live first-level child is a different class from the one
			// captured at construction. This keeps a late error from a page that is no longer
			// shown from stopping the current page's refresh.
			if (child != null && current != null && current.childFM != null
					&& !child.getClass().getName().equals(AppHelper.primaryFragment.childFM.getClass().getName())) {
				return;
			}
			// The same class comparison one level deeper. It runs only when a second-level child
			// was captured and a live one exists.
			if (secondChild != null) {
				RefreshContentFragment currentChild = current != null ? current.childFM : null;
				if (currentChild != null && currentChild.child != null
						&& !secondChild.getClass().getName()
								.equals(AppHelper.primaryFragment.childFM.child.getClass().getName())) {
					return;
				}
			}
			// Prefers the innermost fragment's swipe layout and falls back to the first-level
			// fragment only when the inner one is missing or has no swipe.
			RefreshContentFragment innerFragment = secondChildFragment;
			PullToRefreshLayout swipe;
			if (innerFragment != null && (swipe = innerFragment.swipe) != null) {
				// Acts only while a refresh is running. It clears the flag, finishes the swipe
				// animation with code 1 and records the failure in refreshFailed.
				if (innerFragment.isRefreshing) {
					innerFragment.isRefreshing = false;
					// stop refresh after error
					swipe.refreshFinish(1);
					refreshFailed = true;
				}
			} else {
				RefreshContentFragment outerFragment = childFragment;
				if (outerFragment != null) {
					PullToRefreshLayout outerSwipe = outerFragment.swipe;
					if (outerSwipe != null && outerFragment.isRefreshing) {
						outerFragment.isRefreshing = false;
						// stop refresh after error
						outerSwipe.refreshFinish(1);
						refreshFailed = true;
					}
				}
			}
			// Because refreshFailed has just been set whenever a pull-to-refresh was stopped, a
			// stopped refresh suppresses the progress view. Otherwise the view is offset by the
			// header height, or by 0 when there is no header, and then shown.
			if (showError && refreshHandler != null && !refreshFailed) {
				if (primaryFragment != null && primaryFragment.headerView != null) {
					refreshHandler.onProgress(primaryFragment.headerView.getHeight());
				} else {
					refreshHandler.onProgress(0);
				}
				refreshHandler.onShow();
			}
		}
	}

	/**
	 * Takes the watchlist's search code as the primary code. Its prefix gives SH=1, SZ=2, and any
	 * other prefix gives 0; unlike resolveMarketType, this never yields 3 or -1.
	 */
	public static void initMarketCode() {
		primaryQuoteCode = WatchlistManager.getSearchCode();
		marketType = primaryQuoteCode.startsWith("SH") ? 1
				: primaryQuoteCode.startsWith("SZ") ? 2 : 0;
	}

	/**
	 * Wraps the loose values in a PorDataStruct and leaves the high or low price unset when its
	 * label is null. It renders through populateQuoteBadges with firstOnly false and options
	 * {true}, which gives long labels at text size 9.
	 */
	public static void showQuoteBadges(Object highLabel, Object lowLabel,
									   String yearHigh, String yearLow, String recordHigh, String recordLow,
									   LinearLayout tags) {
		PorDataStruct porDataStruct = new PorDataStruct();
		if (highLabel != null) {
			porDataStruct.setHighPrice(highLabel.toString());
		}
		if (lowLabel != null) {
			porDataStruct.setLowPrice(lowLabel.toString());
		}
		porDataStruct.setYearHigh(yearHigh);
		porDataStruct.setYearLow(yearLow);
		porDataStruct.setRecordHigh(recordHigh);
		porDataStruct.setRecordLow(recordLow);
		populateQuoteBadges(porDataStruct, tags, false, true);
	}

	public static void setQuoteStore(ActivityCallback quoteStore) {
		AppHelper.quoteStore = quoteStore;
	}

	public static ActivityCallback getQuoteStore() {
		return quoteStore;
	}

	/**
	 * Reads a raw JSON array of objects and, for each object, appends the trimmed values of its
	 * "Code" and "Name" keys, matched case-insensitively, to the two lists. Each object must carry
	 * both keys for the lists to stay index-aligned, which mapFromAltName depends on. Any
	 * exception is printed, and the lists keep whatever was added before it.
	 */
	public static void loadAltCodes(Context context) {
		altCodeList = new ArrayList<String>();
		altNameList = new ArrayList<String>();
		InputStream inputStream;
		try {
			if (!altCodeList.isEmpty()) {
				altCodeList.clear();
			}
			if (!altNameList.isEmpty()) {
				altNameList.clear();
			}
			inputStream = context.getResources().openRawResource(RawRes.altCodes);
			byte[] buffer = new byte[inputStream.available()];
			// The buffer is sized from available(), so a single read fills it and the whole array
			// is parsed from that one string.
			while (inputStream.read(buffer) != -1) {
				String jsonString = new String(buffer);
				JSONArray array = new JSONArray(jsonString);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Iterator<String> keys = object.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						if ("Code".equalsIgnoreCase(key)) {
							altCodeList.add(object.get(key).toString()
									.trim());
						}
						if ("Name".equalsIgnoreCase(key)) {
							altNameList.add(object.get(key).toString()
									.trim());
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setDataProvider(CalendarMenuFragment calcMenuData) {
		dataProvider = calcMenuData;
	}

	/**
	 * Same parsing as loadAltCodes, but for the raw resource that feeds codeList and nameList,
	 * which mapFromName uses.
	 */
	public static void loadCodes(Context context) {
		codeList = new ArrayList<String>();
		nameList = new ArrayList<String>();
		InputStream inputStream;
		try {
			if (!codeList.isEmpty()) {
				codeList.clear();
			}
			if (!nameList.isEmpty()) {
				nameList.clear();
			}
			inputStream = context.getResources().openRawResource(RawRes.codes);
			byte[] buffer = new byte[inputStream.available()];
			while (inputStream.read(buffer) != -1) {
				String jsonString = new String(buffer);
				JSONArray array = new JSONArray(jsonString);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Iterator<String> keys = object.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						if ("Code".equalsIgnoreCase(key)) {
							codeList.add(object.get(key).toString().trim());
						}
						if ("Name".equalsIgnoreCase(key)) {
							nameList.add(object.get(key).toString().trim());
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// each line of the raw file holds three comma separated columns
	public static void loadColumns(Context context) {
		// The lists are replaced before reading, so the clear checks below find them empty. Lines
		// with fewer than three columns are skipped, and columns past the third are ignored.
		// Example: "a, b ,c,d" adds "a", "b" and "c".
		firstColumn = new ArrayList<String>();
		secondColumn = new ArrayList<String>();
		thirdColumn = new ArrayList<String>();
		InputStream inputStream = context.getResources().openRawResource(RawRes.codeColumns);
		InputStreamReader streamReader;
		try {
			streamReader = new InputStreamReader(inputStream, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			streamReader = null;
		}
		BufferedReader reader = new BufferedReader(streamReader);
		try {
			if (!firstColumn.isEmpty()) {
				firstColumn.clear();
			}
			if (!secondColumn.isEmpty()) {
				secondColumn.clear();
			}
			if (!thirdColumn.isEmpty()) {
				thirdColumn.clear();
			}
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					return;
				}
				// String.split drops trailing empty fields, so a line such as "a,b," yields two
				// columns and is skipped.
				String[] columns = line.split("\\,");
				if (columns != null && columns.length >= 3) {
					firstColumn.add(columns[0].toString().trim());
					secondColumn.add(columns[1].toString().trim());
					thirdColumn.add(columns[2].toString().trim());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * quoteMode "0" picks the snapshot title and "1" the streaming title, while any other value
	 * keeps appTitle. The final choice goes through isPlanAllowed, which selects appTitle when it
	 * is true.
	 */
	public static String getDefaultTitle() {
		String titleStr = getString2(StringIds.appTitle);
		String pushStr = getString2(StringIds.quoteMode);
		if (!TextUtils.isEmpty(pushStr)) {
			if (pushStr.equals("0")) {
				titleStr = getString2(StringIds.appTitleSnapshot);
			} else if (pushStr.equals("1")) {
				titleStr = getString2(StringIds.appTitleStreaming);
			}
		}
		return isPlanAllowed() ? getString2(StringIds.appTitle)
				: titleStr;
	}

	/**
	 * The arguments are passed positionally: close fills the vol4 slot, vol4 fills the vol5 slot,
	 * and the close and vol6 slots are null. As a result, the caller's vol4 gets the
	 * second-highest priority.
	 */
	public static void hideEmptyViews4(View add, View low, View close,
			View vol4) {
		hideEmptySiblingViews(add, low, null, close, vol4, null);
	}

	/**
	 * Positional mapping again: vol5 fills the vol4 slot, vol6 fills the vol5 slot, and the vol6
	 * slot is null.
	 */
	public static void hideEmptyViews5(View add, View low, View close,
			View vol5, View vol6) {
		hideEmptySiblingViews(add, low, close, vol5, vol6, null);
	}

	/**
	 * Keeps the row short by priority. A visible high view hides all the others. Otherwise a
	 * visible vol5 hides close, low, vol4 and vol6. Otherwise a visible low, treated as a
	 * LinearLayout, is counted by its children plus the visible close, vol4 and vol6 views. Any
	 * exception, such as low not being a LinearLayout, is printed and leaves the views partly
	 * changed.
	 */
	public static void hideEmptySiblingViews(View high, View low, View close,
			View vol4, View vol5, View vol6) {
		try {
			boolean isHigh = high != null && high.getVisibility() == View.VISIBLE;
			boolean isLow = low != null && low.getVisibility() == View.VISIBLE;
			boolean isClose = close != null && close.getVisibility() == View.VISIBLE;
			boolean isVol4 = vol4 != null && vol4.getVisibility() == View.VISIBLE;
			boolean isVol5 = vol5 != null && vol5.getVisibility() == View.VISIBLE;
			boolean isVol6 = vol6 != null && vol6.getVisibility() == View.VISIBLE;
			if (isHigh) {
				if (isClose) {
					close.setVisibility(View.GONE);
				}
				if (isLow) {
					low.setVisibility(View.GONE);
				}
				if (isVol4) {
					vol4.setVisibility(View.GONE);
				}
				if (isVol5) {
					vol5.setVisibility(View.GONE);
				}
				if (isVol6) {
					vol6.setVisibility(View.GONE);
				}
			} else if (isVol5) {
				if (isClose) {
					close.setVisibility(View.GONE);
				}
				if (isLow) {
					low.setVisibility(View.GONE);
				}
				if (isVol4) {
					vol4.setVisibility(View.GONE);
				}
				if (isVol6) {
					vol6.setVisibility(View.GONE);
				}
			} else if (isLow) {
				// keep at most three visible badges
				int childCount = ((LinearLayout) low).getChildCount();
				int count = childCount;
				if (isClose) {
					count++;
				}
				if (isVol4) {
					count++;
				}
				if (isVol6) {
					count++;
				}
				// Example: low has 2 children, and close and vol4 are visible, so the count is 4.
				// Low's last child is removed, bringing the count to 3, and vol6 stays as it is.
				if (count > 3 && childCount == 2) {
					((LinearLayout) low).removeViewAt(childCount - 1);
					count--;
				}
				if (count > 3 && isVol6) {
					vol6.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the private mArguments field of the androidx Fragment to null through reflection. If
	 * the field is not found or cannot be set, the exception is printed and the arguments stay as
	 * they were.
	 */
	public static void clearFragmentArguments(Fragment fm) {
		Class<?> cls;
		Field secField;
		try {
			cls = Fragment.class;
			secField = cls.getDeclaredField("mArguments");
			secField.setAccessible(true);
			secField.set(fm, null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: 30 px with a scaledDensity of 3 gives 10 sp.
	 */
	public static float pixelsToSp(Context context, float px) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}

	public static int getMarketType() {
		return marketType;
	}

	public static RefreshContentFragment getRefreshFragment() {
		return refreshFragment;
	}

	public static void setRefreshFragment(
			RefreshContentFragment refreshFragment) {
		AppHelper.refreshFragment = refreshFragment;
	}

	public static Loader getMenuController() {
		return menuController;
	}

	public static void setMenuController(Loader menuController) {
		AppHelper.menuController = menuController;
	}

	/**
	 * Does nothing when the value is unchanged. Turning the swap on copies primary into secondary,
	 * and turning it off copies secondary back into primary, so after either change both fields
	 * refer to the same fragment.
	 */
	public static void setFragmentSwapped(boolean fragmentSwapped) {
		if (AppHelper.fragmentSwapped == fragmentSwapped)
			return;
		AppHelper.fragmentSwapped = fragmentSwapped;
		if (fragmentSwapped) {
			secondaryFragment = primaryFragment;
		} else {
			primaryFragment = secondaryFragment;
		}
	}

	public static boolean isFragmentSwapped() {
		return fragmentSwapped;
	}

	public static BaseFragment getRootFragment() {
		return rootFragment;
	}

	public static void setRootFragment(BaseFragment rootFragment) {
		AppHelper.rootFragment = rootFragment;
	}

	/**
	 * Focuses the field and hides the keyboard for the whole window. It then disables showing the
	 * keyboard on focus through reflection, trying two method names in turn and ignoring failures,
	 * so whichever method exists on the device takes effect. currentActivity must be set.
	 */
	public static void suppressSoftInput(EditText editText) {
		editText.requestFocus();
		currentActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		try {
			Method setShowSoftInputOnFocus = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
			setShowSoftInputOnFocus.setAccessible(true);
			setShowSoftInputOnFocus.invoke(editText, false);
		} catch (Exception e) {
		}

		try {
			Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
			setShowSoftInputOnFocus.setAccessible(true);
			setShowSoftInputOnFocus.invoke(editText, false);
		} catch (Exception e) {
		}
	}

	public static void setContentFragment(BaseFragment contentFragment) {
		AppHelper.contentFragment = contentFragment;
	}

	public static BaseFragment getContentFragment() {
		return contentFragment;
	}

	public static FragmentHost getNavigator() {
		return navigator;
	}

	/**
	 * A null array gives an empty list rather than null.
	 */
	public static List<String> toList(String[] arrs) {
		List<String> list = new ArrayList<String>();
		if (arrs == null) {
			return list;
		}
		for (String str : arrs) {
			list.add(str);
		}
		return list;
	}

	/**
	 * A null list gives null, unlike toList, which turns null into an empty list.
	 */
	public static String[] toStringArray(List<String> list) {
		if (list == null) {
			return null;
		}
		String[] arrs = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			arrs[i] = list.get(i);
		}
		return arrs;
	}

	/**
	 * Shows the primary fragment's refresh control when SettingHelper.updateType is 0 or the
	 * caller forces it, and hides it otherwise. It does nothing when there is no primary fragment
	 * or control.
	 */
	public static void updateRefreshVisibility(boolean forceRefresh) {
		if (!(AppHelper.primaryFragment == null
				|| AppHelper.primaryFragment.refresh == null)) {
			AppHelper.primaryFragment.refresh
					.setVisibility(SettingHelper.updateType == 0 || forceRefresh ? View.VISIBLE
							: View.GONE);
		}

	}

	/**
	 * Because isPlanAllowed returns true, the result is true exactly when no user is logged in.
	 * The quoteMode "2" test covers the same logged-out case.
	 */
	public static boolean isDelayedQuote() {
		String quoteMode = getString2(StringIds.quoteMode);
		if (isPlanAllowed() && !LoginState.isLoggedIn()) {
			return true;
		} else if (!TextUtils.isEmpty(quoteMode) && quoteMode.equals("2") && !LoginState.isLoggedIn()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * On failure it reloads appResources from appContext when that field was null and retries. Any
	 * other failure returns null.
	 */
	public static String[] getStringArrayRes(int id) {
		String[] stringArray;
		try {
			stringArray = appResources.getStringArray(id);
		} catch (Exception e) {
			if (appResources == null) {
				appResources = appContext.getResources();
				return getStringArrayRes(id);
			}
			stringArray = null;
		}
		return stringArray;
	}

	/**
	 * Same as getString2.
	 */
	public static String getString(int id, Object... objects) {
		return getString2(id, objects);
	}

	/**
	 * Formats only when format arguments are passed. On failure it reloads appResources and
	 * retries if that field was null, otherwise it asks currentActivity, and it returns null if
	 * neither source works.
	 */
	public static String getString2(int id, Object... objects) {
		String result = null;
		try {
			if (objects.length <= 0)
				result = appResources.getString(id);
			else
				result = appResources.getString(id, objects);
		} catch (Exception e) {
			e.printStackTrace();
			if (appResources == null) {
				appResources = appContext.getResources();
				return getString2(id, objects);
			}
			if (currentActivity != null)
				result = currentActivity.getString(id, objects);
		}
		return result;
	}

	/**
	 * With six or more dates it returns the sixth from the end; for example, with 10 dates it
	 * returns the entry at index 4. Exactly one date returns that date, and a null list or one
	 * with two to five dates returns null.
	 */
	public static String getPrimaryDataCode() {
		Vector<String> ts = DataLoadScreen.getTradingDates();
		if (ts != null && ts.size() >= 6) {
			return ts.get(ts.size() - 6);
		}
		if (ts != null && ts.size() == 1) {
			return ts.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Same sixth-from-last rule as getPrimaryDataCode, applied to the secondary dates, but without
	 * the single-entry case.
	 */
	public static String getSecondaryDataCode() {
		Vector<String> ts = DataLoadScreen.getSecondaryDates();
		if (ts != null && ts.size() >= 6) {
			return ts.get(ts.size() - 6);
		}
		return null;
	}

	/**
	 * Same sixth-from-last rule, applied to the future dates.
	 */
	public static String getTertiaryDataCode() {
		Vector<String> ts = DataLoadScreen.getFutureDates();
		if (ts != null && ts.size() >= 6) {
			return ts.get(ts.size() - 6);
		}
		return null;
	}

	/**
	 * Same sixth-from-last rule, applied to the formatted dates.
	 */
	public static String getQuaternaryDataCode() {
		Vector<String> ts = DataLoadScreen.getFormattedDates();
		if (ts != null && ts.size() >= 6) {
			return ts.get(ts.size() - 6);
		}
		return null;
	}

	public static Map<String, Map<String, TimeRange>> getSessionRanges() {
		return sessionRanges;
	}

	/**
	 * Theme colors are read before the status check, so currentActivity is needed even when the
	 * badge ends up hidden. Only status "1" shows the suspended label, at the first size argument
	 * or 9 by default.
	 */
	public static void setStatusBadge(String status, TransTextView statusTextView, int... size) {
		TypedArray array = currentActivity.obtainStyledAttributes(new int[]{AttrIds.suspendBadgeBgColor,
				AttrIds.suspendBadgeTextColor});
		int backgroundColor = array.getColor(0, Color.WHITE);
		int textcolor = array.getColor(1, Color.WHITE);
		array.recycle();

		if ("1".equals(status)) {
			statusTextView.setPadding(6, 6, 6, 6);
			if (size != null && size.length > 0)
				statusTextView.setTextSize(size[0]);
			else
				statusTextView.setTextSize(9);

			statusTextView.setText(AppHelper.getString2(StringIds.suspendedLabel));
			statusTextView.setVisibility(View.VISIBLE);

			GradientDrawable bkg = new GradientDrawable();
			// The corner radius scales with fontScale and density; for example, a scale of 1 and a
			// density of 2 give a radius of 6 px.
			bkg.setCornerRadius(AppHelper.getFontScale() * 3 * density);
			bkg.setColor(backgroundColor);
			setBackgroundCompat(statusTextView, bkg);
			statusTextView.setTextColor(textcolor);
		} else {
			statusTextView.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	public static void setBackgroundCompat(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	/**
	 * value must not be null because it is trimmed. The theme background and text color are
	 * applied even when the tag ends up hidden.
	 */
	public static void setTagText(String value, TransTextView textView, boolean showUpDown, int... size) {
		if (textView == null)
			return;
		String result = StockDisplayUtil.formatNumberByFlag(value.trim(), showUpDown);
		if (!StringUtil.isBlankOrNull(result)) {
			textView.setText(result);
			if (size != null && size.length > 0)
				textView.setTextSize(size[0]);
			else
				textView.setTextSize(9);
			textView.setPadding(6, 3, 6, 3);
			textView.setVisibility(View.VISIBLE);

		} else {
			textView.setVisibility(View.GONE);
		}

		TypedArray array = currentActivity.obtainStyledAttributes(new int[]{AttrIds.tagBgColor,
				AttrIds.tagTextColor});
		GradientDrawable bkg = new GradientDrawable();
		bkg.setCornerRadius(AppHelper.getFontScale() * 3 * density);
		bkg.setColor(array.getColor(0, Color.WHITE));
		setBackgroundCompat(textView, bkg);
		textView.setTextColor(array.getColor(1, Color.WHITE));
		array.recycle();
	}

	/**
	 * The flag picks which theme color maps to each SettingHelper.upDownColor value: with true, 0
	 * gives riseColor and 1 gives fallColor; with false, the mapping is reversed. Any other
	 * setting returns 0, which is a fully transparent color.
	 */
	public static int getUpDownTextColor(boolean twoClringIfZeroAdd) {
		TypedArray array = currentActivity.obtainStyledAttributes(new int[]{
				AttrIds.fallColor, AttrIds.riseColor,
				AttrIds.flatColor});
		int fallColor = array.getColor(0, Color.WHITE);
		int riseColor = array.getColor(1, Color.WHITE);
		array.recycle();
		if (twoClringIfZeroAdd) {
			switch (SettingHelper.upDownColor) {
				case 0:
					return riseColor;
				case 1:
					return fallColor;
			}
		} else {
			switch (SettingHelper.upDownColor) {
				case 0:
					return fallColor;
				case 1:
					return riseColor;
			}
		}
		return 0;
	}

	/**
	 * Positive sizes are scaled by fontScale and density, negative ones such as the layout
	 * constants pass through unchanged, and 0 leaves that dimension as it was. Example: w=6 at
	 * density 2 and scale 1 becomes 12. The view must already have LayoutParams.
	 */
	public static void resizeView(View view, int w, int h) {
		if (view == null) {
			return;
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (w > 0) {
			w = (int) (w * getFontScale() * density);
		}
		if (h > 0) {
			h = (int) (h * getFontScale() * density);
		}
		if (w != 0) {
			lp.width = w;
		}
		if (h != 0) {
			lp.height = h;
		}
		view.setLayoutParams(lp);
	}

	/**
	 * Converts dp to px, then px to sp, then applies fontScale. Example: 10 at density 3 and
	 * scaledDensity 3 gives 30 px, then 10 sp times fontScale.
	 */
	public static void applyTextSize(View view, float size) {
		if (view instanceof TextView) {
			((TextView) view)
					.setTextSize(pixelsToSp(appContext, dpToPx(appContext, size)) * getFontScale());
		}
	}

	public static float getFontScale() {
		return fontScale;
	}

	/**
	 * Numeric codes are normalised by parsing, so "00700" is stored as "700". Codes that do not
	 * parse are stored unchanged, and marketType is recomputed from the stored value.
	 */
	public static void setPrimaryQuoteCode(String code) {
		try {
			primaryQuoteCode = "" + Integer.parseInt(code);
		} catch (Exception e) {
			primaryQuoteCode = code;
		}
		marketType = resolveMarketType(primaryQuoteCode);
	}

	/**
	 * Same normalisation as setPrimaryQuoteCode, and the code is then persisted through
	 * saveSecondaryQuoteCode, which writes only when appPrefs already exists.
	 */
	public static void setSecondaryQuoteCode(String code) {
		try {
			secondaryQuoteCode = "" + Integer.parseInt(code);
		} catch (Exception e) {
			secondaryQuoteCode = code;
		}
		saveSecondaryQuoteCode();
		marketType = resolveMarketType(secondaryQuoteCode);
	}

	/**
	 * Fills in missing codes first: the secondary from preferences, defaulting to "1", and the
	 * primary from the watchlist. It then recomputes marketType from whichever code is active and
	 * returns the one chosen by the swap flag.
	 */
	public static String getActiveQuoteCode() {
		if (secondaryQuoteCode == null) {
			secondaryQuoteCode = loadSecQuoteCode();
		}
		if (primaryQuoteCode == null) {
			primaryQuoteCode = WatchlistManager.getSearchCode();
		}
		marketType = resolveMarketType(isFragmentSwapped() ? secondaryQuoteCode : primaryQuoteCode);
		return isFragmentSwapped() ? secondaryQuoteCode
				: primaryQuoteCode;
	}

	/**
	 * Both views take the up or down color when summary passes StringUtil.compareNumeric against
	 * either summaryTen or fifty2WeekText, and take the given colors otherwise. The return value
	 * tells the caller whether the highlight was applied.
	 */
	public static boolean setPairColors(boolean useDelayed, TransTextView summary1, TransTextView fifty2Week, String summary, String summaryTen, String fifty2WeekText, int summary1Color, int fifty2WeekColor) {
		if (summary1 == null || fifty2Week == null) {
			return false;
		}
		if (StringUtil.compareNumeric(useDelayed, summary, summaryTen) || StringUtil.compareNumeric(useDelayed, summary, fifty2WeekText)) {
			summary1.setTextColor(getUpDownTextColor(useDelayed));
			fifty2Week.setTextColor(getUpDownTextColor(useDelayed));
			return true;
		} else {
			summary1.setTextColor(summary1Color);
			fifty2Week.setTextColor(fifty2WeekColor);
			return false;
		}
	}

	/**
	 * value must not be null. When the formatted text contains '|', only the part after the first
	 * '|' is shown and true is returned; for example, "X|Y" shows "Y". Blank results hide the view
	 * but still report whether a '|' was found.
	 */
	public static boolean setDescriptionText(boolean twoClring, String value, TransTextView quoteDescription, boolean isLong, int... size) {
		String result = null;
		if (twoClring)
			result = StockDisplayUtil.formatDividendSummaryByFlag(value.trim(), isLong);
		else
			result = StockDisplayUtil.formatNumberByFlag(value.trim(), isLong);
		boolean dateAdded = false;
		if (result != null && result.contains("|")) {
			result = result.substring(result.indexOf('|') + 1);
			dateAdded = true;
		}
		if (!StringUtil.isBlankOrNull(result)) {
			quoteDescription.setText(result);
			if (size != null && size.length > 0)
				quoteDescription.setTextSize(size[0]);
			else
				quoteDescription.setTextSize(9);
			quoteDescription.setPadding(6, 3, 6, 3);
			quoteDescription.setVisibility(View.VISIBLE);

			TypedArray array = currentActivity.obtainStyledAttributes(new int[]{AttrIds.descBadgeBgColor, AttrIds.descBadgeTextColor,
					AttrIds.noticeBadgeBgColor, AttrIds.noticeBadgeTextColor, AttrIds.warningBadgeBgColor,
					AttrIds.warningBadgeTextColor, AttrIds.alertBadgeBgColor,
					AttrIds.alertBadgeTextColor});
			GradientDrawable bkg = new GradientDrawable();
			bkg.setCornerRadius(AppHelper.getFontScale() * 3 * density);
			bkg.setColor(array.getColor(0, Color.WHITE));
			setBackgroundCompat(quoteDescription, bkg);
			quoteDescription.setTextColor(array.getColor(1, Color.WHITE));
			array.recycle();
			return dateAdded;
		}
		quoteDescription.setVisibility(View.GONE);
		return dateAdded;
	}

	/**
	 * An empty summary restores the given colors. The record comparison is checked before the
	 * 52-week comparison, so the record label wins when both match. Both comparisons use the true
	 * variant of getUpDownTextColor.
	 */
	public static void applyTrendColorsInverted(TransTextView summary1,
										 int summary1Id, TransTextView fifty2Week, String summary,
										 String summaryTen, String fifty2WeekText, int summary1Color, int fifty2WeekColor) {
		if (summary1 == null || fifty2Week == null) {
			return;
		}
		if (TextUtils.isEmpty(summary)) {
			summary1.setTextColor(summary1Color);
			fifty2Week.setTextColor(fifty2WeekColor);
		} else if (StringUtil.compareNumeric(true, summary, summaryTen)) {
			int color = getUpDownTextColor(true);
			fifty2Week.setTextColor(color);
			setTextWithColor(summary1, StringIds.recordHighTag, color);
		} else if (StringUtil.compareNumeric(true, summary, fifty2WeekText)) {
			int color = getUpDownTextColor(true);
			fifty2Week.setTextColor(color);
			setTextWithColor(summary1, StringIds.highTagShort, color);
		} else {
			fifty2Week.setTextColor(fifty2WeekColor);
			setTextWithColor(summary1, summary1Id, summary1Color);
		}
	}

	/**
	 * The low-side mirror of applyTrendColorsInverted. It uses the false variant of the comparison
	 * and the color, together with the low labels.
	 */
	public static void applyTrendColors(TransTextView summary1,
			int summary1Id, TransTextView fifty2Week, String summary,
			String summaryTen, String fifty2WeekText, int summary1Color, int fifty2WeekColor) {
		if (summary1 == null || fifty2Week == null) {
			return;
		}
		if (TextUtils.isEmpty(summary)) {
			summary1.setTextColor(summary1Color);
			fifty2Week.setTextColor(fifty2WeekColor);
		} else if (StringUtil.compareNumeric(false, summary, summaryTen)) {
			int color = getUpDownTextColor(false);
			fifty2Week.setTextColor(color);
			setTextWithColor(summary1, StringIds.recordLowTag, color);
		} else if (StringUtil.compareNumeric(false, summary, fifty2WeekText)) {
			int color = getUpDownTextColor(false);
			fifty2Week.setTextColor(color);
			setTextWithColor(summary1, StringIds.lowTagShort, color);
		} else {
			fifty2Week.setTextColor(fifty2WeekColor);
			setTextWithColor(summary1, summary1Id, summary1Color);
		}
	}

	/**
	 * colorId is a color value passed to setTextColor, not a resource id. The text is cleared
	 * before the new string is set.
	 */
	public static void setTextWithColor(TransTextView summary1,
			int summary1Id, int colorId) {
		if (summary1 != null) {
			summary1.setTextColor(colorId);
			summary1.setText("");
			summary1.setText(getString2(summary1Id));
		}
	}

	public static boolean isLandscape() {
		return isLandscape;
	}

	/**
	 * Rotations 0 and 2 count as portrait and 1 and 3 as landscape, following the Surface rotation
	 * constants. Any other value leaves the flag unchanged.
	 */
	public static void updateLandscapeFlag(FragmentActivity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		switch (rotation) {
		case 0:
		case 2:
			isLandscape = false;
			break;

		case 1:
		case 3:
			isLandscape = true;
			break;
		}
	}

	/**
	 * Null records are ignored. The cache is created on first use, and the record's fields are
	 * stored under its code.
	 */
	public static void cacheStockData(QuoteRecord record) {
		if (record == null) {
			return;
		}
		if (stockCache == null) {
			stockCache = new StockCache();
		}
		stockCache.update(record.getCode(), record.getNameTc(),
				record.getNameSc(), record.getNameEng(),
				record.getBoardLot(), record.getCurrency(),
				record.getSpreadType(), record.getQuoteType());
	}

	/**
	 * Null or empty lists are ignored, and each record goes through cacheStockData.
	 */
	public static void cacheStockList(List<QuoteRecord> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		for (QuoteRecord record : list) {
			cacheStockData(record);
		}
	}

	/**
	 * Creates an empty cache if needed so the lookup runs against a cache instead of null.
	 */
	public static QuoteRecord getStockRecord(String code) {
		if (stockCache == null) {
			stockCache = new StockCache();
		}
		return stockCache.find(code);
	}

	/**
	 * Runs its body only once, guarded by the analytics field. It builds the tracker with the
	 * trackingId current at that moment and registers a listener that sets app opt-out whenever
	 * "trackingPreference" changes.
	 */
	public static void initAnalytics() {
		if (analytics == null) {
			analytics = GoogleAnalytics.getInstance(appContext);
			analytics.setLocalDispatchPeriod(30);
			tracker = analytics.newTracker(trackingId);
			tracker.enableAdvertisingIdCollection(true);
			tracker.enableAutoActivityTracking(false);
			analytics.getLogger().setLogLevel(0);
			analytics.setDryRun(false);
			// SharedPreferences keeps registered listeners only weakly, so the listener is stored
			// in a static field to stay registered.
			trackingPrefListener =
							new SharedPreferences.OnSharedPreferenceChangeListener() {
								@Override
								public void onSharedPreferenceChanged(
										SharedPreferences sharedPreferences,
										String key) {
									if (key.equals("trackingPreference")) {
										GoogleAnalytics.getInstance(AppHelper.appContext)
												.setAppOptOut(sharedPreferences.getBoolean(key, false));
									}
								}
							};
			PreferenceManager
					.getDefaultSharedPreferences(appContext)
					.registerOnSharedPreferenceChangeListener(trackingPrefListener);
		}
	}

	/**
	 * Synchronized so that concurrent first calls go through initAnalytics one at a time.
	 */
	private static synchronized Tracker getTracker() {
		if (tracker == null) {
			initAnalytics();
		}
		return tracker;
	}

	public static void setTrackingId(String trackingId) {
		AppHelper.trackingId = trackingId;
	}

	/**
	 * LiveData.setValue must be called on the main thread, so this setter must be too.
	 */
	public static void setCurrentMenuId(String currentMenuId) {
		AppHelper.currentMenuId = currentMenuId;
		menuLiveData.setValue(currentMenuId);
	}

	public static MutableLiveData<String> getMenuLiveData() {
		return menuLiveData;
	}

	public static String getCurrentMenuId() {
		return currentMenuId;
	}

	/**
	 * Users of type 1 send no events.
	 */
	public static void sendAnalyticsEvent(String category, String action) {
		if (LoginState.getUserType() == 1) {
			return;
		}
		if (getTracker() != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(category).setAction(action).build());
		}
	}

	/**
	 * Example: "Quote" is sent as "AF_Quote" when useNewLayout is true. The screen name is set
	 * only for this hit and reset to null afterwards, so later event hits do not carry it.
	 */
	public static void sendScreenView(String pageName) {
		if (LoginState.getUserType() == 1) {
			return;
		}
		if (getTracker() != null) {
			String screenName = useNewLayout ? "AF_" + pageName : pageName;
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
			tracker.setScreenName(null);
		}
	}

	public static void setDataListener(Lifecycle2 listener) {
		dataListener = listener;
	}

	public static Lifecycle2 getDataListener() {
		return dataListener;
	}

	public static void setNavigator(FragmentHost fragment) {
		AppHelper.navigator = fragment;
	}

	public static void setFragmentNavigator(FragmentNavigator navigator) {
		fragmentNavigator = navigator;
	}

	public static void setOrientationListener(
			OrientationEventListener orientationListener) {
		AppHelper.orientationListener = orientationListener;
	}

	public static OrientationEventListener getOrientationListener() {
		return orientationListener;
	}

	/**
	 * Keeps the class name in memory and writes it synchronously with commit to the "prefName"
	 * file, so getLaunchActivityName can recover it in a later process.
	 */
	public static void saveLaunchActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		launchActivityName = activity.getClass().getName();
		activity.getSharedPreferences("prefName", Context.MODE_PRIVATE).edit()
				.putString("launchActivityName", launchActivityName).commit();
	}

	/**
	 * Looks first in memory, then in the "prefName" file, and finally scans the installed packages
	 * for this app and returns the class of its launch intent.
	 */
	public static String getLaunchActivityName() {
		if (TextUtils.isEmpty(launchActivityName)) {
			String savedName = appContext.getSharedPreferences("prefName",
					Context.MODE_PRIVATE).getString("launchActivityName", null);
			if (TextUtils.isEmpty(savedName)) {
				PackageManager pm = appContext.getPackageManager();
				List<PackageInfo> packInfo = pm.getInstalledPackages(0);
				for (int i = 0; i < packInfo.size(); i++) {
					if (appContext.getPackageName().equals(
							packInfo.get(i).packageName)) {
						return pm.getLaunchIntentForPackage(
										packInfo.get(i).packageName)
								.getComponent().getClassName();
					}
				}
			}
			return savedName;
		}
		return launchActivityName;
	}

	/**
	 * Returns altUserId in the new layout, and otherwise the same fixed id that getGuestUserId
	 * returns.
	 */
	public static String getUserId() {
		return useNewLayout ? altUserId : "BMPuser";
	}

	public static boolean isLoading() {
		return loadingFlag;
	}

	public static void setLoading(boolean loading) {
		loadingFlag = loading;
	}

	/**
	 * Expands each code through the mapping. When excludeOverlay is set, "2", "3" and "4" are
	 * skipped. A code missing from the mapping is copied through as is, but nothing at all is
	 * added while getCodeMapping returns null. Every expanded code is added once, and for each
	 * target field RefreshContentFragment.codeFieldMapping records which original codes produced
	 * it. The method is synchronized because it writes that shared map.
	 */
	public static synchronized Vector<String> expandCodes(List<String> codeList,
			boolean excludeOverlay, List<String> targetFields) {
		Vector<String> outputCodes = new Vector<String>();
		for (int i = 0; i < codeList.size(); i++) {
			if (!excludeOverlay
					|| (!codeList.get(i).equals("2")
					&& !codeList.get(i).equals("3") && !codeList
					.get(i).equals("4"))) {
				if (AnalyticsInitializer.getCodeMapping() != null) {
					String[] expanded = AnalyticsInitializer
							.getCodeMapping().get(codeList.get(i));
					if (expanded == null) {
						outputCodes.add(codeList.get(i));
					} else {
						// Example: codes ["A"], a mapping of A to [X, Y] and fields ["f"] give the
						// output [X, Y] and record f: X->[A], Y->[A].
						for (int j = 0; j < expanded.length; j++) {
							if (!outputCodes.contains(expanded[j])) {
								outputCodes.add(expanded[j]);
							}
							for (String field : targetFields) {
								Map<String, List<String>> mapping = RefreshContentFragment.codeFieldMapping
										.get(field);
								if (mapping == null) {
									mapping = new HashMap<String, List<String>>();
									RefreshContentFragment.codeFieldMapping
											.put(field, mapping);
								}
								List<String> originalCodes = mapping
										.get(expanded[j]);
								if (originalCodes == null) {
									originalCodes = new ArrayList<String>();
									mapping.put(expanded[j], originalCodes);
								}
								if (!originalCodes.contains(codeList.get(i))) {
									originalCodes.add(codeList.get(i));
								}
							}
						}
					}
				}
			}
		}
		return outputCodes;
	}

	/**
	 * Example: 10 dp at density 2.5 gives 25 px.
	 */
	public static float dpToPx(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return dp * metrics.density;
	}

	/**
	 * Forwards to unregisterTradeListener on fragmentNavigator, which must already have been set
	 * through setFragmentNavigator.
	 */
	public static void showFragmentInNavigator(String fragmentTag,
			Fragment fragment) {
		AppHelper.fragmentNavigator.unregisterTradeListener(fragmentTag, fragment);
	}

	/**
	 * Forwards to registerTradeListener on fragmentNavigator, which has the same precondition.
	 */
	public static void replaceFragmentInNavigator(String fragmentName,
			Fragment fragment) {
		AppHelper.fragmentNavigator.registerTradeListener(fragmentName, fragment);
	}

	/**
	 * Returns a constant true. getDefaultTitle, getDefaultTitleText and isDelayedQuote branch on
	 * it.
	 */
	public static boolean isPlanAllowed() {
		return true;
	}

	public static void setHeadline(String headline) {
		AppHelper.headline = headline;
	}

	public static void setLanguageCode(String languageCode) {
		AppHelper.languageCode = languageCode;
	}

	public static void setRefId(String refId) {
		AppHelper.refId = refId;
	}

	public static void setPendingTarget(String target) {
		pendingTarget = target;
	}

	/**
	 * SZ codes need the SZ right and SH codes the SH right. HK codes are allowed only in the new
	 * layout, and US or unrecognised codes are refused.
	 */
	public static boolean isTradingAllowed(String code) {
		int codeType = resolveMarketType(code);
		switch (codeType) {
		case 2:
			return LoginState.hasSzRight();
		case 1:
			return LoginState.hasShRight();
		case 0:
			return useNewLayout;
		default:
			return false;
		}
	}

	public static String getActiveToken() {
		return useNewLayout ? altToken : normalToken;
	}

	public static String getNormalToken() {
		return normalToken;
	}

	/**
	 * Returns four slots: [0] a text color, [1] an indicator drawable, [2] 0 for a non-zero value
	 * or 4 for zero or blank, and [3] a background drawable resource id. A blank value skips
	 * parsing and uses the flat background, the dark variant when bgColor is 2, and takes the
	 * color from the resource argument or the theme's no-change color.
	 */
	public static Object[] buildPriceStyle(Context context, String priceVal,
			int... buySellIndicator) {
		TypedArray chartAttrs = AppHelper.currentActivity
				.obtainStyledAttributes(new int[]{
						AttrIds.changeIndicator,
						AttrIds.changeIndicatorAlt,
						AttrIds.riseIndicatorAlt,
						AttrIds.riseIndicator,
						AttrIds.noChangeTextColor
				});
		Drawable indicator = chartAttrs.getDrawable(0);
		Drawable indicatorAlt = chartAttrs.getDrawable(1);
		Drawable riseIndicatorAlt = chartAttrs.getDrawable(2);
		Drawable riseIndicator = chartAttrs.getDrawable(3);
		int noCodeColor = chartAttrs.getColor(4, Color.WHITE);
		chartAttrs.recycle();
		Object[] styleData = new Object[4];
		if (StringUtil.isBlankOrNull(priceVal)) {
			if (buySellIndicator != null && buySellIndicator.length > 0) {
				styleData[0] = AppHelper.resolveColor(buySellIndicator[0]);
			} else {
				styleData[0] = noCodeColor;
			}
			styleData[1] = indicator;
			styleData[2] = 4;
			if (SettingHelper.bgColor == 2) {
				styleData[3] = DrawableRes.flatBackgroundDark;
			} else {
				styleData[3] = DrawableRes.flatBackground;
			}
			return styleData;
		}
		TypedArray themeAttrs = AppHelper.currentActivity
				.obtainStyledAttributes(new int[]{
						AttrIds.fallColor,
						AttrIds.riseColor,
						AttrIds.flatColor});
		int fallColor = themeAttrs.getColor(0, Color.WHITE);
		int riseColor = themeAttrs.getColor(1, Color.WHITE);
		int flatColor = themeAttrs.getColor(2, Color.WHITE);
		themeAttrs.recycle();

		if (buySellIndicator != null && buySellIndicator.length > 0) {
			flatColor = AppHelper.resolveColor(buySellIndicator[0]);
		}
		// Removes '+', spaces, '%', ',', '(' and ')' but keeps '-', so the sign survives. Example:
		// "(+1.25%)" becomes "1.25" and "-0.30%" becomes "-0.30". Text that is not purely numeric
		// after this is treated as 0, which is flat.
		String sanitizedPriceVal = priceVal.replaceAll("[+ % , ( )]", "");
		double priceValue;
		if (sanitizedPriceVal != null
				&& !TextUtils.isEmpty(sanitizedPriceVal)
				&& TextUtils.isDigitsOnly(sanitizedPriceVal.replace(",", "").replace(".", "")
						.replace("+", "").replace("-", "")
						.replace("%", ""))) {
			priceValue = StringUtil.parseDouble(sanitizedPriceVal.replace(",", "").replace("%", ""));
		} else {
			priceValue = 0.0;
		}
		// bgColor 0 and 1 produce identical results, and 2 swaps in the dark backgrounds.
		// upDownColor 0 pairs a positive value with riseColor, while any other setting swaps the
		// colors and uses the alternate indicators. Any other bgColor leaves all four slots null.
		if (SettingHelper.bgColor == 0) {
			if (SettingHelper.upDownColor == 0) {
				if (priceValue > 0) {
					styleData[0] = riseColor;
					styleData[1] = riseIndicator;
					styleData[2] = 0;
					styleData[3] = DrawableRes.riseBackground;
				} else if (priceValue < 0) {
					styleData[0] = fallColor;
					styleData[1] = indicator;
					styleData[2] = 0;
					styleData[3] = DrawableRes.fallBackground;
				} else {
					styleData[0] = flatColor;
					styleData[1] = indicator;
					styleData[2] = 4;
					styleData[3] = DrawableRes.flatBackground;
				}
			} else if (priceValue > 0) {
				styleData[0] = fallColor;
				styleData[1] = riseIndicatorAlt;
				styleData[2] = 0;
				styleData[3] = DrawableRes.fallBackground;
			} else if (priceValue < 0) {
				styleData[0] = riseColor;
				styleData[1] = indicatorAlt;
				styleData[2] = 0;
				styleData[3] = DrawableRes.riseBackground;
			} else {
				styleData[0] = flatColor;
				styleData[1] = indicatorAlt;
				styleData[2] = 4;
				styleData[3] = DrawableRes.flatBackground;
			}
		} else if (SettingHelper.bgColor == 1) {
			if (SettingHelper.upDownColor == 0) {
				if (priceValue > 0) {
					styleData[0] = riseColor;
					styleData[1] = riseIndicator;
					styleData[2] = 0;
					styleData[3] = DrawableRes.riseBackground;
				} else if (priceValue < 0) {
					styleData[0] = fallColor;
					styleData[1] = indicator;
					styleData[2] = 0;
					styleData[3] = DrawableRes.fallBackground;
				} else {
					styleData[0] = flatColor;
					styleData[1] = indicator;
					styleData[2] = 4;
					styleData[3] = DrawableRes.flatBackground;
				}
			} else if (priceValue > 0) {
				styleData[0] = fallColor;
				styleData[1] = riseIndicatorAlt;
				styleData[2] = 0;
				styleData[3] = DrawableRes.fallBackground;
			} else if (priceValue < 0) {
				styleData[0] = riseColor;
				styleData[1] = indicatorAlt;
				styleData[2] = 0;
				styleData[3] = DrawableRes.riseBackground;
			} else {
				styleData[0] = flatColor;
				styleData[1] = indicatorAlt;
				styleData[2] = 4;
				styleData[3] = DrawableRes.flatBackground;
			}
		} else if (SettingHelper.bgColor == 2) {
			if (SettingHelper.upDownColor == 0) {
				if (priceValue > 0) {
					styleData[0] = riseColor;
					styleData[1] = riseIndicator;
					styleData[2] = 0;
					styleData[3] = DrawableRes.riseBackgroundDark;
				} else if (priceValue < 0) {
					styleData[0] = fallColor;
					styleData[1] = indicator;
					styleData[2] = 0;
					styleData[3] = DrawableRes.fallBackgroundDark;
				} else {
					styleData[0] = flatColor;
					styleData[1] = indicator;
					styleData[2] = 4;
					styleData[3] = DrawableRes.flatBackgroundDark;
				}
			} else if (priceValue > 0) {
				styleData[0] = fallColor;
				styleData[1] = riseIndicatorAlt;
				styleData[2] = 0;
				styleData[3] = DrawableRes.fallBackgroundDark;
			} else if (priceValue < 0) {
				styleData[0] = riseColor;
				styleData[1] = indicatorAlt;
				styleData[2] = 0;
				styleData[3] = DrawableRes.riseBackgroundDark;
			} else {
				styleData[0] = flatColor;
				styleData[1] = indicatorAlt;
				styleData[2] = 4;
				styleData[3] = DrawableRes.flatBackgroundDark;
			}
		}
		return styleData;
	}

	/**
	 * Reloads appResources and retries once if it was null. Any other failure returns black.
	 */
	public static int resolveColor(int resId) {
		try {
			return appResources.getColor(resId);
		} catch (Exception e) {
			e.printStackTrace();
			if (appResources == null) {
				appResources = appContext.getResources();
				return appResources.getColor(resId);
			}
		}
		return Color.BLACK;
	}

	/**
	 * Same fallback as resolveColor, except that a failed lookup returns null.
	 */
	public static Drawable getDrawableRes(int id) {
		try {
			return appResources.getDrawable(id);
		} catch (Exception e) {
			e.printStackTrace();
			if (appResources == null) {
				appResources = appContext.getResources();
				return getDrawableRes(id);
			}
		}
		return null;
	}

	/**
	 * Reads the whole resource in one read sized by available() and decodes it with the platform
	 * default charset. It returns "" when the read fails.
	 */
	public static String readRawResource(int id) {
		InputStream inputStream = appResources.openRawResource(id);
		try {
			byte[] buffer = new byte[inputStream.available()];
			if (inputStream.read(buffer) != -1) {
				return new String(buffer);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads the status bar dimension id from the platform's internal dimen class through
	 * reflection. It returns 0 on any failure.
	 */
	private static int statusBarHeightReflect() {
		int sbar;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			int x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
			sbar = rootActivity.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
			sbar = 0;
		}
		return sbar;
	}

	/**
	 * Looks the platform dimension up by name and returns 0 when it is not found.
	 */
	private static int statusBarHeightByName() {
		int result = 0;
		try {
			int resourceId = rootActivity.getResources().getIdentifier(
					"status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = rootActivity.getResources().getDimensionPixelSize(
						resourceId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the by-name lookup and falls back to reflection only when that lookup gave 0.
	 */
	public static int getStatusBarHeight() {
		int height = statusBarHeightByName();
		return height == 0 ? statusBarHeightReflect() : height;
	}

	public static String getGuestUserId() {
		return "BMPuser";
	}

	/**
	 * A name that is already a code is returned as is. Otherwise it returns the code at the index
	 * of the first matching name, and "" when nothing matches. Example: codeList ["A1"] with
	 * nameList ["Alpha"] maps "Alpha" to "A1".
	 */
	public static String mapFromName(String name) {
		if (codeList != null && codeList.contains(name)) {
			return name;
		}
		if (nameList != null && nameList.contains(name)) {
			for (int i = 0; i < nameList.size(); i++) {
				if (nameList.get(i).equals(name)) {
					return codeList.get(i);
				}
			}
		}
		return "";
	}

	/**
	 * Same lookup as mapFromName, over the alternate lists filled by loadAltCodes.
	 */
	public static String mapFromAltName(String code) {
		if (altCodeList != null && altCodeList.contains(code)) {
			return code;
		}
		if (altNameList != null && altNameList.contains(code)) {
			for (int i = 0; i < altNameList.size(); i++) {
				if (altNameList.get(i).equals(code)) {
					return altCodeList.get(i);
				}
			}
		}
		return "";
	}

	/**
	 * A value already in the third column is returned as is. Otherwise the first column is
	 * searched before the second, and the third-column entry at the matching index is returned, or
	 * "" when neither column matches.
	 */
	public static String mapToKeyColumn(String code) {
		if (thirdColumn != null && thirdColumn.contains(code)) {
			return code;
		}
		if (firstColumn != null && firstColumn.contains(code)) {
			for (int i = 0; i < firstColumn.size(); i++) {
				if (firstColumn.get(i).equals(code)) {
					return thirdColumn.get(i);
				}
			}
		}
		if (secondColumn != null && secondColumn.contains(code)) {
			for (int i = 0; i < secondColumn.size(); i++) {
				if (secondColumn.get(i).equals(code)) {
					return thirdColumn.get(i);
				}
			}
		}
		return "";
	}

	public static void showToast(String msg) {
		CustomToast.makeText(appContext, msg, 0L).show();
	}

	public static void showToast(int msgId, boolean onMainThread) {
		showToast(getString2(msgId), onMainThread);
	}

	/**
	 * When the flag is true, the toast is posted to the main looper, so callers on other threads
	 * pass true. With false, it is shown on the calling thread.
	 */
	public static void showToast(final String msg, boolean onMainThread) {
		if (onMainThread) {
			new Handler(appContext.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					AppHelper.showToast(msg);
				}
			});
		} else {
			showToast(msg);
		}
	}

	/**
	 * Inflates the custom toast layout, shows the success or failure text and icon, and centers
	 * the toast on screen.
	 */
	public static void showResultToast(boolean success) {
		CustomToast toast = new CustomToast(currentActivity);
		View layout = LayoutInflater.from(currentActivity).inflate(LayoutIds.customToast, null);
		TransTextView messageView = (TransTextView) layout.findViewById(ViewIds.toastText);
		ImageView iconView = (ImageView) layout.findViewById(ViewIds.toastIcon);
		toast.setView(layout);
		toast.setDuration(0L);
		messageView.setTextSize(18.0f);
		iconView.setVisibility(View.VISIBLE);
		if (success) {
			messageView.setText(getString2(StringIds.toastSuccess));
			iconView.setImageDrawable(getDrawableRes(DrawableRes.toastSuccessIcon));
		} else {
			messageView.setText(getString2(StringIds.toastFailed));
			iconView.setImageDrawable(getDrawableRes(DrawableRes.toastFailIcon));
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Created on first use and reused afterwards.
	 */
	public static SharedPreferences getChartPrefs() {
		if (chartPrefs == null) {
			chartPrefs = appContext.getSharedPreferences(
					"chartParameterForPref", Context.MODE_PRIVATE);
		}
		return chartPrefs;
	}

	public static void setRefreshHandler(ProgressCallback refreshHandler) {
		AppHelper.refreshHandler = refreshHandler;
	}

	public static ProgressCallback getRefreshHandler() {
		return refreshHandler;
	}

	/**
	 * Created on first use. Only after this has run do saveSecondaryQuoteCode and loadSecQuoteCode
	 * see the stored value.
	 */
	public static SharedPreferences getAppPrefs() {
		if (appPrefs == null) {
			appPrefs = appContext.getSharedPreferences("PrefAll",
					Context.MODE_PRIVATE);
		}
		return appPrefs;
	}

	public static String getAltToken() {
		return altToken;
	}

	/**
	 * A null parent is ignored. commitAllowingStateLoss lets the removal go through even after the
	 * parent's state has been saved, and exceptions are printed.
	 */
	public static void removeChildFragment(Fragment fragment, Fragment child) {
		if (fragment == null) {
			return;
		}
		FragmentTransaction transaction;
		try {
			transaction = fragment.getChildFragmentManager().beginTransaction();
			transaction.remove(child);
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A detached parent is given currentActivity through reflection before its child manager is
	 * used. Exceptions are printed.
	 */
	public static void replaceChildFragment(Fragment fragment, int containerViewId,
                                            Fragment child) {
		FragmentTransaction transaction;
		try {
			if (fragment.getActivity() == null) {
				AppHelper.setFragmentActivity(fragment, currentActivity);
			}
			transaction = fragment.getChildFragmentManager().beginTransaction();
			transaction.replace(containerViewId, child);
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// sets the private activity field of a detached fragment
	public static void setFragmentActivity(Fragment fragment, Activity activity) {
		try {
			Class<?> cls = Fragment.class;
			Field activityField = cls.getDeclaredField("mActivity");
			activityField.setAccessible(true);
			activityField.set(fragment, activity);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the refresh handler's progress view first, so it does not stay over the incoming
	 * fragment.
	 */
	public static void replaceFragment(FragmentActivity activity, int containerViewId,
									   Fragment fragment) {
		if (AppHelper.getRefreshHandler() != null) {
			AppHelper.getRefreshHandler().onHide();
		}
		FragmentTransaction transaction = activity.getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(containerViewId, fragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Writes only when appPrefs already exists and the code is not empty. apply saves
	 * asynchronously.
	 */
	public static void saveSecondaryQuoteCode() {
		if (appPrefs != null && !TextUtils.isEmpty(secondaryQuoteCode)) {
			SharedPreferences.Editor editor = appPrefs.edit();
			editor.putString("secQuoteCode", secondaryQuoteCode);
			editor.apply();
		}
	}

	/**
	 * Returns "1" when nothing is stored or when appPrefs has not been created yet.
	 */
	public static String loadSecQuoteCode() {
		return appPrefs != null ? appPrefs.getString("secQuoteCode", "1")
				: "1";
	}

	/**
	 * Toggles the shared popup: if it is showing it is dismissed, and otherwise the arrow is
	 * rotated 180 degrees and the popup opens under v. The x offset v.getWidth() minus the popup
	 * width lines up the two right edges. The dismiss listener rotates the arrow back by 180
	 * degrees.
	 */
	public static void showInfoPopup(View v, String msg) {
		TypedArray attrs = currentActivity.obtainStyledAttributes(new int[]{
				AttrIds.popupBgColor,
				AttrIds.popupTextColor, AttrIds.popupBorderColor});
		int bg_color = attrs.getColor(0, Color.WHITE);
		int text_color = attrs.getColor(1, Color.WHITE);
		int border_color = attrs.getColor(2, Color.WHITE);
		attrs.recycle();
		TextView tv = new TextView(AppFacade.getCurrentActivity());
		// Example: a scale of 1 and a density of 2 give a 280 px wide popup with 10 px padding.
		int width = (int) (getFontScale() * 140 * density);
		int padding = (int) (getFontScale() * 5 * density);
		AppFacade.setTextSize(tv, 12f);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(text_color);
		tv.setPadding(padding, padding, padding, padding);
		final ImageView arrowIcon = (ImageView) v.findViewById(ViewIds.arrowIcon);
		if (dropdownPopup == null) {
			dropdownPopup = new PopupWindow();
			dropdownPopup.setWidth(width);
			dropdownPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			dropdownPopup.setFocusable(true);
		}
		tv.setText(msg);
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadius(AppHelper.getFontScale() * 5 * AppHelper.density);
		gradientDrawable.setColor(bg_color);
		gradientDrawable.setStroke((int) (AppHelper.getFontScale() * AppHelper.density), border_color);
		dropdownPopup.setBackgroundDrawable(gradientDrawable);
		dropdownPopup.setContentView(tv);
		dropdownPopup
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (arrowIcon != null) {
							ViewCompat.animate(arrowIcon).rotationBy(-180.0F)
									.setDuration(50).start();
						}
					}
				});
		if (AppHelper.dropdownPopup.isShowing()) {
			AppHelper.dropdownPopup.dismiss();
		} else {
			if (arrowIcon != null) {
				ViewCompat.animate(arrowIcon).rotationBy(180F)
						.setDuration(50).start();
			}
			AppHelper.dropdownPopup.showAsDropDown(v, v.getWidth() - width, 5);
		}
	}

	/**
	 * Passes the code and its market type from QuoteHelper to ChartActivity. isBack true saves
	 * chart mode 0 and clears isChartBackNav, while false or no argument saves mode 1 and sets the
	 * flag.
	 */
	public static void openChart(Activity activity, String code, String type, boolean... isBack) {
		Intent intent = new Intent(activity, ChartActivity.class);
		intent.putExtra("code", code);
		if (code != null && (code.startsWith("SH.") || code.startsWith("SZ."))
				&& !TextUtils.isEmpty(type) && ChartDataUtil.isIntraday(type)) {
			type.endsWith("A");
		}
		intent.putExtra("type", QuoteHelper.getMarketType(code));
		if (ChartDataUtil.isUsStock(code)
				&& !TextUtils.isEmpty(UsCoreHelper.tradeStatus)) {
			int sessionCode = Session.CORE.getCode();
			switch (UsCoreHelper.tradeStatus) {
				case "O":
					sessionCode = Session.CORE.getCode();
					break;
				case "R":
					sessionCode = Session.CORE.getCode();
					break;
				case "P":
					sessionCode = Session.CORE.getCode();
					break;
			}
			intent.putExtra("trade_period", sessionCode);
		}
		if (isBack.length > 0 && isBack[0]) {
			isChartBackNav = false;
			SettingHelper.saveChartMode(0);
		} else {
			isChartBackNav = true;
			SettingHelper.saveChartMode(1);
		}
		activity.startActivity(intent);
	}

	/**
	 * Maps pageKey to a main and sub menu pair and clears the key first, so each request runs only
	 * once. When already on the target main menu, refresh is disabled and only the primary
	 * fragment's sub menu changes; otherwise ModuleManager switches both. Example: "news" while on
	 * menu 70 calls changeMenu(0). An unknown key gives (-1, -1).
	 */
	public static void navigateToPage(int currentMenu) {

		if (pageKey != null) {
			int menu1;
			int menu2 = 2;

			if (pageKey.equals("ashare")) {
				menu1 = 92;
			} else if (pageKey.equals("market")) {
				menu1 = 80;
				menu2 = 0;
			} else if (pageKey.equals("future_hsi")) {
				selectedTab = 0;
				menu2 = 0;
				menu1 = 60;
			} else if (pageKey.equals("future_hhi")) {
				selectedTab = 2;
				menu2 = 0;
				menu1 = 60;
			} else if (pageKey.equals("news")) {
				menu1 = 70;
				menu2 = 0;
			} else if (pageKey.equals("quote")) {
				menu1 = 40;
				menu2 = 0;
			} else if (pageKey.equals("edit")) {
				isEditMode = true;
				isEditPending = true;
				menu1 = 30;
			} else {
				menu2 = -1;
				menu1 = -1;
			}
			setPageKey(null);

			if (currentMenu == menu1) {
				if (getNavigator() != null) {
					getNavigator().setRefreshEnabled(false);
				}
				primaryFragment.changeMenu(menu2);
			} else {
				ModuleManager.changeMainMenuByChild(menu1, menu2);
			}
		}
	}

	public static void refreshFragmentNavigator() {
		AppHelper.fragmentNavigator.onResume2();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. The target
	 * class comes from getLaunchActivityName.
	 */
	public static void restartLauncher(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, getLaunchActivityName());
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
	}

	/**
	 * When the chart screen is in front, it is finished and pendingAction is left in place for a
	 * later call. The menu controller is unloaded only while neither login dialog is showing.
	 */
	public static void handlePendingAction() {
		if (AppHelper.currentActivity instanceof ChartActivity) {
			AppHelper.currentActivity.finish();
			return;
		}
		if (TextUtils.isEmpty(pendingAction)) {
			return;
		}

		if (menuController != null
				&& (LoginManager.errorDialog == null || !LoginManager.errorDialog
						.isShowing())
				&& (LoginManager.progressDialog == null || !LoginManager.progressDialog
						.isShowing())) {
			menuController.unload();
		}
		MenuNavigation.dismissNavigation();
		if (!TextUtils.isEmpty(pendingAction)) {
			if ("001".equals(pendingAction)) {
				ModuleManager.changeMainMenuByChild(80, 0);
			} else if ("002".equals(pendingAction)) {
				ModuleManager.changeMainMenuByChild(90, 0);
			} else if ("101".equals(pendingAction)) {
				if (!TextUtils.isEmpty(pendingTarget)) {
					openTarget(pendingTarget);
					pendingTarget = null;
				}
			} else if ("105".equalsIgnoreCase(pendingAction)
					|| "205".equalsIgnoreCase(pendingAction)) {
				// Builds a one-item news list from the headline, refId and languageCode values
				// stored by their setters.
				HashMap modelA = new HashMap<>();
				modelA.put("headline", headline);
				modelA.put("refid", refId);
				modelA.put("language", languageCode);
				final ArrayList news = new ArrayList<>();
				news.add(modelA);
				BaseFragment rootFragment = AppHelper.primaryFragment;
				if (rootFragment != null
						&& rootFragment instanceof MainTabFragment) {
					RefreshContentFragment child = rootFragment.childFM;
					// When an article page is showing, the child is reset, and the list is filled
					// 1000 ms later on a Handler bound to the calling thread's looper.
					if (child instanceof NewsArticleFragment) {
						MainTabFragment.instance.resetChildFragment();
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								MainTabFragment.instance.listFragment
										.setNewsList(news, 0, false);
								MainTabFragment.instance.showDetailBar();
							}
						}, 1000);
					} else if (child instanceof FeaturesArticleFragment) {
						MainTabFragment.instance.resetChildFragment();
						MainTabFragment.instance.changeMenu(0);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								MainTabFragment.instance.listFragment
										.setNewsList(news, 0, false);
								MainTabFragment.instance.showDetailBar();
							}
						}, 1000);
					} else {
						MainTabFragment.instance.listFragment.setNewsList(news,
								0, false);
						MainTabFragment.instance.showDetailBar();
					}
				} else {
					// Outside the main tab, it switches to menu 70, and after 1000 ms fills the
					// list only if the tab and its list exist by then.
					ModuleManager.changeMainMenuByChild(70, 0);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (MainTabFragment.instance != null
									&& MainTabFragment.instance.listFragment != null) {
								MainTabFragment.instance.listFragment
										.setNewsList(news, 0, false);
								MainTabFragment.instance.showDetailBar();
							}
						}
					}, 1000);
				}
			} else if ("104".equals(pendingAction)
					|| "103".equals(pendingAction)) {
				ModuleManager.changeMainMenuByChild(90, 1);
			} else if ("Q".equals(pendingAction)
					|| "PF".equals(pendingAction)
					|| "FF".equals(pendingAction) || "X".equals(pendingAction)) {
				// If the primary fragment is a different class from the navigator's first base
				// fragment, the new layout switches to menu (0, 1) and the old layout shows a
				// no-permission toast. Otherwise only the sub menu changes.
				if (primaryFragment != null) {
					if (!primaryFragment
							.getClass()
							.equals(AppHelper.getNavigator().getBaseFragment(0).getClass())) {
						if (useNewLayout) {
							pendingMenuIndex = 1;
							ModuleManager.changeMainMenuByChild(0, 1);
						} else {
							AppHelper.showToast(AppHelper.getString2(StringIds.noPermissionMessage));
						}
					} else {
						primaryFragment.changeMenu(1);
					}
				}
			} else if ("ChatMsg".equals(pendingAction) && useNewLayout
					&& !isPaused) {
				fragmentNavigator.setFlag("ChatRoom", true);
			}
			// Cleared after every dispatch, so each action runs once.
			pendingAction = null;
		}
	}

	public static void setPageKey(String screen) {
		pageKey = screen;
	}

	/**
	 * With Java's precedence the test reads (non-null and QuoteFragment2) or QuoteInfoFragment,
	 * and instanceof is false for null, so it means either quote fragment. On a quote page the
	 * code is selected and the page reset, and nothing happens when the page is null; elsewhere
	 * the code becomes the primary code and menu 40 opens.
	 */
	private static void openTarget(String code) {
		if (primaryFragment != null
				&& primaryFragment instanceof QuoteFragment2 || primaryFragment instanceof QuoteInfoFragment) {
			QuotePageFragment page = null;
			if (primaryFragment instanceof QuoteFragment2) {
				QuoteFragment2 fragment = (QuoteFragment2) primaryFragment;
				page = fragment.quoteChild;
			} else if (primaryFragment instanceof QuoteInfoFragment) {
				QuoteInfoFragment fragment = (QuoteInfoFragment) primaryFragment;
				page = fragment.detailFragment;
			}
			if (page == null) {
				return;
			}

			primaryFragment.onCodeSelected(code);
			page.resetToFirstPage(code);
		} else {
			setPrimaryQuoteCode(code);
			ModuleManager.changeMainMenuByChild(40, 0);
		}
	}

	/**
	 * quoteMode "0", "1" and "2" pick the matching company name, but because isPlanAllowed returns
	 * true the delayed name is what gets returned.
	 */
	public static String getDefaultTitleText() {
		String companyNameRes = "";
		String isRestricted = null;
		isRestricted = getString2(StringIds.quoteMode);
		if (!TextUtils.isEmpty(isRestricted)) {
			if (isRestricted.equals("0")) {
				companyNameRes = getString2(StringIds.companyNameSnapshot);
			} else if (isRestricted.equals("1")) {
				companyNameRes = getString2(StringIds.companyNameStreaming);
			} else if (isRestricted.equals("2")) {
				companyNameRes = getString2(StringIds.companyNameDelayed);
			}
		}
		return isPlanAllowed() ? getString2(StringIds.companyNameDelayed)
				: companyNameRes;
	}

	/**
	 * Example in the old layout: "&token=" + normalToken + "&uid=BMPuser". A null token is
	 * concatenated as the text "null".
	 */
	public static String buildAuthQuery() {
		return "&token=" + getActiveToken() + "&uid=" + getUserId();
	}

	/**
	 * Clears the swap first, which copies secondary into primary, even if it then returns early
	 * because there is no content fragment. Otherwise it shows the secondary fragment and hides
	 * the content fragment, sliding when asked.
	 */
	public static void showSecondaryFragment(boolean isSlide) {
		try {
			setFragmentSwapped(false);
			if (contentFragment == null) {
				return;
			}
			FragmentTransaction transaction = currentActivity
					.getSupportFragmentManager().beginTransaction();
			if (isSlide) {
				transaction.setCustomAnimations(AnimRes.slideOutEnter, AnimRes.slideOutExit);
			}
			transaction.show(secondaryFragment);
			transaction.hide(contentFragment);
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing for restricted SH or SZ codes or while already swapped. Otherwise it stores the
	 * code, swaps (copying primary into secondary), removes the old content fragment and creates a
	 * new one: QuoteFragment2 for a logged-in user in the new layout, and QuoteInfoFragment
	 * otherwise.
	 */
	public static void showSecondaryContent(int containerViewId, String code, boolean isSlide) {
		if (resolveMarketType(code) == 1 && LoginState.isShRestricted()
				|| resolveMarketType(code) == 2 && LoginState.isSzRestricted()) {
			return;
		}
		if (fragmentSwapped) {
			return;
		}
		setSecondaryQuoteCode(code);
		setFragmentSwapped(true);
		if (contentFragment != null) {
			currentActivity.getSupportFragmentManager().beginTransaction()
					.remove(contentFragment).commitAllowingStateLoss();
			setContentFragment(null);
		}
		if (useNewLayout && LoginState.isLoggedIn()) {
			setContentFragment(new QuoteFragment2());
		} else {
			StockDisplayUtil.configNeedRt(LoginState.getAccountType());
			setContentFragment(new QuoteInfoFragment());
		}
		FragmentTransaction transaction = currentActivity
				.getSupportFragmentManager().beginTransaction();
		if (isSlide) {
			transaction.setCustomAnimations(AnimRes.slideInEnter, AnimRes.slideInExit);
		}
		transaction.hide(secondaryFragment);
		// The content fragment has just been created, so this adds it to the container.
		if (!contentFragment.isAdded()) {
			transaction.add(containerViewId, contentFragment);
		} else {
			transaction.show(contentFragment);
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Null is ignored. The theme is applied to the activity before it is stored, so helpers that
	 * read theme attributes from currentActivity see that theme.
	 */
	public static void setCurrentActivity(FragmentActivity activity) {
		if (activity == null) {
			return;
		}
		activity.setTheme(StringIds2.strResA);
		currentActivity = activity;
	}

	/**
	 * An empty "pro" value or one in HK or TW gives regionFlag "" and marketFlag "Y", and any
	 * other value gives "N" for both. A parse or network failure only resets regionFlag to "" and
	 * leaves marketFlag as it was.
	 */
	private static void fetchRegionFallback() {
		RequestCommand.send4StringData(new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String region = jsonObject.optString("pro");
					if (TextUtils.isEmpty(region) || isHkOrTwRegion(region)) {
						regionFlag = "";
						marketFlag = "Y";
					} else {
						regionFlag = "N";
						marketFlag = "N";
					}
					broadcastWidgetRefresh();
				} catch (Exception e) {
					e.printStackTrace();
					regionFlag = "";
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				regionFlag = "";
			}
		}, AppHelper.getString2(StringIds.regionFallbackUrl), null);
	}

	/**
	 * A locale containing both "zh" and "CN" sets both flags to "N" without a network call.
	 * Otherwise the lookup applies these rules: a mainland country with an empty or HK/TW region
	 * gives ""/"Y", another mainland region gives "N"/"N", and a non-mainland country gives
	 * ""/"Y". Any failure falls back to fetchRegionFallback.
	 */
	public static void detectRegion() {
		Locale locale = SettingHelper.getSystemLocale(appContext);
		if (locale.toString().contains("zh")
				&& locale.toString().contains("CN")) {
			regionFlag = "N";
			marketFlag = "N";
			broadcastWidgetRefresh();
			return;
		}
		RequestCommand.send4StringData(new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject dataObj = new JSONObject(result).getJSONObject("data");
					String country = dataObj.optString("country");
					String region = dataObj.optString("region");
					if (isMainlandRegion(country)) {
						if (TextUtils.isEmpty(region) || isHkOrTwRegion(region)) {
							regionFlag = "";
							marketFlag = "Y";
						} else {
							regionFlag = "N";
							marketFlag = "N";
						}
					} else {
						regionFlag = "";
						marketFlag = "Y";
					}
					broadcastWidgetRefresh();
				} catch (Exception err) {
					fetchRegionFallback();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				fetchRegionFallback();
			}
		}, AppHelper.getString2(StringIds.regionLookupUrl), null);
	}

	/**
	 * Acts only when regionFlag is "N" and the user has never saved upDownColor. In that case it
	 * sets the widget color setting to 0 and sends the four widget refresh broadcasts. Exceptions
	 * are printed.
	 */
	private static void broadcastWidgetRefresh() {
		try {
			if ("N".equals(AppHelper.getRegionFlag())) {
				if (SettingHelper.prefs == null) {
					SettingHelper.prefs = appContext.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
				}
				if (!SettingHelper.prefs.contains("upDownColor")) {
					SettingHelper.upDownColor4Widget = 0;
					appContext.sendBroadcast(
							new Intent().setAction("com.talrotia.library.android.widget.click.refresh.2x1"));
					appContext.sendBroadcast(
							new Intent().setAction("com.talrotia.library.android.widget.click.refresh.4x1"));
					appContext.sendBroadcast(
							new Intent().setAction("com.talrotia.library.android.widget.click.refresh.4x2"));
					appContext.sendBroadcast(
							new Intent().setAction("com.talrotia.library.android.widget.click.refresh.4x3"));
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	public static String getRegionFlag() {
		return regionFlag;
	}

	public static String getMarketFlag() {
		return marketFlag;
	}

	/**
	 * Replaces every parameter containing "type=RELATEDSTOCK" with that text followed by the code,
	 * then joins the parameters with a trailing '&'. Example: "a=1&type=RELATEDSTOCKX" with code
	 * "Y" becomes "a=1&type=RELATEDSTOCKY&". The next split drops the empty last field, so
	 * repeated calls do not pile up separators.
	 */
	public static void updateRelatedStockType(String code) {
		String[] params = relatedStockParams.split("&");
		for (int i = 0; i < params.length; ++i) {
			if (params[i].contains("type=RELATEDSTOCK")) {
				params[i] = "type=RELATEDSTOCK" + code;
			}
		}
		String result = "";
		for (int i = 0; i < params.length; ++i) {
			result = result + params[i] + "&";
		}
		relatedStockParams = result;
	}

	/**
	 * Example: ("1", "") gives "1 - N/A", and two empty values give "".
	 */
	public static String formatRange(String from, String to) {
		if (TextUtils.isEmpty(from) && TextUtils.isEmpty(to)) {
			return "";
		}
		String start = "" + (TextUtils.isEmpty(from) ? "N/A" : from) + " - ";
		return start + (TextUtils.isEmpty(to) ? "N/A" : to);
	}

	/**
	 * Example: ("", "5") gives "-- - 5", and two empty values give "--".
	 */
	public static String formatRangeOrDash(String from, String to) {
		if (TextUtils.isEmpty(from) && TextUtils.isEmpty(to)) {
			return "--";
		}
		String start = "" + (TextUtils.isEmpty(from) ? "--" : from) + " - ";
		return start + (TextUtils.isEmpty(to) ? "--" : to);
	}

	public static void setListPageSize(int size) {
		listPageSize = size;
	}

	/**
	 * Each non-zero value gets a width proportional to its share of totalWidth, raised to at least
	 * its digit count times charWidth. Zero values get width 0 and are hidden, and the largest
	 * value, with ties going to the first, takes whatever width is left. Example: width 300,
	 * values 80/15/5 and charWidth 20 give 235, 45 and 20.
	 */
	public static void layoutVolumeBars(TransTextView firstView, TransTextView secondView, TransTextView thirdView,
			long first, long second, long third, float totalWidth) {
		if (firstView != null && secondView != null && thirdView != null) {
			firstView.setIsPost(false);
			secondView.setIsPost(false);
			thirdView.setIsPost(false);
			int charWidth = (int) (density * 10.0f * fontScale);
			long total = first + second + third;
			boolean firstLargest = true;
			boolean secondLargest;
			boolean thirdLargest;
			if (first >= second && first >= third) {
				secondLargest = false;
				thirdLargest = false;
			} else if (second >= first && second >= third) {
				thirdLargest = false;
				secondLargest = true;
				firstLargest = false;
			} else {
				secondLargest = false;
				thirdLargest = true;
				firstLargest = false;
			}
			double totalValue = total;
			double width = totalWidth;
			// each bar is at least wide enough for its digits
			int firstWidth = (int) (first / totalValue * width);
			int firstMin = String.valueOf(first).length() * charWidth;
			if ((int) first != 0) {
				if (firstWidth <= firstMin) {
					firstWidth = firstMin;
				}
			} else {
				firstWidth = 0;
			}
			int secondWidth = (int) (second / totalValue * width);
			int secondMin = String.valueOf(second).length() * charWidth;
			if ((int) second != 0) {
				if (secondWidth <= secondMin) {
					secondWidth = secondMin;
				}
			} else {
				secondWidth = 0;
			}
			int thirdWidth = (int) (third / totalValue * width);
			int thirdMin = String.valueOf(third).length() * charWidth;
			if ((int) third != 0) {
				if (thirdWidth <= thirdMin) {
					thirdWidth = thirdMin;
				}
			} else {
				thirdWidth = 0;
			}
			firstView.setVisibility(firstWidth == 0 ? View.GONE : View.VISIBLE);
			secondView.setVisibility(secondWidth == 0 ? View.GONE : View.VISIBLE);
			thirdView.setVisibility(thirdWidth == 0 ? View.GONE : View.VISIBLE);
			// the largest bar takes the remaining width
			if (firstLargest) {
				firstView.setViewSize((int) totalWidth - secondWidth - thirdWidth, -1);
				secondView.setViewSize(secondWidth, -1);
				thirdView.setViewSize(thirdWidth, -1);
			} else if (secondLargest) {
				secondView.setViewSize((int) totalWidth - firstWidth - thirdWidth, -1);
				firstView.setViewSize(firstWidth, -1);
				thirdView.setViewSize(thirdWidth, -1);
			} else if (thirdLargest) {
				thirdView.setViewSize((int) totalWidth - firstWidth - secondWidth, -1);
				firstView.setViewSize(firstWidth, -1);
				secondView.setViewSize(secondWidth, -1);
			}
			secondView.setBackgroundColor(Color.rgb(214, 222, 228));
			secondView.setTextColor(Color.WHITE);
			firstView.setTextColor(Color.WHITE);
			thirdView.setTextColor(Color.WHITE);
			firstView.setText("" + first);
			secondView.setText("" + second);
			thirdView.setText("" + third);
		}
	}

	/**
	 * Empty strings count as missing. SC uses sc and then en, ENG uses en and then tc, and any
	 * other language uses tc and then en. The result is "" when both candidates are missing.
	 * Example: in SC with sc="" and en="X", the result is "X".
	 */
	public static String pickByLanguage(Object tcValue, Object scValue, Object enValue) {
		String result = "";
		if ("".equals(tcValue)) {
			tcValue = null;
		}
		if ("".equals(scValue)) {
			scValue = null;
		}
		if ("".equals(enValue)) {
			enValue = null;
		}
		if (SettingHelper.checkLan(SettingHelper.SC)) {
			if (scValue == null) {
				if (enValue != null) {
					result = "" + enValue;
				}
			} else {
				result = "" + scValue;
			}
		} else if (SettingHelper.checkLan(SettingHelper.ENG)) {
			if (enValue == null) {
				if (tcValue != null) {
					result = "" + tcValue;
				}
			} else {
				result = "" + enValue;
			}
		} else if (tcValue == null) {
			if (enValue != null) {
				result = "" + enValue;
			}
		} else {
			result = "" + tcValue;
		}
		return result;
	}

	/**
	 * Empty strings count as missing. Setting "3" uses sc and then en, setting "2" uses tc and
	 * then en, and any other setting uses en and then tc. The result is "" when both candidates
	 * are missing.
	 */
	public static String pickByUsLanguage(Object tcValue, Object scValue, Object enValue) {
		String result = "";
		if ("".equals(tcValue)) {
			tcValue = null;
		}
		if ("".equals(scValue)) {
			scValue = null;
		}
		if ("".equals(enValue)) {
			enValue = null;
		}
		if (SettingHelper.checkUSLan("3")) {
			if (scValue == null) {
				if (enValue != null) {
					result = "" + enValue;
				}
			} else {
				result = "" + scValue;
			}
		} else if (SettingHelper.checkUSLan("2")) {
			if (tcValue == null) {
				if (enValue != null) {
					result = "" + enValue;
				}
			} else {
				result = "" + tcValue;
			}
		} else if (enValue == null) {
			if (tcValue != null) {
				result = "" + tcValue;
			}
		} else {
			result = "" + enValue;
		}
		return result;
	}

	/**
	 * Only a String code in the list below yields a description. Anything else returns "" and
	 * hides the badge. The badge always shows the fixed label text, while the description appears
	 * in the info popup when clickable. If the badge is not itself a text view, its text child and
	 * arrow are looked up inside it and the arrow is sized 6x5.
	 */
	public static String setRatingLabel(final View badge, Object typeCode, boolean clickable) {
		TypedArray array = currentActivity.obtainStyledAttributes(new int[]{AttrIds.typeBadgeBgColor, AttrIds.typeBadgeTextColor});
		int backgroundColor = array.getColor(0, Color.WHITE);
		int textColor = array.getColor(1, Color.WHITE);
		array.recycle();
		String description;
		if (typeCode instanceof String) {
			switch ((String) typeCode) {
				case "1":
					description = getString2(StringIds.typeDesc1);
					break;
				case "2":
					description = getString2(StringIds.typeDesc2);
					break;
				case "3":
					description = getString2(StringIds.typeDesc3);
					break;
				case "4":
					description = getString2(StringIds.typeDesc4);
					break;
				case "5":
					description = getString2(StringIds.typeDesc5);
					break;
				case "6":
					description = getString2(StringIds.typeDesc6);
					break;
				case "7":
					description = getString2(StringIds.typeDesc7);
					break;
				case "8":
					description = getString2(StringIds.typeDesc8);
					break;
				case "9":
					description = getString2(StringIds.typeDesc9);
					break;
				case "A":
					description = getString2(StringIds.typeDescA);
					break;
				case "C":
					description = getString2(StringIds.typeDescC);
					break;
				case "D":
					description = getString2(StringIds.typeDescD);
					break;
				case "E":
					description = getString2(StringIds.typeDescE);
					break;
				case "G":
					description = getString2(StringIds.typeDescG);
					break;
				case "H":
					description = getString2(StringIds.typeDescH);
					break;
				case "J":
					description = getString2(StringIds.typeDescJ);
					break;
				case "K":
					description = getString2(StringIds.typeDescK);
					break;
				case "Q":
					description = getString2(StringIds.typeDescQ);
					break;
				default:
					description = "";
					break;
			}
		} else {
			description = "";
		}
		if (!TextUtils.isEmpty(description)) {
			badge.setVisibility(View.VISIBLE);
			badge.setPadding(6, 3, 6, 3);
			TransTextView labelView;
			if (badge instanceof TransTextView) {
				labelView = (TransTextView) badge;
			} else {
				labelView = (TransTextView) badge.findViewById(ViewIds.badgeText);
				resizeView(badge.findViewById(ViewIds.arrowIcon), 6, 5);
			}
			labelView.setTextSize(9.0f);
			labelView.setText(getString2(StringIds.typeBadgeLabel));
			labelView.setTextColor(textColor);
			if (clickable) {
				final String popupText = description;
				badge.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AppHelper.showInfoPopup(badge, popupText);
					}
				});
			}
			GradientDrawable bkg = new GradientDrawable();
			bkg.setCornerRadius(getFontScale() * 2.0f * density);
			bkg.setColor(backgroundColor);
			setBackgroundCompat(badge, bkg);
			return description;
		}
		badge.setVisibility(View.GONE);
		return description;
	}

	/**
	 * Splits "MARKET.TYPE" on the first dot. When no session table is loaded even after asking
	 * DataLoadScreen, it parses the built-in pipe-separated table with the registered "18" parser
	 * or a new DetailParser and calls itself again. An empty or null code returns null.
	 */
	public static TimeRange getTimeRange(String code) {
		Parser parser = null;
		TimeRange range = null;
		if (code != null && !code.trim().equals("")) {
			String market;
			String type;
			if (code.split("\\.").length > 1) {
				market = code.split("\\.")[0];
				type = code.split("\\.")[1];
			} else {
				market = code.split("\\.")[0];
				type = null;
			}
			if (sessionRanges == null || sessionRanges.size() == 0) {
				sessionRanges = DataLoadScreen.getDetailMaps();
			}
			if (sessionRanges == null || sessionRanges.size() == 0) {
				// no session table loaded yet, parse the built-in default table
				if (DataLoadScreen.getParserRegistry() != null) {
					parser = DataLoadScreen.getParserRegistry().get("18");
				}
				(parser == null ? new DataLoadScreen.DetailParser() : parser)
						.parse("18", "108",
						"MDF,DEFAULT,930,1200,1230,1300,1600|MDF,4362,930,,,,1600|MDF,4363,930,,,,1600|HSIL,DEFAULT,930,1200,1230,1300,1600|HSIL,AHA,,,,,|HSIL,AHP,,,,,|HSIL,AHX,,,,,|HSIL,AHC,,,,,|PRS,DEFAULT,915,1200,1240,1300,1630|PRS,GDR,830,,,,1630|PRS,HS1,,,,,|PRS,HH1,,,,,|PRS,MH1,,,,,|PRS,MC1,,,,,|PRS,CU1,,,,,|ETNET,UPG_MTS,845,1200,,1230,1630|CIIS,DEFAULT,930,1130,1200,1300,1500|CSI,DEFAULT,930,1130,1200,1300,1500|SSCC,DEFAULT,930,1130,1230,1300,1500|SZSE,DEFAULT,930,1130,1230,1300,1500|PRS,CUS,830,,,,1630|PRS,CEU,830,,,,1630|PRS,CJP,830,,,,1630|PRS,CAU,830,,,,1630|PRS,UCN,830,,,,1630|PRS,CE1,,,,,|PRS,CJ1,,,,,|PRS,CA1,,,,,|PRS,UC1,,,,,|PRS,GDU,830,,,,1630|PRS,GR1,,,,,|PRS,GU1,,,,,");
				return getTimeRange(code);
			}
			// A known type is used directly and any other type falls back to DEFAULT. The
			// adjustments below change the TimeRange held inside sessionRanges, so later callers
			// see them too.
			Map<String, TimeRange> typeRanges = sessionRanges.get(market);
			if (typeRanges != null && type != null) {
				range = typeRanges.get(type);
				if (range == null) {
					range = typeRanges.get("DEFAULT");
				}
				// MS times are reset on every call from the current trade status: "R" gives 400 to
				// 930, "O" gives 930 to 1600, and anything else gives 930 to 2000.
				if (market.equals("MS")) {
					if ("R".equals(UsCoreHelper.tradeStatus)) {
						range.setOpenTime("400");
						range.setCloseTime("930");
					} else if ("O".equals(UsCoreHelper.tradeStatus)) {
						range.setOpenTime("930");
						range.setCloseTime("1600");
					} else {
						range.setOpenTime("930");
						range.setCloseTime("2000");
					}
				}
				// Example: a close of "100" becomes "2500", while "1630" is left as it is.
				if (market.equals("PRS") && !TextUtils.isEmpty(range.getCloseTime()) && TextUtils.isDigitsOnly(range.getCloseTime())) {
					try {
						int closeTime = Integer.valueOf(range.getCloseTime());
						// a close time after midnight is counted on the same day
						if (closeTime <= 600) {
							closeTime += 2400;
							range.setCloseTime(String.valueOf(closeTime));
						}
					} catch (Exception e) {
					}
				}
				// These fills run after the +2400 step, so a filled "2700" is not shifted again.
				// endsWith also matches longer types that end with the suffix.
				if (market.equals("PRS") && (type.endsWith("HS1") || type.endsWith("MH1"))) {
					if (TextUtils.isEmpty(range.getOpenTime())) {
						range.setOpenTime("1715");
					}
					if (TextUtils.isEmpty(range.getCloseTime())) {
						range.setCloseTime("2700");
					}
				}
				if (market.equals("PRS") && type.endsWith("HH1")) {
					if (TextUtils.isEmpty(range.getOpenTime())) {
						range.setOpenTime("1715");
					}
					if (TextUtils.isEmpty(range.getCloseTime())) {
						range.setCloseTime("2700");
					}
				}
				if (market.equals("PRS") && type.endsWith("HT2")) {
					if (TextUtils.isEmpty(range.getOpenTime())) {
						range.setOpenTime("1715");
					}
					if (TextUtils.isEmpty(range.getCloseTime())) {
						range.setCloseTime("2700");
					}
				}
				if (market.equals("PRS") && type.endsWith("MC1")) {
					if (TextUtils.isEmpty(range.getOpenTime())) {
						range.setOpenTime("1715");
					}
					if (TextUtils.isEmpty(range.getCloseTime())) {
						range.setCloseTime("2700");
					}
				}
				if (market.equals("PRS") && type.endsWith("CU1")) {
					if (TextUtils.isEmpty(range.getOpenTime())) {
						range.setOpenTime("1715");
					}
					if (TextUtils.isEmpty(range.getCloseTime())) {
						range.setCloseTime("2700");
					}
				}
				if (market.equals("PRS") && type.endsWith("DEFAULT")) {
					if (TextUtils.isEmpty(range.getOpenTime())) {
						range.setOpenTime("915");
					}
					if (TextUtils.isEmpty(range.getCloseTime())) {
						range.setCloseTime("1630");
					}
				}
			} else {
				// Reached when the market has no table or the code has no type. Known markets get
				// a fixed five-field list of open, morning close, break, afternoon open and close,
				// and unknown markets return null.
				String defaultTimes;
				if ("CIIS".equals(market) || "CSI".equals(market)) {
					defaultTimes = "930,1130,1200,1300,1500";
				} else if ("SZSE".equals(market) || "SSCC".equals(market)) {
					defaultTimes = "930,1130,1230,1300,1500";
				} else if ("PRS".equals(market)) {
					defaultTimes = "915,1200,1240,1300,1630";
				} else if ("HSIL".equals(market) || "MDF".equals(market)) {
					defaultTimes = "930,1200,1230,1300,1600";
				} else {
					defaultTimes = null;
				}
				if (!TextUtils.isEmpty(defaultTimes)) {
					range = new TimeRange();
					String[] times = defaultTimes.split(",");
					if (times != null && times.length == 5) {
						range.setOpenTime(times[0]);
						range.setMorningCloseTime(times[1]);
						range.setBreakTime(times[2]);
						range.setAfternoonOpenTime(times[3]);
						range.setCloseTime(times[4]);
					}
				}
			}
		}
		return range;
	}

	/**
	 * Rebuilds the row: the high badge is always added, even when hidden, and when firstOnly is
	 * set and it is visible the method returns 1 without adding the low badge. The row is hidden
	 * when neither badge is visible, and the result is the visible count from 0 to 2.
	 */
	public static int populateQuoteBadgesWithSize(PorDataStruct struct, LinearLayout tags, int textSize, boolean firstOnly) {
		int count = 0;
		if (tags == null) {
			return 0;
		}
		if (struct == null) {
			tags.setVisibility(View.GONE);
			return 0;
		}
		tags.setVisibility(View.VISIBLE);
		tags.removeAllViews();
		TransTextView highBadge = createHighBadge(struct);
		TransTextView lowBadge = createLowBadge(struct);
		float size = textSize;
		highBadge.setTextSize(size);
		lowBadge.setTextSize(size);
		tags.addView(highBadge);
		if (highBadge.getVisibility() == View.VISIBLE) {
			count = 1;
			if (firstOnly) {
				return 1;
			}
		}
		tags.addView(lowBadge);
		if (lowBadge.getVisibility() == View.VISIBLE) {
			count++;
		}
		if (count == 0) {
			tags.setVisibility(View.GONE);
		}
		return count;
	}

	/**
	 * Same flow as populateQuoteBadgesWithSize, but the badge creators get options, which set the
	 * long labels and text size, instead of a fixed size.
	 */
	public static int populateQuoteBadges(PorDataStruct struct, LinearLayout tags, boolean firstOnly, boolean... options) {
		int count = 0;
		if (tags == null) {
			return 0;
		}
		if (struct == null) {
			tags.setVisibility(View.GONE);
			return 0;
		}
		tags.setVisibility(View.VISIBLE);
		tags.removeAllViews();
		View highBadge = createHighBadge(struct, options);
		View lowBadge = createLowBadge(struct, options);
		tags.addView(highBadge);
		if (highBadge.getVisibility() == View.VISIBLE) {
			count = 1;
			if (firstOnly) {
				return 1;
			}
		}
		tags.addView(lowBadge);
		if (lowBadge.getVisibility() == View.VISIBLE) {
			count++;
		}
		if (count == 0) {
			tags.setVisibility(View.GONE);
		}
		return count;
	}

	/**
	 * Shows at most one status badge, in priority order suspended, then special, then flag,
	 * followed by any visible high and low badges. The description goes to overflowLayout when a
	 * price badge shares the row with a status badge or a special status, and stays in badgeLayout
	 * otherwise. All the views share one LayoutParams with a 5 px left margin.
	 */
	public static void populateStatusBadges(boolean useDividendFormat, LinearLayout badgeLayout, LinearLayout overflowLayout, PorDataStruct struct) {
		boolean hasPriceBadge = false;
		overflowLayout.removeAllViews();
		badgeLayout.removeAllViews();
		ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 0, 0, 0);
		boolean hasStatusBadge = false;
		if (struct.getSuspendedFlag() != null && "1".equals(struct.getSuspendedFlag())) {
			TransTextView view = new TransTextView(currentActivity, null);
			view.setPadding(6, 6, 6, 6);
			view.setLayoutParams(params);
			view.setTextSize(9.0f);
			hasStatusBadge = true;
			TypedArray array = currentActivity.obtainStyledAttributes(new int[]{AttrIds.suspendBadgeBgColor, AttrIds.suspendBadgeTextColor});
			view.setText(getString2(StringIds.suspendedLabel));
			badgeLayout.addView(view);
			GradientDrawable bkg = new GradientDrawable();
			bkg.setCornerRadius(getFontScale() * 3.0f * density);
			bkg.setColor(array.getColor(0, Color.WHITE));
			setBackgroundCompat(view, bkg);
			view.setTextColor(array.getColor(1, Color.WHITE));
			array.recycle();
		}
		if (struct.hasSpecialStatus() && !hasStatusBadge) {
			TransTextView view = new TransTextView(currentActivity, null);
			view.setPadding(6, 6, 6, 6);
			view.setLayoutParams(params);
			view.setTextSize(9.0f);
			hasStatusBadge = true;
			TypedArray array = currentActivity.obtainStyledAttributes(new int[]{AttrIds.specialBadgeBgColor, AttrIds.specialBadgeTextColor});
			view.setText(getString2(StringIds.specialLabel));
			badgeLayout.addView(view);
			GradientDrawable bkg = new GradientDrawable();
			bkg.setCornerRadius(getFontScale() * 3.0f * density);
			bkg.setColor(array.getColor(0, Color.WHITE));
			setBackgroundCompat(view, bkg);
			view.setTextColor(array.getColor(1, Color.WHITE));
			array.recycle();
		}
		if ((!TextUtils.isEmpty(struct.getPrimaryFlag()) && "1".equals(struct.getPrimaryFlag())
				|| !TextUtils.isEmpty(struct.getSecondaryFlag()) && "1".equals(struct.getSecondaryFlag())) && !hasStatusBadge) {
			TransTextView view = new TransTextView(currentActivity, null);
			view.setPadding(6, 6, 6, 6);
			view.setLayoutParams(params);
			view.setTextSize(9.0f);
			hasStatusBadge = true;
			TypedArray array = currentActivity.obtainStyledAttributes(new int[]{AttrIds.flagBadgeBgColor, AttrIds.flagBadgeTextColor});
			if (!TextUtils.isEmpty(struct.getPrimaryFlag()) && "1".equals(struct.getPrimaryFlag())) {
				view.setText(getString2(StringIds.flagPrimaryLabel));
			} else {
				view.setText(getString2(StringIds.flagSecondaryLabel));
			}
			badgeLayout.addView(view);
			GradientDrawable bkg = new GradientDrawable();
			bkg.setCornerRadius(getFontScale() * 3.0f * density);
			bkg.setColor(array.getColor(0, Color.WHITE));
			setBackgroundCompat(view, bkg);
			view.setTextColor(array.getColor(1, Color.WHITE));
			array.recycle();
		}
		View highBadge = createHighBadge(struct);
		if (highBadge.getVisibility() == View.VISIBLE) {
			highBadge.setLayoutParams(params);
			badgeLayout.addView(highBadge);
			hasPriceBadge = true;
		}
		View lowBadge = createLowBadge(struct);
		if (lowBadge.getVisibility() == View.VISIBLE) {
			lowBadge.setLayoutParams(params);
			badgeLayout.addView(lowBadge);
			hasPriceBadge = true;
		}
		if (struct.getDescription() != null) {
			String description;
			if (useDividendFormat) {
				description = StockDisplayUtil.formatDividendSummaryByFlag(struct.getDescription().trim(), true);
			} else {
				description = StockDisplayUtil.formatNumberByFlag(struct.getDescription(), true);
			}
			if (!TextUtils.isEmpty(description)) {
				TransTextView descView = new TransTextView(currentActivity, null);
				descView.setLayoutParams(params);
				descView.setPadding(6, 6, 6, 6);
				descView.setTextSize(9.0f);
				// Only the text after the first '|' is shown, as in setDescriptionText.
				descView.setText(description.contains("|") ? description.substring(description.indexOf('|') + 1) : description);
				if (hasStatusBadge && hasPriceBadge || struct.hasSpecialStatus() && hasPriceBadge) {
					overflowLayout.addView(descView);
				} else {
					badgeLayout.addView(descView);
				}
				TypedArray array = currentActivity.obtainStyledAttributes(new int[]{AttrIds.descBadgeBgColor, AttrIds.descBadgeTextColor,
						AttrIds.noticeBadgeBgColor, AttrIds.noticeBadgeTextColor, AttrIds.warningBadgeBgColor,
						AttrIds.warningBadgeTextColor, AttrIds.alertBadgeBgColor, AttrIds.alertBadgeTextColor});
				GradientDrawable bkg = new GradientDrawable();
				bkg.setCornerRadius(getFontScale() * 3.0f * density);
				bkg.setColor(array.getColor(0, Color.WHITE));
				setBackgroundCompat(descView, bkg);
				descView.setTextColor(array.getColor(1, Color.WHITE));
				array.recycle();
			}
		}
	}

	/**
	 * Theme colors are read even when hiding. keepTextSize leaves the caller's text size in place
	 * instead of forcing 9.
	 */
	public static void setSpecialBadge(TransTextView badgeView, boolean show, boolean keepTextSize) {
		TypedArray array = currentActivity.obtainStyledAttributes(new int[]{AttrIds.specialBadgeBgColor, AttrIds.specialBadgeTextColor});
		int backgroundColor = array.getColor(0, Color.WHITE);
		int textColor = array.getColor(1, Color.WHITE);
		array.recycle();
		if (show) {
			badgeView.setPadding(6, 6, 6, 6);
			if (!keepTextSize) {
				badgeView.setTextSize(9.0f);
			}
			badgeView.setText(getString2(StringIds.specialLabel));
			badgeView.setVisibility(View.VISIBLE);
			GradientDrawable bkg = new GradientDrawable();
			bkg.setCornerRadius(getFontScale() * 3.0f * density);
			bkg.setColor(backgroundColor);
			setBackgroundCompat(badgeView, bkg);
			badgeView.setTextColor(textColor);
			return;
		}
		badgeView.setVisibility(View.GONE);
	}

	/**
	 * Returns a hidden badge unless the high price passes a check. A negative parsed price returns
	 * it hidden straight away. The record check runs after the 52-week check and overwrites it, so
	 * a price of 12 with a yearHigh of 10 and a recordHigh of 11 shows the record label.
	 * upDownColor 0 uses the up palette.
	 */
	private static TransTextView createHighBadge(PorDataStruct struct, boolean... options) {
		TypedArray array = currentActivity.obtainStyledAttributes(new int[]{AttrIds.badgeRecordDownText, AttrIds.badgeRecordUpText,
				AttrIds.badgeYearDownText, AttrIds.badgeYearUpText, AttrIds.badgeRecordDownBg,
				AttrIds.badgeRecordUpBg, AttrIds.badgeYearDownBg, AttrIds.badgeYearUpBg});
		int recordDownText = array.getColor(0, Color.WHITE);
		int recordUpText = array.getColor(1, Color.WHITE);
		int yearDownText = array.getColor(2, Color.WHITE);
		int yearUpText = array.getColor(3, Color.WHITE);
		int recordDownBg = array.getColor(4, Color.WHITE);
		int recordUpBg = array.getColor(5, Color.WHITE);
		int yearDownBg = array.getColor(6, Color.WHITE);
		int yearUpBg = array.getColor(7, Color.WHITE);
		array.recycle();
		GradientDrawable bkg = new GradientDrawable();
		bkg.setCornerRadius(5.0f);
		TransTextView view = new TransTextView(currentActivity, null);
		if (options != null && options.length > 1 && options[1]) {
			view.setTextSize(12.0f);
		} else {
			view.setTextSize(9.0f);
		}
		view.setPadding(6, 3, 6, 3);
		view.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = (int) (getFontScale() * density);
		view.setLayoutParams(params);
		double price = StringUtil.parseDouble(struct.getHighPrice());
		if (price < 0.0) {
			return view;
		}
		double yearHigh = StringUtil.parseDouble(struct.getYearHigh());
		double recordHigh = StringUtil.parseDouble(struct.getRecordHigh());
		boolean longLabel = options != null && options.length > 0 && options[0];
		if (SettingHelper.upDownColor == 0) {
			if (yearHigh >= 0.0 && price > yearHigh) {
				view.setTextColor(yearUpText);
				bkg.setColor(yearUpBg);
				setBackgroundCompat(view, bkg);
				view.setText(longLabel ? getString2(StringIds.highTagLong) : getString2(StringIds.highTagShort));
				view.setVisibility(View.VISIBLE);
			}
			if (recordHigh >= 0.0 && price > recordHigh) {
				view.setTextColor(recordUpText);
				bkg.setColor(recordUpBg);
				setBackgroundCompat(view, bkg);
				view.setText(getString2(StringIds.recordHighTag));
				view.setVisibility(View.VISIBLE);
			}
		} else {
			if (yearHigh >= 0.0 && price > yearHigh) {
				view.setTextColor(yearDownText);
				bkg.setColor(yearDownBg);
				setBackgroundCompat(view, bkg);
				view.setText(longLabel ? getString2(StringIds.highTagLong) : getString2(StringIds.highTagShort));
				view.setVisibility(View.VISIBLE);
			}
			if (recordHigh >= 0.0 && price > recordHigh) {
				view.setTextColor(recordDownText);
				bkg.setColor(recordDownBg);
				setBackgroundCompat(view, bkg);
				view.setText(getString2(StringIds.recordHighTag));
				view.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	/**
	 * The low-side mirror of createHighBadge: the price must be below yearLow or recordLow, the
	 * record check again wins, and upDownColor 0 uses the down palette.
	 */
	private static TransTextView createLowBadge(PorDataStruct struct, boolean... options) {
		TypedArray array = currentActivity.obtainStyledAttributes(new int[]{AttrIds.badgeRecordDownText, AttrIds.badgeRecordUpText,
				AttrIds.badgeYearDownText, AttrIds.badgeYearUpText, AttrIds.badgeRecordDownBg,
				AttrIds.badgeRecordUpBg, AttrIds.badgeYearDownBg, AttrIds.badgeYearUpBg});
		int recordDownText = array.getColor(0, Color.WHITE);
		int recordUpText = array.getColor(1, Color.WHITE);
		int yearDownText = array.getColor(2, Color.WHITE);
		int yearUpText = array.getColor(3, Color.WHITE);
		int recordDownBg = array.getColor(4, Color.WHITE);
		int recordUpBg = array.getColor(5, Color.WHITE);
		int yearDownBg = array.getColor(6, Color.WHITE);
		int yearUpBg = array.getColor(7, Color.WHITE);
		array.recycle();
		GradientDrawable bkg = new GradientDrawable();
		bkg.setCornerRadius(5.0f);
		TransTextView view = new TransTextView(currentActivity, null);
		if (options != null && options.length > 1 && options[1]) {
			view.setTextSize(12.0f);
		} else {
			view.setTextSize(9.0f);
		}
		view.setPadding(6, 3, 6, 3);
		view.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = (int) (getFontScale() * density);
		view.setLayoutParams(params);
		double price = StringUtil.parseDouble(struct.getLowPrice());
		if (price < 0.0) {
			return view;
		}
		double yearLow = StringUtil.parseDouble(struct.getYearLow());
		double recordLow = StringUtil.parseDouble(struct.getRecordLow());
		boolean longLabel = options != null && options.length > 0 && options[0];
		if (SettingHelper.upDownColor == 0) {
			if (yearLow >= 0.0 && price < yearLow) {
				view.setTextColor(yearDownText);
				bkg.setColor(yearDownBg);
				setBackgroundCompat(view, bkg);
				view.setText(longLabel ? getString2(StringIds.lowTagLong) : getString2(StringIds.lowTagShort));
				view.setVisibility(View.VISIBLE);
			}
			if (recordLow >= 0.0 && price < recordLow) {
				view.setTextColor(recordDownText);
				bkg.setColor(recordDownBg);
				setBackgroundCompat(view, bkg);
				view.setText(getString2(StringIds.recordLowTag));
				view.setVisibility(View.VISIBLE);
			}
		} else {
			if (yearLow >= 0.0 && price < yearLow) {
				view.setTextColor(yearUpText);
				bkg.setColor(yearUpBg);
				setBackgroundCompat(view, bkg);
				view.setText(longLabel ? getString2(StringIds.lowTagLong) : getString2(StringIds.lowTagShort));
				view.setVisibility(View.VISIBLE);
			}
			if (recordLow >= 0.0 && price < recordLow) {
				view.setTextColor(recordUpText);
				bkg.setColor(recordUpBg);
				setBackgroundCompat(view, bkg);
				view.setText(getString2(StringIds.recordLowTag));
				view.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	/** The callers' name for pickByLanguage. */
	public static String selectByLanguage(Object tc, Object sc, Object en) { return pickByLanguage(tc, sc, en); }

	/** The callers' name for pickByUsLanguage. */
	public static String selectByUsLanguage(Object tc, Object sc, Object en) { return pickByUsLanguage(tc, sc, en); }

	/** The user id the quote login answers with ("userid"); the quote pages send it as userId. */
	public static String userId;

	/** Shows the special badge when the reach-limit flag (field 327) is set to a non-zero value. */
	public static void setLiveBadge(TransTextView badgeView, String limitFlag, boolean keepTextSize) {
		setSpecialBadge(badgeView, !TextUtils.isEmpty(limitFlag) && StringUtil.parseDoubleOrDefault(limitFlag, 0) != 0, keepTextSize);
	}

	/** Refills appResources from appContext when it is null, as the resource getters do on a failed lookup. */
	public static void prepare() {
		if (appResources == null && appContext != null) {
			appResources = appContext.getResources();
		}
	}

	/**
	 * The local-index list on the primary index server. localIndexSource "0" selects real-time and
	 * "1" delayed content, as IndexFragment2 does on the secondary server; otherwise delayed
	 * quoting decides.
	 */
	public static String getLocalIndexUrl() {
		String type = getString2(StringIds.localIndexSource);
		// Example: with an empty localIndexSource, a logged-in user gets contentType, because
		// isDelayedQuote is false once logged in.
		boolean realtime = "0".equals(type) || (!"1".equals(type) && !isDelayedQuote());
		return getString2(StringIds.indexDataUrl, realtime ? RequestCommand.contentType : RequestCommand.contentDlType);
	}

}
