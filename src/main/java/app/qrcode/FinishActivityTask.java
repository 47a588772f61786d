/*
 * Run from any thread, it closes the given activity by posting finish() to that activity's UI
 * thread.
 */
package app.qrcode;

import android.app.Activity;

/**
 * Closes the scan screen when InactivityTimer's countdown runs out.
 */
final class FinishActivityTask implements Runnable {

	private final Activity activity;

	FinishActivityTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.finish();
			}
		});
	}
}
