/*
 * Keeps one process-wide user key in a static field; each setUserKey call overwrites the last.
 */
package app.log;

/**
 * The key of the user the trade login is for (quote id + trade company, TfaLoginHelper), kept for the
 * session's log lines.
 */
public class SessionManager {
    private static String userKey;

    public static void setUserKey(String key) {
        userKey = key;
    }
}
