/*
 * Contract for a paged dialog shown in a Context, titled from two strings, refreshed, confirmed,
 * cancelled or dismissed.
 */
package app.callback;

import android.content.Context;

public abstract interface DialogHost
{
	void setPageIndex(int pageIndex);

	void show(Context context);

	void setTitle(String prefix, String label);

	void onConfirm();

	void dismiss();

	void onCancel();

	void refresh();
}
