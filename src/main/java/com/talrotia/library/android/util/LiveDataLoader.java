/*
 * Binds an observer to a LiveData keyed by the key array, and sets that LiveData to the key string
 * once every key is in AppHelper.selectedCodes. observeAndLoad first checks the keys with
 * isAllLoaded. If all are present it fires at once; otherwise it requests the missing ones:
 * "index_json" as a string fetch dispatched to the data store, keys containing "_US" as one US
 * snapshot, and the rest as one quote-list request. A shared DataReadyCallback, handed to each
 * request, rechecks all keys and fires only when none is missing.
 */
package com.talrotia.library.android.util;

import com.android.volley.VolleyError;

import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.talrotia.library.android.request.RequestCommand;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.log.AppFacade;
import market.MarketType;
import app.marketdata.CoreManager;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsCodeNameReceiver;
import app.marketdata.UsFieldKeys;
import com.ettrade.ssplus.android.mib.R;

public class LiveDataLoader {


	/**
	 * Returns true for null codes. Otherwise it refills notLoadedCodes with the codes absent from
	 * selectedCodes; for example, {A, B} with only A selected gives false and [B].
	 */
	private static boolean isAllLoaded(String[] codes, List<String> notLoadedCodes) {
		boolean allLoaded = true;
		if (codes == null) {
			return true;
		}
		if (notLoadedCodes != null) {
			notLoadedCodes.clear();
			notLoadedCodes.addAll(Arrays.asList(codes));
		}
		for (String code : codes) {
			if (!AppHelper.selectedCodes.contains(code)) {
				allLoaded = false;
			} else if (notLoadedCodes != null) {
				notLoadedCodes.remove(code);
			}
		}
		return allLoaded;
	}


	public static void observeAndLoad(LifecycleOwner owner,String[] keys, Observer<Object> observer) {
		if(keys == null||observer==null||owner==null){
			return;
		}
		// Arrays.toString gives, for example, "[A, B]", so arrays with equal contents in equal
		// order share one LiveData.
		final String key = Arrays.toString(keys);
		LiveDataRegistry.getInstance().getLiveData(key).observe(owner, observer);
		final List<String> reqList = new ArrayList<>();
		if (isAllLoaded(keys,reqList)) {
			// setValue is allowed only on the main thread, so other threads must use postValue.
			if(Looper.myLooper() == Looper.getMainLooper()){
				LiveDataRegistry.getInstance().getLiveData(key).setValue(key);
			}else{
				LiveDataRegistry.getInstance().getLiveData(key).postValue(key);
			}

		} else {
			final DataReadyCallback callback = new DataReadyCallback() {
				@Override
				public void onDataReady() {
					if (isAllLoaded(keys,null)) {
						if(Looper.myLooper() == Looper.getMainLooper()){
							LiveDataRegistry.getInstance().getLiveData(key).setValue(key);
						}else{
							LiveDataRegistry.getInstance().getLiveData(key).postValue(key);
						}
					}
				}
			};

			if (reqList.contains("index_json")) {
				reqList.remove("index_json");
				String urlPath = AppHelper.getString2(R.string.index_json_url);
				RequestCommand.send4StringData(new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A blank response neither stores data nor runs the recheck.
						if (!StringUtil.isBlankOrNull(response)) {
							StartupManager.getDataStore().dispatchData("index_json", response, true);
							callback.onDataReady();
						}
					}
				},null, urlPath, null);
			}
			if (reqList.size() > 0) {
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				};
				String reqStr = "", usReqStr = "";
				// For example, [X_US, Y, Z_US] gives usReqStr "X,Z" and reqStr "Y," with a
				// trailing comma.
				for (String keyCode : reqList) {
					if (keyCode.contains("_US"))
						usReqStr += (usReqStr.isEmpty() ? "" : ",") + keyCode.replace("_US", "");
					else
						reqStr += keyCode + ",";
				}
				if (!TextUtils.isEmpty(reqStr)) {
					RequestCommand.requestQuoteData(callback, errorListener, AppFacade.getFormattedString(R.string.quote_list_url), reqStr);
				}
				if (!TextUtils.isEmpty(usReqStr)) {
					CoreManager.getInstance().getCore().requestSnapshot(UsFieldKeys.us458CodePrefix + usReqStr, new UsCodeNameReceiver(callback),
							MarketType.US_CORE, SnapshotApiRegistry.getApi("commonList"),
							StockDisplayUtil.splitToList(usReqStr, ","), new HashMap<String, Object>(), 0);
				}
			}
		}
	}

	public interface DataObserver extends Observer<Object> {

	}

	public interface DataReadyCallback {

		void onDataReady();
	}


}
