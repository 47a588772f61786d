/*
 * Builds the strings that pass session settings into a web page: a JSON object from the stored
 * session fields, and several javascript: URL scripts. The setters fill the fields, and
 * buildSessionJson reads them at call time, so the setters must run first for their values to
 * appear. Two of the scripts ask the page to call prompt() with one of the public key strings and
 * keep the answer, and each does this only while its target is still unset.
 */
package app.bridge.web;

import app.log.Logger;

class WebBridge {

    private String defaultJson = "{\"language\":\"zh-TW\", \"clientId\":\"TEST01\", \"clientIds\":\"DEMOUSER,TEST01\", \"baseURL\":\"https://trade.example\"}";
    private String language;
    private String clientId;
    private String clientIds;
    public  String initDataKey = "initData";
    public  String initClientInfoKey = "initClientInfo";
    private String token;
    public  EipoFragment host;
    private String sessionId;
    private String baseUrl;


    WebBridge(EipoFragment eipoFragment) {
        host = eipoFragment;
    }

    String buildSessionJson() {
        // A field never set is concatenated as the text null inside its quotes, for example
        // "sessionId":"null".
        return "{\"language\":\"" + this.language + "\", \"clientId\":\"" + this.clientId + "\", \"clientIds\":\"" + this.clientIds + "\", \"baseURL\":\"" + this.baseUrl + "\", \"sessionId\":\"" + this.sessionId + "\"}";
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;

    }
    public String getToken() {
        return this.token;
    }

    void setToken(String token) {
        this.token = token;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    void setClientIds(String clientIds) {
        this.clientIds = clientIds;
    }

    public void setLanguage(String lang) {
        this.language = lang;
    }

    String buildClientInfoScript() {
        return "javascript:(function initClientInfoFromMobile(){if(getSessionStorage().getItem('clientInfo') == null){getSessionStorage().setItem('clientInfo',prompt(\"" + initClientInfoKey + "\"));}})()";
    }

    String buildInitDataScript() {
        return "javascript:(function initJsonFromMobile(){if(typeof(jsonFromMobile) == \"undefined\"){window.jsonFromMobile = prompt(\"" + initDataKey + "\");}})()";
    }

    String buildUploadCaptureScript() {
        // Sets the uploadCaptureInputFile element's href to an empty javascript: URL and its
        // onclick to call AndroidFund.uploadFile() and return false, which cancels the click's
        // default action.
        return new StringBuilder().append("javascript:(function()").append("{").append("document.getElementById('").append("uploadCaptureInputFile").append("').href").append("=").append("\'").append("javascript:").append("';").append("document.getElementById('").append("uploadCaptureInputFile").append("').setAttribute('").append("onclick").append("','").append("AndroidFund.uploadFile();return false;").append("');").append("})()").toString();
    }

    String buildIpoScript(String paramJson) {
        // With paramJson A1 the result is javascript:(function ()
        // {sendIPODataToWeb('{"ipoId":"A1"}');}()); and that same text is logged under the eIPO
        // tag.
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:(");
        sb.append("function () {");
        sb.append("sendIPODataToWeb('{\"ipoId\":\"");
        sb.append(paramJson);
        sb.append("\"}');");
        sb.append("}());");
        Logger.log("eIPO", sb.toString());
        return sb.toString();
    }
}
