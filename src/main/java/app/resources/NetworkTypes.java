/*
 * Reports the type of the currently connected network through ConnectivityManager, with NONE
 * returned when there is no connected network.
 */
package app.resources;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The kind of network the device is on, as AppLifecycleHelper compares it between connectivity broadcasts. */
public final class NetworkTypes {
	/**
	 * -1 lies outside the non-negative ConnectivityManager TYPE_ values, so it cannot be mistaken
	 * for a real network type.
	 */
	public static final int NONE = -1;

	/**
	 * The active network's ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE...), or NONE when there is no
	 * connected network.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing system service and a missing active network both lead to NONE rather than an
		// exception.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A network that exists but is not yet connected also yields NONE.
		return info != null && info.isConnected() ? info.getType() : NONE;
	}
}
