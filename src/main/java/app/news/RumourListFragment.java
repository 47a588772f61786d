/*
 * Shows the rumours section as a list with pinned topic headers. sendRequest fetches the rows,
 * NewsParser splits them into topic names, per-topic rows and a flat list, and the adapter
 * displays them. Tapping a row passes the adapter's items and the row id to MainTabFragment's list
 * reader and opens the detail panel, so MainTabFragment.instance must already be set.
 */
package app.news;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.quote7.DataItem;
import app.feed.NewsParser;
import app.portfolio.NewsListAdapter;
import app.resources.ResIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RumourListFragment extends RefreshContentFragment {
	private View rootView;
	private PinnedHeaderListView listView;
	private NewsListAdapter adapter;
	
	private void initAdapter() {
    	adapter = new NewsListAdapter();
        adapter.setShowTopic(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
            	// Restricted means a non-zero tier code with the old layout; in that case rows
            	// with id 2 or 5 do not open.
            	boolean isRestricted = (AppStateFlags.getTierCode() != 0 && !AppHelper.useNewLayout);
                if (isRestricted) {
                    if (id == 2 || id == 5)
                        return;
                }
                // The long id is cast to int and passed as the row's index into adapter.items.
                MainTabFragment.instance.listFragment.setNewsList(adapter.items, (int) id, isRestricted);
                MainTabFragment.instance.showDetailBar();
                AppHelper.sendScreenView("News_RumorContent");
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
            }
        });
	}
	
    private void findViews() {
        listView=(PinnedHeaderListView)rootView.findViewById(ResIds.ViewIds.listView);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews and initAdapter need rootView, so the inflate must come first.
        rootView = inflater.inflate(ResIds.ResourceIds.rumourListLayout, null);
    	findViews();
    	initAdapter();
        return createView(rootView);
    }
	
    /**
     * Pushed quote data is ignored; this list is filled only by sendRequest.
     */
    @Override
    public void _refresh(List<DataItem> results) {
    }
    @Override
    public void _refreshUI(Message msg) {

    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            AppHelper.sendScreenView("News_Rumor");
        }
    }

	@Override
	public boolean refreshChildAndScrollTop() {
		// Only when the list is scrolled away from the top does it jump to row 0 and reload,
		// returning true. Otherwise it returns false and does nothing.
		if(listView!=null && listView.getScroll()!=0){
			listView.setSelection(0);
			performRequest();
			return true;
		}
		return false;
	}
	
	@Override
	public void sendRequest() {
		String url = AppHelper.appResources.getString(ResIds.StringIds.newsListUrl);
		// For simplified Chinese this gives "lang=SC&section=RUMOURS&packagecd=IQ&isrestricted="
		// followed by the region flag; any other language sends TC.
		String params = "lang=" + (SettingHelper.checkLan(SettingHelper.SC) ? "SC" : "TC") + "&section=" + "RUMOURS"+ "&packagecd=IQ" + "&isrestricted=" + AppHelper.getRegionFlag();
		RequestCommand.send4StringData(new Response.Listener<String>(){

			@Override
			public void onResponse(String response) {
				// The loading indicator is hidden before the emptiness check, so an empty reply
				// still clears it.
				setLoadingVisibility(false);
				if (TextUtils.isEmpty(response)) {
	                return;
				}
                ArrayList<String> topicNames = new ArrayList<String>();
                HashMap<String, ArrayList<HashMap<String, Object>>> topicDatas = new HashMap<String, ArrayList<HashMap<String, Object>>>();
                ArrayList<HashMap<String, Object>> newsList = new ArrayList<HashMap<String, Object>>();
                NewsParser.parseNewsRows(response, topicNames, topicDatas, newsList);

                // Ads are merged into the topic sections only in the old layout.
                if (!AppHelper.useNewLayout) NewsContentManager.insertAdsIntoSections(topicNames, topicDatas);

                // The adapter is checked for null before new data replaces its contents.
                if (adapter != null) {
                    adapter.setData(topicNames, topicDatas, newsList);
                    adapter.notifyDataSetChanged();
                }
			}
		}, new AppHelper.RefreshErrorListener(), url+"?"+params ,"");
	}
}
