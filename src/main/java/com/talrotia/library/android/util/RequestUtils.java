/*
 * Sends the app's HTTP traffic through one shared Volley queue and passes data and order commands
 * on to a DataSink. The HTTP helpers take parameters as a query-style string, turn it into a map
 * with parseParams, and send a POST whenever parameters are present. Streaming state comes from
 * two steps: bindSession connects ConnectionManager and keeps its quoteListener, and setDataSink
 * supplies the sink; isReady is true only after both. The synchronized sink methods do nothing, or
 * return -1, while no sink is set.
 */
package com.talrotia.library.android.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import b5.LineListRequest;
import b5.FormStringRequest;
import app.push.ServerConfig;
import connection.ConnectionManager;
import data.DataSink;
import data.QuoteListener;
import app.log.Logger;
import app.resources.StringIds;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestUtils {
	/**
	 * Created when the class is first initialised, so AppHelper.appContext must already be set
	 * before any member of RequestUtils is used.
	 */
	private static RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(AppHelper.appContext);
	/**
	 * Holds the most recent non-empty params string passed to postParams or requestString.
	 */
	private static String lastParams = "";
	private static HashMap<String, Object> cache = new HashMap<String, Object>();

	public static boolean isConnected() { return ConnectionManager.isConnected(); }
	
	private static QuoteListener quoteListener = null;
	private static DataSink dataSink = null;
	
	public static boolean isReady() { 
		return quoteListener != null && dataSink != null;
	}

	public static void clearCache(){ 
		// Does nothing until setDataSink has supplied a sink.
		if (dataSink != null)
			dataSink.cache.clear();
		}

	public static void reconnect() { ConnectionManager.reconnect(); }

	private static String termsUrl, privacyUrl, helpUrl;
	
	/**
	 * Parses the params in the format of x=y&z=w to a hashmap.
	 *
	 * @param params a string in the format of x=y&z=w
	 *
	 * @return a hashmap with the parsed params.
	 */
	private static HashMap<String, String> parseParams(String params) {
		HashMap<String, String> map = new HashMap<String, String>();
		// "a=1&b=2" becomes {a=1, b=2}; a string with no "=" at all is stored whole under the key
		// "noKey".
		if (params.contains("=")) {
			String[] paramList = params.split("&");
			String key, value;
			for (int i = 0; i < paramList.length; i++) {
				// Pieces without "=" are skipped, so "a=1&flag" gives only {a=1}.
				if (paramList[i].contains("=")) {
					key = paramList[i].substring(0, paramList[i].indexOf("="));
					// Splits at the first "=", so "q=x=y" gives key q and value "x=y"; URLDecoder
					// then turns "%20" and "+" into spaces.
					value = paramList[i].substring(paramList[i].indexOf("=") + 1);
					try {
						value = URLDecoder.decode(value, "UTF-8");
						key = URLDecoder.decode(key, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Duplicate keys keep the last value, because HashMap.put overwrites.
					map.put(key, value);
				}
			}
		} else {
			map.put("noKey", params);
		}
		return map;
	}

	public static void bindSession() {
		ConnectionManager.connect();
		quoteListener = ConnectionManager.quoteListener;
	}
	
	public static void loadUrls() {
		// Must run before requests that depend on the server URL; the terms, privacy and help
		// links are read from string resources at the same time.
		ServerConfig.setServerUrl(AppHelper.getString2(StringIds.serverUrl));
		termsUrl= AppHelper.getString2(StringIds.termsUrl);
		privacyUrl= AppHelper.getString2(StringIds.privacyUrl);
		helpUrl= AppHelper.getString2(StringIds.helpUrl);
	}
	
	public static void requestBytes(String url, com.android.volley.Response.Listener<byte[]> listener, com.android.volley.Response.ErrorListener errorListener) {
		requestQueue.add(new b5.ByteArrayRequest(url, listener, errorListener));
	}
	
	public static void postForm(String url, Map<String, String> params, com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
		try {
			requestQueue.add(new FormStringRequest(Request.Method.POST,url,params,listener, errorListener));
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	public static void requestBitmap(String url, com.android.volley.Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Response.ErrorListener errorListener) {
		// RGB_565 decodes at 2 bytes per pixel with no alpha, and Volley scales the image down to
		// maxWidth and maxHeight.
		requestQueue.add(new com.android.volley.toolbox.ImageRequest(url, listener, maxWidth, maxHeight, Bitmap.Config.RGB_565, errorListener));
	}

	public static void requestList(com.android.volley.Response.Listener<List<String>> listener, com.android.volley.Response.ErrorListener errorListener, String url, String params) {
		LineListRequest request;
		// Empty or null params use the constructor without a method; any params switch the request
		// to POST with the parsed map.
		if (TextUtils.isEmpty(params)) {
			request = new LineListRequest(url, listener, errorListener);
		} else {
			HashMap<String, String> paramsList = parseParams(params);
			request = new LineListRequest(Request.Method.POST,url,paramsList,listener, errorListener);
			Logger.error("test_url",url +"  Params = "+params);
		}
		requestQueue.add(request);
	}

	public static void requestListSimple(com.android.volley.Response.Listener<List<String>> listener, String url, String params) {
		// Errors are only logged, so the caller's listener is never told of a failure.
		requestList(listener, new ErrorLogListener(), url, params);
	}

	public static void postParams(com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener, String url, String params) {
		Logger.debug("test2", "url = "+url +"\n params = "+params);
		// With empty params the request is still a POST, but its params map is null.
		HashMap<String, String> paramsList = null;
		if (!TextUtils.isEmpty(params)) {
			lastParams = params;
			paramsList = parseParams(params);
		}
		requestQueue.add(new FormStringRequest(Request.Method.POST,url,paramsList,listener, errorListener));
	}

	public static void requestString(com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener, String url, String params) {
		FormStringRequest request;
		Logger.debug("test2", "url = "+url +"\n params = "+params);
		if (TextUtils.isEmpty(params)) {
			request =  new FormStringRequest(url,listener,errorListener);
		} else {
			lastParams = params;
			HashMap<String, String> paramsList = parseParams(params);
			request =  new FormStringRequest(Request.Method.POST,url,paramsList,listener, errorListener);
		}
		requestQueue.add(request);
	}

    public static synchronized void sendData(String type, List<String> keys, List<String> values, String groupCode) {
       	if (dataSink != null)
    	   dataSink.sendData(type, keys, values, groupCode);
    }

    /**
     * Returns the result of the sink's requestSort, or -1 when no sink is set.
     */
    public static synchronized int placeOrder(String action, int type, String quantity, String price, String stop_loss, String byDate, int priceType, int validity,
											   String symbolCode, String accountId, String currencyCode) {
    	if (dataSink != null) {
        	return dataSink.requestSort(action, type, quantity, price, stop_loss, byDate, priceType, validity, symbolCode, accountId, currencyCode);
    	}
    	else {
    		return -1;
    	}
    }

    public static synchronized void refreshLists(List<String> codes, List<String> fields) {
       	if (dataSink != null){
    	   dataSink.unsubscribe(codes, fields);
       	}
    }

    public static synchronized void sendCommand(String command, int getType, String parameter) {
      	if (dataSink != null){
      		dataSink.releaseSort(command, getType, parameter);
      	}
    }

	/**
	 * Logs the Volley error and does nothing else; requestListSimple uses it as its default error
	 * handler.
	 */
	static class ErrorLogListener implements com.android.volley.Response.ErrorListener {
		@Override
		public void onErrorResponse(com.android.volley.VolleyError error) {
			Logger.error("ConnectionUtils", "error=" + error);
		}
	}

	public static void setDataSink(DataSink sink) { dataSink = sink; }

	public static void disconnect() { ConnectionManager.disconnect(); }
}
