/*
 * Shows the alert list for requestType 1 through an AlarmListAdapter. initViews, run from
 * onCreateView, sets up the code names and time formats before building the adapter, because the
 * adapter is handed those objects. Loaded data replaces the adapter's items and status updates
 * replace its status map. Tapping a row opens the search and the item popup on the primary tab
 * fragment.
 */
package app.alarm;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.MyListViewItemNoMove;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.model.AlertItem;
import app.resources.ResourceIds;
import app.resources.ViewIds;

public class AlarmMonitorFragment extends BaseMonitorFragment {
    private MyListViewItemNoMove listView;
    public AlarmListAdapter adapter;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.alarmMonitorList, null, false);
        initViews();
        return createView(rootView);
    }

    private void initViews() {
        if (rootView != null) {
            // The type that sendRequest passes to AlertManager.loadAlertList.
            requestType = 1;
            initCodeNames();
            initTimeFormats();
            listView = rootView.findViewById(ViewIds.listView);
            // Starts empty until onDataLoaded fills it; codeNames is passed by reference, so a
            // later initCodeNames call changes the labels shown.
            adapter = new AlarmListAdapter(new ArrayList<AlertItem>(), codeNames, timeFormat, dateFormat);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((MainTabFragment) AppHelper.primaryFragment).showSearch();
                    ((MainTabFragment) AppHelper.primaryFragment).alarmFragment.showItemPopup(position);
                }
            });
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    protected void onDataLoaded(Map<String, Object> data) {
        // A null data map clears the list instead of keeping old rows; the "data" entry is cast
        // unchecked to a list of AlertItem.
        setLoadingVisibility(false);
        if (adapter == null) {
            return;
        }
        if (data != null) {
            List<AlertItem> list = (List<AlertItem>) data.get("data");
            adapter.setItems(list);
        } else {
            adapter.setItems(new ArrayList<AlertItem>());
        }
    }

    @Override
    protected void onStatusLoaded(Map<String, String> map) {
        if (adapter != null) {
            adapter.setStatusMap(map);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Each time this page becomes visible it reports a screen view and shows the main
            // tab's toggle icon.
            AppHelper.sendScreenView("AF_LimitAlarm_Monitoring");
            MainTabFragment mainTabF = ((MainTabFragment) AppHelper.primaryFragment);
            mainTabF.toggleIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Acts only when scrolled down: jumps to the first row, reloads and returns true; at the
        // top it returns false and leaves the list alone.
        if (listView != null && !listView.isAtTop()) {
            listView.setSelection(0);
            performRequest();
            return true;
        }
        return false;
    }
}
