/*
 * Holds the values the page needs and builds the javascript: URLs the fragment loads into it. The
 * fragment fills fields through the setters, and the page reads them back with prompt() calls
 * whose text equals the keyword fields, which onJsPrompt answers. Methods marked
 * @JavascriptInterface can also be called by page script directly.
 */
package com.talrotia.android.iq.hybrid.Corporate;

import android.webkit.JavascriptInterface;

import app.log.Logger;

public class JSBridge {
	private String JSON = "{\"language\":\"zh-TW\", \"clientId\":\"DEMO01\", \"clientIds\":\"DEMO02,DEMO01\", \"baseURL\":\"https://trade.example\"}";
	/**
	 * Must match both the prompt text in the create methods and the checks in onJsPrompt.
	 */
	public String keywords_Data = "initData";
	public String keywords_clientInfo = "initClientInfo";
	private CorporateFragment view;
	private String language;
	private String clientId;
	private String clientIds;
	private String clientInfo;
	private String baseURL;
	private String sessionId;
	
	private String params;
	
	JSBridge(CorporateFragment view){
		this.view = view;
	}

	/**
	 * Callable from page script; the value is kept only for getParams.
	 */
	@JavascriptInterface
	public void feedbackJSParams(final String params) {
		this.params = params;
	}
	
	public String getParams() {
		return params;
	}

	@JavascriptInterface
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * JS傳遞參數JSON
	 */
	String createJsonFromMobile() {
		return String.format(
				"javascript:(function initJsonFromMobile(){if(typeof(jsonFromMobile) == \"undefined\"){window.jsonFromMobile = prompt(\"%s\");}})()",
				new Object[] { keywords_Data });
	}
	
	/**
	 * Relies on a getSessionStorage function in the page and prompts only when clientInfo is
	 * absent.
	 */
	String createClientInfoFromMobile() {
		return String.format(
				"javascript:(function initClientInfoFromMobile(){if(getSessionStorage().getItem('clientInfo') == null){getSessionStorage().setItem('clientInfo',prompt(\"%s\"));}})()",
				new Object[] { keywords_clientInfo });
	}
	
	String sendCorpActionDataToWeb(String exchangeId, String stockCode, String recordDate) {
		// For ("HK", "5", "r") this yields javascript:(function ()
		// {sendCorpActionDataToWeb('{"exchangeId":"HK","stockCode":"5","recordDate":"r"}');}());
		// the page receives the JSON as a string.
		String params = "'{\"exchangeId\":\"" + exchangeId + "\",\"stockCode\":\"" + stockCode + "\",\"recordDate\":\""+ recordDate + "\"}'";

		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("javascript:(");
		strBuilder.append("function () {");
		strBuilder.append("sendCorpActionDataToWeb(" + params + ");");
		strBuilder.append("}());");
		Logger.debug("Corporate", strBuilder.toString());
		return strBuilder.toString();
	}
	
	String getInitData() {
		// Values are inserted as-is inside quotes, so an unset field appears as "null", e.g.
		// "sessionId":"null".
		return "{\"language\":\""+language+"\", \"clientId\":\""+clientId+"\", \"clientIds\":\""+clientIds+"\", \"baseURL\":\""+baseURL+"\", \"sessionId\":\""+sessionId+"\"}";
	}
	
	String getClientInfo() {
		return clientInfo;
	}
	
	void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	void setClientIds(String clientIds) {
		this.clientIds = clientIds;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	void setClientInfo(String clientInfo) {
		this.clientInfo = clientInfo;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
