package app.callback;

import android.os.Handler;

import androidx.fragment.app.Fragment;

/**
 * The main activity's trade-connection calls for the shared helpers: portfolio queries on a Handler,
 * connecting and resetting the trade socket, trade listeners registered by request code, the push
 * token settings, and named flags.
 */
public abstract interface FragmentNavigator
{
	void showMessage(String text);

	void queryPortfolio(Handler handler, String code, String market);

	void resetTradeConnection();

	void connectTrade();

	void registerTradeListener(String reqCode, Fragment listener);

	void sendTokenSettings(String regId);

	void onResume2();

	void onPause2();

	void unregisterTradeListener(String reqCode, Fragment listener);

	void setFlag(String flag, boolean value);
}
