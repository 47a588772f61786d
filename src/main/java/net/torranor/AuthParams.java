/*
 * Mutable holder of authentication fields and snapshot API fields, with every string defaulting to
 * the empty string. Each field is public, so the setters are optional. channel and the four other
 * snapshot fields besides fieldIds and url have no getter, and channel can be set only through its
 * field.
 */
package net.torranor;

public class AuthParams{
    // 鉴权字段
    public String appId = "";
    public String userId = "";
    public String sessionToken = "";
    public String deviceId = "";
    public String clientVersion = "";
    public String locale = "";
    public String channel = "";
    public void setSessionToken(String value) {
        this.sessionToken = value;
    }
    public void setClientVersion(String value) {
        this.clientVersion = value;
    }
    public void setUserId(String value) {
        this.userId = value;
    }
    public void setDeviceId(String value) {
        this.deviceId = value;
    }
    public void setAppId(String value) {
        this.appId = value;
    }
    public void setLocale(String value) {
        this.locale = value;
    }

    /** Snapshot API fields (SnapshotApiRegistry reads them from the raw API table). */
    public String type = "", market = "", domain = "", path = "", fieldIds = "", url = "";
    public void setType(String value) { this.type = value; }
    public void setMarket(String value) { this.market = value; }
    public void setDomain(String value) { this.domain = value; }
    public void setPath(String value) { this.path = value; }
    public void setFieldIds(String value) { this.fieldIds = value; }
    public void setUrl(String value) { this.url = value; }
    public String getFieldIds() { return fieldIds; }
    public String getUrl() { return url; }
}
