/*
 * Callbacks through which FilterListFragment receives sort, removal, loading and data events from
 * its adapter and popup.
 */
package app.alarm;

import java.util.List;
import java.util.Map;

public interface SortListener {
    // sorting
    public void onSortRequested();
    // removal
    public void onItemRemoved(int position);
    // loading
    public void setLoading(boolean loading);
    // loaded
    public void onDataLoaded(Map<String, Object> csvData, List<String> codes);
}
