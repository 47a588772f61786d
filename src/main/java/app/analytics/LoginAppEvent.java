/*
 * Exposes the login-related codes from the AppEvent table as int constants and creates events
 * whose name is always null.
 */
package app.analytics;

public class LoginAppEvent extends AppEvent {

    /**
     * Unboxed from codeOf during class setup, which runs after AppEvent's table is filled because
     * a superclass is initialized first; a name missing from the table would throw
     * NullPointerException here.
     */
    public static final int HTTP_LOGIN_SUCCESS;
    public static final int HTTP_LOGIN_FAILED;
    public static final int NSS_LOGIN_SUCCESS;
    public static final int NSS_LOGIN_FAILED;
    public static final int NSS_LOGIN_DUPLICATED;
    public static final int NSS_LOGIN_UNKNOWN;
    public static final int SNAPSHOT_LOGIN_SUCCESS;

    static {
        HTTP_LOGIN_SUCCESS = codeOf("HttpLoginSuccess");
        HTTP_LOGIN_FAILED = codeOf("HttpLoginFailed");
        NSS_LOGIN_SUCCESS = codeOf("NssLoginSucess");
        NSS_LOGIN_FAILED = codeOf("NssLoginFailed");
        NSS_LOGIN_DUPLICATED = codeOf("NssLoginDuplicated");
        NSS_LOGIN_UNKNOWN = codeOf("NssLoginUnknown");
        SNAPSHOT_LOGIN_SUCCESS = codeOf("SnapshotLoginSuccess");
    }

    /**
     * The en argument is dropped and null is passed as the name, so toJson omits the "name" key.
     */
    public LoginAppEvent(int ec, String en, String market, Object data) {
        super(ec, null, market, data);
    }
}
