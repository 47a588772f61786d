/*
 * Carries data between the fragment and the e-statement page. The fragment fills its fields
 * through setters. The chrome client runs the scripts built here and answers their prompts with
 * getInitData and getClientInfo. The page calls the @JavascriptInterface methods to read the
 * session id, report params, or hand over file bytes, which go to PdfFileSaver with the fragment's
 * handler.
 */
package com.talrotia.android.iq.hybrid.eStatement;

import android.webkit.JavascriptInterface;

import app.log.Logger;

import app.calendar2.PdfFileSaver;

class JSBridge {

    private String JSON = "{\"language\":\"zh-TW\", " +
            "\"clientId\":\"LT05\", " +
            "\"clientIds\":\"CTEST01,LT05\", " +
            "\"baseURL\":\"https://test.broker.example\"}";
    private String language;
    private String clientId;
    private String clientIds;
    private String baseURL;
    private String sessionId;
    public String keywords_Data = "initData";
    public String keywords_clientInfo = "initClientInfo";
    private EStatementFragment view;
    private String clientInfo;
    private String params;

    JSBridge(EStatementFragment view) {
        this.view = view;
    }

    /**
     * The script sets window.jsonFromMobile only while it is undefined, using the prompt's result,
     * which onJsPrompt answers with getInitData.
     */
    String createJsonFromMobile(){
        return "javascript:(function initJsonFromMobile(){"
                + "if(typeof(jsonFromMobile) == \"undefined\"){"
                + "window.jsonFromMobile = prompt(\"" + keywords_Data + "\");"
                + "}"
                + "})()";
    }

    /**
     * Depends on the page defining getSessionStorage, and prompts only while no clientInfo entry
     * is stored.
     */
    String createClientInfoFromMobile(){
        return "javascript:(function initClientInfoFromMobile(){"
                + "if(getSessionStorage().getItem('clientInfo') == null){"
                + "getSessionStorage().setItem('clientInfo',prompt(\"" + keywords_clientInfo + "\"));"
                + "}"
                + "})()";
    }

    /**
     * Stored only for getParams.
     */
    @JavascriptInterface
    public void feedbackJSParams(String params) {
        this.params = params;
    }

    /**
     * Built by concatenation, so an unset field appears as the quoted text "null", for example
     * "sessionId":"null".
     */
    String getInitData() {
        return "{\"language\":\"" + language + "\", "
                + "\"clientId\":\"" + clientId + "\", "
                + "\"clientIds\":\"" + clientIds + "\", "
                + "\"baseURL\":\"" + baseURL + "\", "
                + "\"sessionId\":\"" + sessionId + "\"}";
    }
    String getClientInfo(){
        return  clientInfo;
    }
    @JavascriptInterface
    public String getSessionId() {
        return sessionId;
    }

    /**
     * The data and param go to PdfFileSaver along with the fragment's handler; a message 0
     * carrying filePath on that handler opens the PDF.
     */
    @JavascriptInterface
    public  void mobileDisplayFile(byte[] data, String type, String param) {
        Logger.debug("eStatement", "mobileDisplayFile");
        new PdfFileSaver(view.getMessageHandler(), view.getContext()).execute(data, param);
    }

    //getter and setter
    public void setLanguage(String language) {this.language = language;}

    public void setClientId(String clientId) {this.clientId = clientId;}

    void setClientIds(String clientIds) {this.clientIds = clientIds;}

    void setBaseURL(String baseURL) {this.baseURL = baseURL;}

    void setClientInfo(String clientInfo) {this.clientInfo = clientInfo;  }

    public void setSessionId(String sessionId) {this.sessionId = sessionId;}

    public String getParams() {
        return params;
    }


}
