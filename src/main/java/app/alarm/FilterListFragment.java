/*
 * Shows a flat list of alert items in a ListView backed by AlarmListAdapter, with a popup for
 * entering a code filter or editing a tapped row. The fragment, its adapter and the popup share
 * one SortListener. Through it they re-sort the items, drop a removed row, toggle a touch-blocking
 * overlay while work is pending, and replace the rows when data arrives. Views exist only after
 * onCreateView, so each callback checks adapter or filterPopup for null first. Back presses go to
 * the owning MainTabFragment, which closes its search panel.
 */
package app.alarm;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.model.AlertItem;
import app.resources.ResourceIds;
import app.resources.ViewIds;

public class FilterListFragment extends BaseMonitorFragment {

    private View rootView;
    private View touchGuard;
    private TransTextView filterButton;

    private ListView listView;
    public AlarmListAdapter adapter;

    private OrderEntryPopup filterPopup;

    /**
     * Runs only once rootView is inflated. It sets requestType to 1 (SectionListFragment uses 0)
     * before loading code names, then wires the overlay, filter button, list and popup.
     */
    private void initViews() {
        if (rootView != null) {
            requestType = 1;
            initCodeNames();
            touchGuard = rootView.findViewById(ViewIds.touchGuardId);
            // While visible, the overlay consumes every touch, so the list and button beneath it
            // cannot be used during loading; setProgressVisible shows and hides it.
            touchGuard.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true; // do nothing, just absorb the events
                }
            });

            filterButton = (TransTextView) rootView.findViewById(ViewIds.filterButtonId);
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Mode 0 opens the popup for code entry, unlike mode 1, which showItemPopup
                    // uses for a tapped row; a popup already on screen is left alone.
                    if (filterPopup == null) filterPopup = new OrderEntryPopup(sortListener);
                    if (!filterPopup.isShowing()) {
                        filterPopup.showWithCodeEntry(v, 0);
                    }
                }
            });

            listView = (ListView) rootView.findViewById(ViewIds.listId);
            // The adapter starts empty and is given the same codeNames and sortListener, so its
            // row actions come back through this fragment's listener.
            adapter = new AlarmListAdapter(new ArrayList(), codeNames, true, sortListener);

            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showItemPopup(position);
                }
            });
			filterPopup = new OrderEntryPopup(sortListener);
            filterPopup.setNameMap(codeNames);
        }
    }

    /**
     * Each method tolerates a null adapter because these callbacks can arrive when the views have
     * not been built.
     */
    SortListener sortListener = new SortListener() {

        @Override
        public void onSortRequested() {
            if (adapter != null) {
                // Sorts the adapter's own item list in place with comparator mode 1, then notifies
                // so the ListView redraws in the new order.
                Collections.sort(adapter.getItems(), new AlertManager.AlertComparator(1));
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRemoved(final int idx) {
            if (adapter != null) {
                adapter.removeItem(idx);
                // Clearing the overlay is posted to mHandler rather than done inline, so it runs
                // after the removal, on the handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                    }
                });
            }
        }

        @Override
        public void setLoading(boolean loading) {
            // The overlay is toggled only once the popup exists, which happens in initViews.
            if (filterPopup != null) setProgressVisible(loading);
        }

        @Override
        public void onDataLoaded(Map<String, Object> csvData, List<String> codes) {
            // codes is stored even when the adapter is null; a null csvData empties the list
            // rather than keeping stale rows.
            FilterListFragment.this.codes = codes;
            if (adapter == null) return;
            if (csvData != null) {
                List items = (List) csvData.get("data");
                adapter.setItems(items);
            } else {
                adapter.setItems(new ArrayList<>());
            }
        }
    };

    /**
     * Hides the loading indicator first, then replaces the rows with csvData's "data" list, or
     * clears them when csvData is null.
     */
    @Override
    protected void onDataLoaded(Map<String, Object> csvData) {
        setLoadingVisibility(false);
        if (adapter == null) return;
        if (csvData != null) {
            List items = (List) csvData.get("data");
            adapter.setItems(items);
        } else {
            adapter.setItems(new ArrayList<>());
        }
    }

    @Override
    protected void onStatusLoaded(Map<String, String> nameCodes) {
        if (adapter != null) {
            adapter.setStatusMap(nameCodes);
        }
    }

    public void dismissFilterPopup() {
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
    }

    /**
     * When the popup is open, a row tap closes it in either mode. Otherwise the tapped row's
     * AlertItem is loaded into the popup, which opens in mode 1 anchored to the fragment's view; a
     * null item opens nothing.
     */
    public void showItemPopup(int idx) {
        if (filterPopup == null) return;
        if (filterPopup.isShowing()) {
            if (filterPopup.mode == 0) {
                filterPopup.dismiss();
            } else {
                filterPopup.dismiss();
            }
        } else {
            AlertItem item = (AlertItem) adapter.getItem(idx);
            if (item != null) {
                filterPopup.setOrder(item);
                filterPopup.showWithCodeEntry(getView(), 1);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.filterListLayout, null, false);
        initViews();
        return rootView;
    }

    /**
     * Switches only between GONE and VISIBLE when the state actually differs; an INVISIBLE overlay
     * is left as it is by both branches.
     */
    public void setProgressVisible(boolean visible) {
        if (visible && touchGuard != null && touchGuard.getVisibility() == View.GONE) {
            touchGuard.setVisibility(View.VISIBLE);
        } else if (!visible && touchGuard != null && touchGuard.getVisibility() == View.VISIBLE) {
            touchGuard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the popup so it is not left on screen after the fragment's views are torn
        // down.
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public boolean onBackPressed() {
        // When the main tab fragment is primary, back closes its search panel and is always
        // reported as handled; otherwise the base class decides.
        if (AppHelper.primaryFragment instanceof MainTabFragment) {
            MainTabFragment mainTabFragment = (MainTabFragment) AppHelper.primaryFragment;
            mainTabFragment.hideSearch();
            return true;
        }
        return super.onBackPressed();
    }
}
