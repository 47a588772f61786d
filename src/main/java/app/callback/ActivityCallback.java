/*
 * Declares callbacks for starting an Intent with extra arguments and receiving loaded DataItem
 * lists.
 */
package app.callback;

import android.content.Intent;

import java.util.List;

import app.quote7.DataItem;

public interface ActivityCallback {
    void startWithExtras(Intent intent, Object... extras);
    void onDataLoaded(List<DataItem> items);
}
