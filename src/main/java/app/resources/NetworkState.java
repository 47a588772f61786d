/*
 * Reports a static active flag that starts out true; this class never reassigns it.
 */
package app.resources;

import android.app.Activity;

public class NetworkState extends Activity {
	public static boolean isActive() {
		return active;
	}

	private static boolean active = true;
}
