/*
 * Links a fund web page with native code. The create methods build javascript: URLs which, once
 * loaded, make the page call prompt with a keyword (initData or initClientInfo) and keep the
 * returned value. The setters fill the fields that getInitData joins into a JSON string. Another
 * script rewires an upload element to call AndroidFund.uploadFile. The two @JavascriptInterface
 * methods are called from the page to save and show a file, or to open the file chooser, through
 * the owning FundInOutFragment.
 */
package com.talrotia.android.iq.hybrid.FundIO;

import android.webkit.JavascriptInterface;

import app.log.Logger;
import app.calendar2.PdfFileSaver;

class JSBridge {
	private String JSON = "{\"language\":\"zh-TW\", \"clientId\":\"AB01\", \"clientIds\":\"CSAMPLE,AB01\", \"baseURL\":\"https://test.example\"}";
	public String keywords_Data = "initData";
	public String keywords_clientInfo = "initClientInfo";
	public FundInOutFragment view;
	private String language, clientId, clientIds, baseURL, sessionId, clientInfo;

	JSBridge(FundInOutFragment view) {
		this.view = view;
	}

	String createJsonFromMobile() {
		// Sets window.jsonFromMobile only while it is undefined, so loading this URL again does
		// not prompt a second time.
		return "javascript:(function initJsonFromMobile(){if(typeof(jsonFromMobile) == \"undefined\"){window.jsonFromMobile = prompt(\""
				+ keywords_Data + "\");}})()";
	}

	String createClientInfoFromMobile() {
		// Prompts only while the page's session storage has no 'clientInfo' entry, then stores the
		// prompt result under that key.
		return "javascript:(function initClientInfoFromMobile(){" +
				"if(getSessionStorage().getItem('clientInfo') == null){getSessionStorage().setItem('clientInfo',prompt(\""
				+ keywords_clientInfo + "\"));}})()";
	}

	String createUploadFileMethodForKitkat() {
		// Sets the element's href to "javascript:" and its onclick to call
		// AndroidFund.uploadFile() and return false, so a click reaches the native uploadFile
		// below instead of the default action.
		return new StringBuilder()
				.append("javascript:(function()")
				.append("{")
				.append("document.getElementById('").append("uploadCaptureInputFile").append("').href")
				.append("=")
				.append("'")
				.append("javascript:")
				.append("';")
				.append("document.getElementById('").append("uploadCaptureInputFile").append("')")
				.append(".setAttribute('")
				.append("onclick")
				.append("','")
				.append("AndroidFund.uploadFile();return false;")
				.append("');")
				.append("})()")
				.toString();
	}


	public void setLanguage(String language) {
		this.language = language;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	void setClientIds(String clientIds) {
		this.clientIds = clientIds;
	}

	void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getClientInfo() {
		return clientInfo;
	}

	void setClientInfo(String clientInfo) {
		this.clientInfo = clientInfo;
	}

	String getInitData() {
		// A null field appears as the quoted text null, e.g. an unset sessionId gives
		// "sessionId":"null".
		return "{\"language\":\"" + language + "\", \"clientId\":\"" + clientId + "\", \"clientIds\":\"" +
				clientIds + "\", \"baseURL\":\"" + baseURL + "\", \"sessionId\":\"" + sessionId + "\"}";
	}

	/**
	 * Saves and shows a file passed from the web page.
	 */
	@JavascriptInterface
	public void mobileDisplayFile(byte[] content_base64, String mimeType, String fileName) {
		Logger.log("FundInOrOut", "mobileDisplayFile");
		// Strips any directory part, e.g. "a/b\\c.pdf" becomes "c.pdf", before "." and ".." are
		// rejected.
		String name = baseFileName(fileName);
		if (".".equals(name) || "..".equals(name)) {
			return;
		}
		// Passes the content and the cleaned name to PdfFileSaver, using the fragment's handler
		// and context.
		new PdfFileSaver(view.getHandler(), view.getContext()).execute(content_base64, name);

	}

	private static String baseFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		// Uses whichever separator comes last; with neither present cut is -1 and substring(0)
		// keeps the whole name.
		int cut = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return fileName.substring(cut + 1);
	}

	/**
	 * Opens the file chooser for an upload.
	 */
	@JavascriptInterface
	public void uploadFile() {
		Logger.log("FundInOrOut", "AOS 4.4 openUploadFileChooser");
		// The file chooser is opened by the owning fragment, not by the bridge itself.
		view.launchFileChooser();
	}
}
