package app.callback;

import android.os.Handler;

import androidx.fragment.app.Fragment;

/**
 * Manages fragments by string tag, shows messages, starts polling on a Handler and sets named
 * boolean flags.
 */
public abstract interface FragmentNavigator
{
	void showMessage(String text);

	void startPolling(Handler handler, String label, String type);

	void onRefresh();

	void clearFragments();

	void addFragment(String tag, Fragment fragment);

	void removeFragment(String tag);

	void onResume2();

	void onPause2();

	void replaceFragment(String tag, Fragment fragment);

	void setFlag(String flag, boolean value);
}
