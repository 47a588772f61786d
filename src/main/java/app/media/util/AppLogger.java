package app.media.util;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Logger that writes under the image loader's log tag.
 */
public final class AppLogger {

	/**
	 * volatile so a change made on one thread is seen by logging calls on others.
	 */
	private static volatile boolean loggingEnabled = true;
	private static volatile boolean debugEnabled = false;

	/**
	 * Logs with priority {@link Log#DEBUG}, only while debug logging is enabled
	 * (see {@link #setDebugEnabled(boolean)}).
	 */
	public static void debug(String message, Object... args) {
		if (debugEnabled) {
			log(Log.DEBUG, null, message, args);
		}
	}

	/**
	 * Logs with priority {@link Log#ERROR}.
	 */
	public static void error(String message, Object... args) {
		log(Log.ERROR, null, message, args);
	}

	/**
	 * message stays null, so the exception's own message is used.
	 */
	public static void logThrowable(Throwable e) {
		log(Log.ERROR, e, null);
	}

	/**
	 * Logs with priority {@link Log#INFO}.
	 */
	public static void info(String message, Object... args) {
		log(Log.INFO, null, message, args);
	}

	private static void log(int priority, Throwable e, String message, Object... args) {
		if (loggingEnabled) {
			// Formats only when args are given, so a message with a literal % and no args passes
			// as is.
			if (args.length > 0) {
				message = String.format(message, args);
			}
			// The stack trace is appended after the message on a new line.
			if (e != null) {
				if(message == null) {
					message = e.getMessage();
				}
				message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(e));
			}
			Log.println(priority, ImageLoader.TAG, message);
		}
	}

	/**
	 * Logs with priority {@link Log#WARN}.
	 */
	public static void warn(String message, Object... args) {
		log(Log.WARN, null, message, args);
	}


	/**
	 * Enables or disables debug messages.
	 */
	public static void setDebugEnabled(boolean debugEnabled) {
		AppLogger.debugEnabled = debugEnabled;
	}

}
