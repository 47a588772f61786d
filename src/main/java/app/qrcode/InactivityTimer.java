/*
 * Runs a FinishActivityTask for the activity on one daemon thread 300 seconds after the most
 * recent restart. The constructor starts the first countdown. Each restart cancels any pending run
 * and schedules a new one, and shutdown cancels the pending run and stops the executor, after
 * which restart would be rejected by the executor.
 */
package app.qrcode;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task for the activity once it has been inactive for a while.
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_SECONDS = 300L;

	private final Activity activity;
	private final ScheduledExecutorService executor;
	/**
	 * Null whenever nothing is scheduled; cancelPendingTask resets it so a cancelled future is
	 * never cancelled twice.
	 */
	private ScheduledFuture<?> pendingTask = null;

	public InactivityTimer(final Activity activity) {
		this.activity = activity;
		this.executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
		restart();
	}

	private void cancelPendingTask() {
		if (pendingTask != null) {
			// Passing true also interrupts the task if it has already started running.
			pendingTask.cancel(true);
			pendingTask = null;
		}
	}

	public void restart() {
		cancelPendingTask();
		pendingTask = executor.schedule(new FinishActivityTask(activity), INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
	}

	public void shutdown() {
		cancelPendingTask();
		executor.shutdown();
	}

	private static final class DaemonThreadFactory implements ThreadFactory {
		@Override
		public Thread newThread(final Runnable runnable) {
			final Thread thread = new Thread(runnable);
			// A daemon thread, so a countdown still pending does not keep the JVM alive.
			thread.setDaemon(true);
			return thread;
		}
	}

}
