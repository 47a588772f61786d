package app.callback;

/**
 * Contract for a page with start/stop, an active flag and release.
 */
public abstract interface Lifecycle2
{
	void start();

	void stop();

	/** Returns true if this page is currently active. */
	boolean isActive();

	void release();
}
