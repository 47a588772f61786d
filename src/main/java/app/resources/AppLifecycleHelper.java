/*
 * Listens for connectivity-change broadcasts through one lazily created receiver and calls
 * DataPoller.requestRefresh(1) when NetworkTypes reports a type that differs from the one stored.
 * register records the current type before it registers, so only a later change triggers a
 * refresh.
 */
package app.resources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.polling.DataPoller;

public class AppLifecycleHelper extends BroadcastReceiver {

	/**
	 * Guards unregister, so a call without an earlier register, or a second call, does not reach
	 * unregisterReceiver.
	 */
	private static boolean registered;
	public static int networkType;

	public static void  register(Context context) {
		networkType = NetworkTypes.getNetworkType(context);
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(InstanceHolder.INSTANCE, filter);
		registered = true;
	}

	public static void unregister(Context context) {
		if (registered) {
			context.unregisterReceiver(InstanceHolder.INSTANCE);
			registered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			return;
		}

		int type = NetworkTypes.getNetworkType(context);
		if (networkType != type) {
			networkType = type;
			// Fires only on a change of type; a broadcast that reports the same type as before
			// does nothing.
			DataPoller.requestRefresh(1);
		}
	}

	/**
	 * Holder class, so INSTANCE is created the first time register or unregister touches it.
	 */
	private static class InstanceHolder {
		private static final AppLifecycleHelper INSTANCE = new AppLifecycleHelper();
	}

}
