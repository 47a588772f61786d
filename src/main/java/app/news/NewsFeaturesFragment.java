/*
 * Builds a pinned-header list over a NewsListAdapter, fills it from a single GET request, and
 * hands item clicks to MainTabFragment. The response handler checks the adapter for null, so an
 * answer that arrives before onCreateView has run is dropped. Each response replaces the whole
 * list content.
 */
package app.news;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.feed.NewsParser;
import app.portfolio.NewsListAdapter;
import app.resources.ResIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The features tab of the news menu: the FEATURES section of the news list, by topic; an article
 * opens in MainTabFragment's second article view.
 */
public class NewsFeaturesFragment extends RefreshContentFragment {
	private PinnedHeaderListView listView;
	private NewsListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(ResIds.ResourceIds.rumourListLayout, null);
		listView = (PinnedHeaderListView) rootView.findViewById(ResIds.ViewIds.listView);
		adapter = new NewsListAdapter();
		adapter.setShowTopic(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
				// Passes the full item list, with the clicked id cast to int as the start index,
				// so the article view can page through the other items. Needs
				// MainTabFragment.instance to be set.
				MainTabFragment.instance.detailFragment.setNewsList(adapter.items, (int) id, false);
				MainTabFragment.instance.showDetailBar();
			}

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
			}
		});
		return createView(rootView);
	}

	@Override
	public void _refreshUI(Message msg) {
	}

	@Override
	public void sendRequest() {
		String url = AppHelper.appResources.getString(ResIds.StringIds.newsListUrl);
		// The language follows the SC setting and is TC otherwise, for example
		// lang=SC&section=FEATURES&packagecd=IQ&isrestricted= followed by the region flag.
		String params = "lang=" + (SettingHelper.checkLan(SettingHelper.SC) ? "SC" : "TC") + "&section=FEATURES&packagecd=IQ&isrestricted=" + AppHelper.getRegionFlag();
		RequestCommand.send4StringData(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Hidden before the checks, so the spinner goes away even for an empty answer.
				setLoadingVisibility(false);
				if (TextUtils.isEmpty(response) || adapter == null) {
					return;
				}
				// Fresh collections for every response, so the adapter gets a full replacement
				// rather than an append.
				ArrayList<String> topicNames = new ArrayList<String>();
				HashMap<String, ArrayList<HashMap<String, Object>>> topicDatas = new HashMap<String, ArrayList<HashMap<String, Object>>>();
				ArrayList<HashMap<String, Object>> newsList = new ArrayList<HashMap<String, Object>>();
				NewsParser.parseNewsRows(response, topicNames, topicDatas, newsList);
				adapter.setData(topicNames, topicDatas, newsList);
				adapter.notifyDataSetChanged();
			}
		}, new AppHelper.RefreshErrorListener(), url + "?" + params, "");
	}
}
