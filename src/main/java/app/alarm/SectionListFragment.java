/*
 * Shows alerted records as a pinned-header list whose sections and rows come from the base class's
 * loaded data. initViews sets requestType 0, loads names and time formats, then binds a
 * SectionAdapter. onDataLoaded hands the adapter the "data" map and "sections" title list, and
 * onStatusLoaded swaps in a new name map.
 */
package app.alarm;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.model.AlertItem;
import app.resources.ResourceIds;
import app.resources.ViewIds;

public class SectionListFragment extends BaseMonitorFragment {

    private View rootView;

    private PinnedHeaderListView listView;

    private SectionAdapter sectionAdapter;

    private void initViews() {
        if (rootView != null) {
            requestType = 0;
            initCodeNames();
            initTimeFormats();

            listView = (PinnedHeaderListView) rootView.findViewById(ViewIds.sectionListId);

            sectionAdapter = new SectionAdapter(codeNames, timeFormat, dateFormat);

            listView.setAdapter(sectionAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.sectionListLayout, null, false);
        initViews();
        return createView(rootView);
    }

    /**
     * Scrolls to the top and reloads only when the list is not already at the top, returning true;
     * otherwise it does nothing and returns false.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView != null) {
            if (listView.getScroll() != 0) {
                listView.setSelection(0);
                performRequest();
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Map<String, Object> csvData) {
        setLoadingVisibility(false);

        if (sectionAdapter == null) return;
        if (csvData != null) {
            Map<String, List<AlertItem>> records = (Map<String, List<AlertItem>>) csvData.get("data");
            List<String> sectionTitles = (List<String>) csvData.get("sections");
            sectionAdapter.setData(records, sectionTitles);
        } else {
            // A null result clears the list with an empty map and no titles.
            sectionAdapter.setData(new TreeMap<String, List<AlertItem>>(), null);
        }
    }

    @Override
    protected void onStatusLoaded(Map<String, String> nameCodes) {
        if (sectionAdapter != null) {
            sectionAdapter.setCodeNames(nameCodes);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // does nothing
    }

    /**
     * Each time this tab becomes visible, it hides the main screen's static toggle icon and
     * reports a screen view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (AppHelper.primaryFragment instanceof MainTabFragment) {
                MainTabFragment mainTabFragment = (MainTabFragment) AppHelper.primaryFragment;
                MainTabFragment.toggleIcon.setVisibility(View.GONE);
            }
            AppHelper.sendScreenView("AF_LimitAlarm_Alerted");
        }
    }

}
