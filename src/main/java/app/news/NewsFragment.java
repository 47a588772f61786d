/*
 * Shows the user's bookmarked news in a refreshable list. sendRequest fetches the items for the
 * stored bookmark refs, parses them, keeps an ad-free copy in bookmarkItems, optionally inserts
 * ads into the displayed list, and passes that list to NewsAdapter. A row click hands
 * bookmarkItems and the clicked position to the detail list in MainTabFragment. A refresh starts
 * from handler message 0 or from a scroll-to-top request, and with no bookmarks the list is simply
 * cleared.
 */
package app.news;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.feed.NewsParser;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.external.RefreshContentFragment;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsFragment extends RefreshContentFragment {

	private ListView listView;
	public NewsAdapter newsAdapter;
	private ArrayList<HashMap<String, Object>> newsItems;
	private ArrayList<HashMap<String, Object>> bookmarkItems = new ArrayList<>();
	private View rootView;

	public boolean isListAtTop() {
		// The list counts as at the top when its first item is visible and not scrolled above the
		// list's edge; with no child views it also counts as at the top.
		if (listView.getFirstVisiblePosition() == 0) {
			final View topChild = listView.getChildAt(0);
			return topChild == null || topChild.getTop() >= 0;
		}
		return false;
	}

	@Override
	public void _refreshUI(Message msg) {
		if (msg.what == 0) {
			performRequest();
		}
	}

	private void initViews() {
		listView = (ListView) rootView.findViewById(ViewIds.newsList);
		newsItems = new ArrayList<>();
		newsAdapter = new NewsAdapter(newsItems);
		TextView emptyView = (TextView) rootView.findViewById(ViewIds.emptyText);
		AppHelper.applyTextSize(emptyView, 18.0F);
		listView.setEmptyView(emptyView);
		listView.setAdapter(newsAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Users are treated as restricted when the tier code is non-zero and the old
				// layout is in use.
				boolean isRestricted =AppStateFlags.getTierCode()!=0&&!AppHelper.useNewLayout;
				// Restricted users cannot open the rows with id 2 and 5.
				if(isRestricted&&(id==2||id==5)) return;
				// Requires MainTabFragment.instance and its listFragment to be set before any row
				// can be clicked.
				MainTabFragment.instance.listFragment.setNewsList(bookmarkItems, position,isRestricted);
				MainTabFragment.instance.showDetailBar();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(ResourceIds.newsListFragment, null);
		initViews();
		return createView(rootView);
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		// Returning false means nothing was done, either because the views are not built yet or
		// because the list is already at the top.
		if (listView == null)
			return false;
		if (isListAtTop()) {
			return false;
		} else {
			listView.setSelection(0);
			performRequest();
			return true;
		}
	}



	@Override
	public void sendRequest() {

		String url = AppHelper.getString2(StringIds.bookmarkNewsUrl);
		String param =  "?reqid=2016j" + "&refid_lang=" + NewsContentManager.getBookmarks() + "&isrestricted=" + AppHelper.getRegionFlag();
		// The request is sent only when bookmark refs exist; otherwise the else branch empties the
		// list without any network call.
		if(!TextUtils.isEmpty(NewsContentManager.getBookmarks())){
			RequestCommand.send4StringData(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {

					// Clearing first empties the list the adapter holds now, before the field is
					// pointed at the newly parsed list.
					newsItems.clear();
					newsItems = NewsParser.parseNewsByRefs(response);
					// The items are appended to the shared AppHelper.menuItems without clearing
					// it, so that list grows with every response.
					AppHelper.menuItems.addAll(newsItems);
					bookmarkItems.clear();
					// bookmarkItems is filled before ads are inserted, so it holds only news rows.
					bookmarkItems.addAll(newsItems);

					if (!AppHelper.useNewLayout)
						NewsContentManager.insertAds(newsItems);
					newsAdapter.setItems(newsItems);

					setLoadingVisibility(false);
				}
			}, new AppHelper.RefreshErrorListener(), url + param, "");
		}else{
			// Posted through mHandler so that the clear and the loading-state change run on that
			// handler's thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (newsAdapter != null) {
						newsItems.clear();
						newsAdapter.notifyDataSetChanged();
					}
					setLoadingVisibility(false);
				}
			});
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// A screen view is logged every time the fragment becomes visible, not only the first
			// time.
			AppHelper.sendScreenView("News_Bookmark");
		}
	}
}
