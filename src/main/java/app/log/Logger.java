/*
 * Thin static wrappers over android.util.Log. log, print and logDebug all end at Log.d, logInfo
 * and logStatus at Log.i, and error and verbose go to Log.e and Log.v. Every message passes
 * through String.valueOf, so a null message prints as null instead of reaching Log as null.
 */
package app.log;

import android.util.Log;

/**
 * Static log calls used across the app, written through android.util.Log. Each takes (tag, msg);
 * d(Throwable) logs an exception with its stack trace.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logStatus(String tag, String msg) {
        info(tag, msg);
    }

    public static void print(String tag, String msg) {
        log(tag, msg);
    }

    public static void d(Throwable e) {
        // The tag is always Logger and the message is the exception's toString; Log adds the stack
        // trace from the third argument.
        Log.d("Logger", String.valueOf(e), e);
    }
}
