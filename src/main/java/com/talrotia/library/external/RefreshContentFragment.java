/*
 * Base fragment that starts a data request only while it is visible, laid out and not paused. It
 * waits until every code it needs is in AppHelper.selectedCodes and then hands off to the
 * subclass's sendRequest. The hasSend and hasWait flags stop a request or a wait from starting
 * twice until removeRequestsAndTimer or prepareForReWait108 resets them. Data reaches subclasses
 * through two main-thread handlers: mHandler sends REFRESH_DATA lists to _refresh and any other
 * message to _refreshUI, while msgHandler drains objects queued by addMsg, in order, into
 * handleMsg. A touch-blocking loading overlay is hidden again after twenty seconds if nothing else
 * hides it.
 */
package com.talrotia.library.external;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;

import app.log.Logger;
import app.marketdata.CoreManager;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsCodeNameReceiver;
import app.marketdata.UsFieldKeys;
import app.resources.ResourceIds;
import app.resources.StockSearchPopup;
import app.resources.StringIds;

import app.quote7.DataItem;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StartupManager;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.PullToRefreshLayout;

import market.MarketType;

import app.model2.DataGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * <pre>
 * this class is a ABSTRACT class for fragments that need to refresh.
 * (1) performRequest: shows the loading view and does request by calling following methods.
 *      - startWait: to check and wait for codes to be ready, then it will call dispatchRequest to
 *                   do request.
 *      - dispatchRequest: do actual data request
 * (2) readBundleData:  called before performRequest when the fragment is resumed or becomes visible.
 * (3) sendRequest / _refresh / _refreshUI: following the flow of request/receive/update.
 * (4) removeRequestsAndTimer: cancels the wait timer and resets the request flags.
 * </pre>
 */
@Keep
public abstract class RefreshContentFragment extends Fragment {
	public static Map<String, Map<String, List<String>>> codeFieldMapping=new HashMap<String, Map<String,List<String>>>();
	public RefreshContentFragment child;

	public interface RefreshListener {
		void onCodesChanged(String[] code108);
		void onRefreshStart();
	}
	public interface RefreshDataListener {
		void onLoadCodes(String[] codes);
		void onLoadStart();
		void onLoadResult(DataGroup datas);
	}
	public interface ContentProvider {
		String getFieldValue(String fid);
		void onContentReady();
	}
	private static final String TAG = "RefreshContentFragment";
	/**
	 * UIREADY is sent when the visibility thread finishes, and it reaches subclasses through the
	 * default branch of mHandler, which calls _refreshUI.
	 */
	protected static final int UIREADY = 10086;
	public static final int REFRESH_DATA = 756934658;
	public List<String> codes = Collections.synchronizedList(new ArrayList<String>());
	public List<String> usCodes = Collections.synchronizedList(new ArrayList<String>());
	protected String[] code108;
	public Map<String, Object> resultMap = new HashMap<String, Object>();

	protected List<String> fieldList =Collections.synchronizedList(new ArrayList<String>());
	protected List<String> usFieldList =Collections.synchronizedList(new ArrayList<String>());
	protected TimerTask timerTask108;
	protected Timer timer108;
	protected boolean isVisible = true;
	protected boolean isStruct108 = false;
	/**
	 * Maps a key to the fields that matter for it. When this map is empty, isNeedRefreshContent
	 * returns true for every key.
	 */
	public Map<String,List<String>> codeFields = new HashMap<String,List<String>>();
	public boolean hasSend = false;
	public boolean isRefreshing = false;
	public boolean isClickRefresh = false;
	public PullToRefreshLayout swipe;
	protected StockSearchPopup keyboard;
	/**
	 * Rebuilt by each isContainCode call. It holds the required codes that are not yet in
	 * AppHelper.selectedCodes, and startWait turns them into requests.
	 */
	protected List<String> code108NeedRequest;

	/**
	 * The write lock is taken for both adding and removing, because both change msgList. addMsg
	 * may be called from any thread, while getMsg runs on the handler's thread.
	 */
	private final ReentrantReadWriteLock msgListLock = new ReentrantReadWriteLock();
	protected List<Object> msgList = new ArrayList<Object>();

