/*
 * Displays notification items as a sectioned list with pinned headers. onCreateView inflates the
 * layout and calls initViews, which creates the adapter, wires item clicks and builds the query
 * string from the current language. sendRequest appends that query to the list URL, so initViews
 * must have run first. The response is parsed on a worker thread into fresh collections, and only
 * the handoff to the adapter happens on the main thread through mHandler.
 */
package app.news2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.feed.NewsParser;
import app.news.IndexedResponseListener;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class NewsListFragment extends RefreshContentFragment {
	/**
	 * Index tagged on each request's listener; onResponse acts only when the listener's position
	 * equals it.
	 */
	private int requestId = -1;
	private View rootView;
	private PinnedHeaderListView listView;
	private NewsSectionAdapter newsAdapter;
	private String languageKey;
	private String requestParams;
	
	@Override
	public void _refreshUI(Message msg) {}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(ResourceIds.newsListLayout,container,false);
		initViews();
		return createView(rootView);
	}

	@Override
	public void sendRequest() {
		String url = AppHelper.getString2(StringIds.notificationListUrl);
		RequestCommand.send4StringData(new IndexedResponseListener(requestId) {
			@Override
			public void onResponse(final String response) {
				// ignore responses that belong to an older request
				if (requestId == position) {
					// Parsing off the main thread keeps the UI responsive. Building new
					// collections leaves the adapter's current data untouched while the list may
					// still be reading it.
					new Thread() {
						@Override
						public void run() {
							super.run();
							final HashMap<String, List<NewsItem>> addedMap = new HashMap<>();
							final ArrayList<String> addedList = new ArrayList<>();
							// Fills addedList and addedMap, which the adapter uses as the ordered
							// section titles and the items under each title; languageKey is passed
							// along to pick the language of the parsed content.
							NewsParser.parseTopicResults(response, languageKey, addedList, addedMap);
							// The adapter data is swapped on the main thread together with
							// notifyDataSetChanged.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									newsAdapter.setData(addedList, addedMap);
									setLoadingVisibility(false);
									listView.setAdapter(newsAdapter);
									newsAdapter.notifyDataSetChanged();
								}
							});
						}
					}.start();
				}
			}
		}, new AppHelper.RefreshErrorListener(),url+requestParams,"");
	}
	
	private void initViews(){
		if(rootView!=null){
			listView = (PinnedHeaderListView)rootView.findViewById(ViewIds.pinnedList);
			newsAdapter = new NewsSectionAdapter();
			listView.setAdapter(newsAdapter);
			listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int section, int position, long id) {
					// getItem looks up the section title in the adapter's map, so section and
					// position must come from the data currently set.
					NewsItem item = (NewsItem) newsAdapter.getItem(section, position);
					if (item != null)
						switch (item.getType()) {
							case "001":
								ModuleManager.changeMainMenuByChild(80, 0);
								break;
							case "002":
								ModuleManager.changeMainMenuByChild(90, 0);
								break;
							case "105":
							case "205":
								// These keys are the ones NotificationCenterFragment later reads
								// back from detailFragment.newsList; for example, refid and
								// language form the bookmark key.
								Map<String, Object> map = new HashMap<>();
								map.put("headline", item.getHeadline());
								map.put("newsdate", item.getNewsDate());
								map.put("refid", item.getRefId());
								map.put("language", item.getLanguage());
								ArrayList<HashMap<String, Object>> mArrayList = new ArrayList<>();
								mArrayList.add((HashMap<String, Object>) map);
								// The cast holds only while a NotificationCenterFragment, the host
								// that builds this list as a tab, is the primary fragment.
								NotificationCenterFragment fragment = (NotificationCenterFragment) AppHelper.primaryFragment;
								fragment.detailFragment.setNewsList(mArrayList, 0, false);
								fragment.showDetail();
								break;
							default:
								break;
						}
				}

				@Override
				public void onSectionClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				}
			});
			
			// When neither SC nor ENG is selected, lang stays tc and languageKey becomes msgTC; SC
			// is checked first. With SC selected the query becomes
			// ?product=<pid>&lang=sc&messageTypeID=001|002|205.
			String lang = "tc";
			if(SettingHelper.checkLan(SettingHelper.SC))
			{
				languageKey = "msgSC";
				lang = "sc";
			}
			else if(SettingHelper.checkLan(SettingHelper.ENG))
			{
				languageKey = "msgEng";
				lang = "en";
			}
			else
				languageKey = "msgTC";
			
			requestParams = "?product="+NotificationUtils.getGcm_pid() + "&lang=" + lang + "&messageTypeID=" + "001|002|205";
		}
	}

}
