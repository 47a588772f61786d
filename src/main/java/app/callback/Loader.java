package app.callback;

import android.content.Context;

/**
 * Component with a context-dependent init step and load/unload operations.
 */
public abstract interface Loader
{
	/**
	 * Must be called with a Context before load and unload are used.
	 */
	void init(Context context);

	void load();

	void unload();

	/**
	 * @return {@code true} if currently loaded
	 */
	boolean isReady();
}