	/**
	 * Clearing isRefreshing lets setLoadingVisibility work again. swipe must already be set before
	 * this is called.
	 */
	protected void compeleteRefresh() {
		isRefreshing = false;
		swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
	}
	/**
	 * True before onResume sets hadInitializeLayout and again after onDestroyView clears it. While
	 * it is true, both handlers drop incoming data instead of touching views.
	 */
	private boolean interceptRefreshing(){
		return !hadInitializeLayout;
	}

	/**
	 * handling message allowing refresh operations on UI (called in handleMessage)
	 */
	@Keep
	public abstract void _refreshUI(Message msg);

	/**
	 * preparing data from new data-updated (called in handleMessage)
	 */
	@SuppressWarnings("unchecked")
	public void _refresh(List<DataItem> list){
	}

	/**
	 * dispatch request for data refresh.
	 */
	@Keep
	public abstract void sendRequest();

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case REFRESH_DATA:
					try {
						// An empty list, or a layout that is not yet ready, clears
						// AppHelper.isTesting instead of calling _refresh. Any exception in this
						// branch is only printed, including a ClassCastException when obj is not a
						// list.
						if(!interceptRefreshing()&&((List<DataItem>) msg.obj).size()>0) {
							_refresh((List<DataItem>) msg.obj);
						}else{
							AppHelper.isTesting = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					if (!interceptRefreshing()) {
						_refreshUI(msg);
					}
					break;
			}
		}

	};

	public boolean hadInitializeLayout = false;

	/**
	 * The overlay is added after v, so it draws on top of the content. Its touch listener returns
	 * true, which consumes every touch so the content under it cannot be used while it shows. It
	 * starts out GONE.
	 */
	protected View createView(View v){
		FrameLayout frame = new FrameLayout(AppHelper.currentActivity);
		frame.addView(v);
		loading = (RelativeLayout) LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.fragmentLoading, null);
		loading.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		loading.setVisibility(View.GONE);
		frame.addView(loading);
		return frame;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because this is posted, isVisible is read only after the current main-thread message
		// finishes, so a visibility change made in the meantime is taken into account.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isVisible)
					AppHelper.setRefreshFragment(RefreshContentFragment.this);
			}
		});
	}

	/**
	 * store new data
	 */
	public void addMsg(Object msg) {
		msgListLock.writeLock().lock();
		try {
			msgList.add(msg);
		} finally {
			msgListLock.writeLock().unlock();
		}
		// One handler message is sent for each addMsg, but each message drains the whole queue. A
		// later message may therefore find the queue empty and do nothing.
		msgHandler.sendMessage(msgHandler.obtainMessage());
	}

	private Object getMsg() {
		msgListLock.writeLock().lock();
		try {
			// The queue is first in, first out. It returns null once it is empty, and that null
			// ends the drain loop in msgHandler.
			return msgList.size() > 0 ? msgList.remove(0) : null;
		} finally {
			msgListLock.writeLock().unlock();
		}
	}

	public Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Object m;
			while ((m = getMsg()) != null) {
				Logger.debug(TAG, "handleMessage (1) from "
						+ (SystemClock.uptimeMillis() - msg.getWhen())
						+ "ms ago, msg: ");
				try {
					handleMsg(m);
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
				Logger.debug(TAG,
						"handleMessage (2) from "
								+ (SystemClock.uptimeMillis() - msg.getWhen())
								+ "ms ago, msg: ");
			}
		}
	};

	protected void handleMsg(Object msg) {
	}

	/**
	 * Safety timeout that setLoadingVisibility arms: it hides a loading overlay that is still
	 * showing and turns pull-to-refresh back on in AppHelper.primaryFragment.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			if (loading.getVisibility() != View.GONE) {
				loading.setVisibility(View.GONE);
				AppHelper.primaryFragment.setRefreshEnabled(true);
			}
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			isVisible = true;
			AppHelper.setRefreshFragment(RefreshContentFragment.this);
			// This worker polls every 100 ms until onResume has laid out the fragment or the
			// fragment pauses. readBundleData and performRequest then run on this worker thread,
			// not on the main thread. UIREADY is sent whether or not a request was made.
			Thread thread = new Thread() {
				@Override
				public void run() {
					while (!iSOnPause && !hadInitializeLayout) {
						try {
							Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (!iSOnPause && isVisible && !hasSend) {
						AppHelper.listTouched=false;
						AppHelper.listScrolling=false;
						readBundleData();
						performRequest();
					}
					mHandler.sendEmptyMessage(UIREADY);
				}
			};
			thread.start();
		} else {
			// The timer is cancelled and the flags reset only when the fragment goes from visible
			// to hidden, not on repeated hide calls.
			if (isVisible) {
				removeRequestsAndTimer();
			}
			isVisible = false;
		}
	}

	public void setLoadingVisibility(final boolean visibility) {
		// The call does nothing before a loading view exists or while isRefreshing is set. The
		// view change itself is posted to mHandler, so it happens on the main thread.
		if (loading == null || isRefreshing) {
			return;
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (visibility) {
					if (loading.getVisibility() != View.VISIBLE) {
						loading.setVisibility(View.VISIBLE);
						AppHelper.primaryFragment.setRefreshEnabled(false);
					}
				} else {
					if (loading.getVisibility() != View.GONE) {
						loading.setVisibility(View.GONE);
						AppHelper.primaryFragment.setRefreshEnabled(true);
					}
				}
			}
		});
		// Each call restarts the 20 s timeout, counting from the latest show or hide request. The
		// timeout is armed only while the fragment is visible.
		mHandler.removeCallbacks(run);
		if (isVisible) {
			mHandler.postDelayed(run, 20000);
		}
	}
	
	public void updateAccount(String acc) {
	};

	public void performRequest(){
		AppHelper.refreshFailed=false;
		if(AppHelper.getRefreshHandler() != null)
			AppHelper.getRefreshHandler().onHide();
		setLoadingVisibility(true);

		// Once isStruct108 is set, codes have already been checked and structured, so the request
		// goes straight out without waiting again.
		if (isStruct108) {
			dispatchRequest();
		}else {
			startWait(code108);
		}
	}

	protected void readBundleData() {
	};

	public boolean iSOnPause = false;
	@Override
	public void onResume() {
		super.onResume();
		AppHelper.isTesting = false;
		hadInitializeLayout = true;
		iSOnPause = false;
		// This is the same guard as in the visibility thread. Since hasSend is set by
		// dispatchRequest, a request already sent from one path is not repeated by the other.
		if (isVisible && !hasSend) {
			AppHelper.listTouched=false;
			AppHelper.listScrolling=false;
			readBundleData();
			performRequest();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		iSOnPause = true;
		InputMethodManager imm = (InputMethodManager) AppHelper.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(keyboard!=null)
			imm.hideSoftInputFromWindow(keyboard.getSearchInput().getWindowToken(), 0);
		if (isVisible && hasSend) {
			removeRequestsAndTimer();
		}
	}

	/**
	 * isStruct108 is kept, so the next performRequest skips startWait. Resetting hasSend and
	 * hasWait lets both a new request and a new wait start.
	 */
	protected void removeRequestsAndTimer() {
		if (timer108 != null)
			timer108.cancel();
		hasSend=false;
		hasWait=false;
	}
	/**
	 * structing data using code108, called once the required codes are available.
	 */
	public void structList() {
	}

	public boolean refreshChildAndScrollTop(){
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		hadInitializeLayout = false;
		// The global refresh fragment is cleared when none is set or when it has the same class
		// name. Because only names are compared, another instance of the same class is cleared
		// too.
		if (isVisible&&(AppHelper.getRefreshFragment()==null || AppHelper.getRefreshFragment().getClass().getName().equals(getClass().getName()))) {
			AppHelper.setRefreshFragment(null);
		}
	}
	protected boolean hasWait = false;
	public void startWait(final String[] code108){
		if(hasWait){
			return;
		}
		hasWait=true;
		// Besides checking, isContainCode rebuilds code108NeedRequest, which the code below reads.
		if (isContainCode(code108)) {
			structList();
			isStruct108 = true;
			dispatchRequest();
		} else {
			RefreshWaitErrorListener errorListener=new RefreshWaitErrorListener();
			// The index_json and future_json entries start data-store requests instead of quote
			// requests. They are removed first so they are not joined into the code strings.
			if(code108NeedRequest.contains("index_json")){
				code108NeedRequest.remove("index_json");
				StartupManager.getDataStore().requestIndexJson(errorListener);
			}
			if(code108NeedRequest.contains("future_json")){
				code108NeedRequest.remove("future_json");
				StartupManager.getDataStore().requestFutureJson(errorListener);
			}
			
			if(code108NeedRequest!=null&&code108NeedRequest.size()>0){
				String codeField="";
				String usCodeField="";
				for(String code:code108NeedRequest){
					// US codes lose the "_US" suffix, e.g. "AAPL_US" becomes "AAPL", and are joined
					// with commas between them. Other codes are joined with a trailing comma, e.g. "700,5,".
					if(code.contains("_US")){
						usCodeField+=(usCodeField.isEmpty() ? "" : ",") + code.replace("_US","");
					}else{
						codeField += code + ",";
					}
				}
				if(!TextUtils.isEmpty(codeField)){
					RequestCommand.requestQuoteData(null, errorListener, AppHelper.getString(StringIds.quoteRequest), codeField);
				}
				if(!TextUtils.isEmpty(usCodeField)){
					// US codes go out as one snapshot request, keyed by the US prefix plus the
					// comma list. The same list is also split back into separate codes and passed
					// along.
					CoreManager.getInstance().getCore().requestSnapshot(UsFieldKeys.us458CodePrefix + usCodeField,
							new UsCodeNameReceiver(), MarketType.US_CORE, SnapshotApiRegistry.getApi("commonList"),
							StockDisplayUtil.splitToList(usCodeField, ","),
							new HashMap<String, Object>(), 0);
				}
			}

			// Any earlier timer is cancelled first, so only one poller is running.
			if(timer108!=null){
				timer108.cancel();
			}
			timer108=new Timer();
			// The task runs at once and then every 500 ms on the Timer's own thread, so structList
			// and dispatchRequest run off the main thread. Each tick calls isContainCode again,
			// which rewrites code108NeedRequest. Polling stops only when all codes are present,
			// when a request error occurs or when removeRequestsAndTimer runs.
			timerTask108=new TimerTask() {
				@Override
				public void run() {
					if (isContainCode(code108)) {
						timer108.cancel();
						structList();
						isStruct108 = true;
						dispatchRequest();
					}
				}
			};
			timer108.schedule(timerTask108, 0, 500);
		}
	}
	/**
	 * After a failed code request, polling stops and the wait flags are cleared, so the next
	 * performRequest checks the codes again and asks for them again.
	 */
	class RefreshWaitErrorListener extends AppHelper.RefreshErrorListener{
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			if (timer108 != null) {
				timer108.cancel();
			}
			prepareForReWait108();
		}
	};
	
	public void prepareForReWait108() {
		isStruct108 = false;
		hasWait = false;
	}

	public boolean onBackPressed(){
		return false;
	}
	public void dispatchRequest() {
		hasSend = true;
		sendRequest();
	}

	/**
	 * Example: with codeFields {"700": ["last"]}, key "700" and infoList ["vol", "last"], the
	 * result is true. Key "5" gives false because it is not in the map. An empty or null
	 * codeFields gives true for any key.
	 */
	public boolean isNeedRefreshContent(String key,List<String> infoList){
		if (codeFields != null && codeFields.size()>0) {
			boolean refresh=false;
			if (codeFields.containsKey(key)) {
				for(int x=0;x<infoList.size();x++){
					String field=infoList.get(x);
					try{
						if (codeFields.get(key).contains(field)){
							refresh=true;
							break;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			if (refresh) {
				return true;
			}
			return false;
		}else{
			return true;
		}
	}

	/**
	 * A null requireCodes counts as all present. Example: ["700", "AAPL_US"] when selectedCodes
	 * contains only "700" returns false and leaves code108NeedRequest as ["AAPL_US"].
	 */
	public boolean isContainCode(String[] requireCodes) {
		code108NeedRequest = StockDisplayUtil.arrayToList(requireCodes);
		if(requireCodes == null)
			return true;
		boolean isMapp=true;
		for (String currentCode : requireCodes) {
			if (!AppHelper.selectedCodes.contains(currentCode)) {
				isMapp = false;
			}else{
				code108NeedRequest.remove(currentCode);
			}
		}
		return isMapp;
	}

	/*
	 * loading view
	 */
	private View loading;
	public View getLoading() {
		return loading;
	}
	/**
	 * This sets up a loading view supplied by the caller in the same way createView sets up its
	 * inflated one: it consumes touches and starts hidden. A null view is stored without further
	 * setup.
	 */
	public void setLoading(View loading) {
		this.loading = loading;
		if (null == loading)
			return;
		loading.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		loading.setVisibility(View.GONE);
	}

	public Map<String, Object> getResultMap() {
		return resultMap;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Queued toasts are dropped when the fragment leaves its activity.
		CustomToast.clearQueue();
	}

}
