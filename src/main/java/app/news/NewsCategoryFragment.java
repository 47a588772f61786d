/*
 * Shows a sectioned news list filtered by a category chosen from a spinner. Picking a category
 * updates the language code, pseudo-category and section key, then calls performRequest.
 * sendRequest builds the list query, parses the response on a worker thread and hands the sections
 * to NewsListAdapter on the handler thread. Tapping a row passes the adapter's items and the
 * tapped index to the article fragment held by MainTabFragment.
 */
package app.news;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.home.HomeFragment;
import app.feed.NewsParser;
import app.portfolio.NewsListAdapter;
import app.resources.ResIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "ValidFragment", "SimpleDateFormat" })
public class NewsCategoryFragment extends RefreshContentFragment {
	private PinnedHeaderListView newsListView;
	private CustomSpinner categorySpinner;
	private View rootView;
	private NewsListAdapter adapter;
	private String requestUrl, requestQuery, languageCode = "TC";
	private String[] spinnerItems;
	private String sectionKey, pseudoCategory = "";
	// Kept across view recreation but reset to 0 in onDestroy, so a new instance starts on the
	// latest news.
	public int categoryIndex = 0;
	// Copied from HomeFragment's quick-access flag. When it is set, the view opens on category 2
	// once and both flags are cleared.
	public boolean fromOtherPage = false;
	
	private final int sortBySource = 0, sortByTime = 1;
	
	@SuppressLint("SimpleDateFormat")
	private void onCategoryChanged(int position) {
		updateCategoryParams();
		performRequest();
	}
	
	private String getLanguageCode() {
		return SettingHelper.checkLan(SettingHelper.SC) ? "SC" : SettingHelper.checkLan(SettingHelper.ENG) ? "EN" : "TC";
	}
	
	// Maps categoryIndex to the request parameters. Categories 1 and 16 use only SC or TC, never
	// EN. Category 1 keeps the previous pseudoCategory, which sendRequest does not use for it. An
	// index outside 0 to 16 leaves all three values unchanged.
	private void updateCategoryParams() {
		switch (categoryIndex) {
		case 0:
			pseudoCategory = "";
			languageCode = getLanguageCode();
			sectionKey = "latest";
			break;
		case 1:
			languageCode = SettingHelper.checkLan(SettingHelper.SC) ? "SC" : "TC";
			sectionKey = "editorchoice";
			break;
		case 2:
			languageCode = getLanguageCode();
			// Unlike the other categories, this pseudo-category depends on the language: TC, SC,
			// or EN for anything else.
			pseudoCategory = SettingHelper.checkLan(SettingHelper.TC) ? "_Z5TC_" : SettingHelper.checkLan(SettingHelper.SC) ? "_Z5SC_" : "_Z5EN_";
			sectionKey = "blocktrade";
			break;
		case 3:// China
			languageCode = getLanguageCode();
			pseudoCategory = "_Z4_";
			sectionKey = "china";
			break;
		case 4:// Market
			languageCode = getLanguageCode();
			pseudoCategory = "_Z2_";
			sectionKey = "market";
			break;
		case 5:// Research
			languageCode = getLanguageCode();
			pseudoCategory = "_Z7_";
			sectionKey = "brokerreport";
			break;
		case 6:// Macro
			languageCode = getLanguageCode();
			pseudoCategory = "_Z8_";
			sectionKey = "macro";
			break;
		case 7:// Econ
			languageCode = getLanguageCode();
			pseudoCategory = "_Z3_";
			sectionKey = "economy";
			break;
		case 8:// Comp
			languageCode = getLanguageCode();
			pseudoCategory = "_Z9_";
			sectionKey = "company";
			break;
		case 9:// Earning report
			languageCode = getLanguageCode();
			pseudoCategory = "_Z6_";
			sectionKey = "result";
			break;
		case 10:// Property
			languageCode = getLanguageCode();
			pseudoCategory = "_Z10_";
			sectionKey = "property";
			break;
		case 11:// IPO
			pseudoCategory = "_Z12_";
			languageCode = getLanguageCode();
			sectionKey = "ipo";
			break;
		case 12:// Currency 
			languageCode = getLanguageCode();
			pseudoCategory = "_Z15_";
			sectionKey = "forexmetals";
			break;
		case 13:// Warrant CBBC
			languageCode = getLanguageCode();
			pseudoCategory = "_Z14_";
			sectionKey = "warrant";
			break;
		case 14:// Daily recommendation
			languageCode = getLanguageCode();
			pseudoCategory = "_Z18_";
			sectionKey = "dailyrecommend";
			break;
		case 15:// RMB settlement products
			languageCode = getLanguageCode();
			pseudoCategory = "_Z19_";
			sectionKey = "RMB";
			break;
		case 16:// A shares
			languageCode = SettingHelper.checkLan(SettingHelper.SC) ? "SC" : "TC";
			pseudoCategory = "_Z17_";
			sectionKey = "ashare";
			break;
		
	}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(ResIds.ResourceIds.newsCategoryPage, null);
		if(HomeFragment.instance != null)
			fromOtherPage = HomeFragment.instance.isQuickAccess;
		// Runs before initViews so that sectionKey and languageCode are set for any request made
		// there.
		updateCategoryParams();
		initViews();
		
		return createView(rootView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		categoryIndex = 0;
	}
	private void initViews() {
		spinnerItems = AppHelper.appResources.getStringArray(ResIds.ArrayIds.categoryNames);
		categorySpinner = (CustomSpinner) rootView.findViewById(ViewIds.categorySpinnerId);
		newsListView = (PinnedHeaderListView) rootView.findViewById(ViewIds.newsListViewId);
		CustomSpinner.TextAdapter spinnerAdapter = new CustomSpinner.TextAdapter(spinnerItems);
		categorySpinner.setAdapter(spinnerAdapter);
		categorySpinner.setPopupWidth(AppHelper.screenWidth);
		categorySpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
			@Override
			public void onItemClick(int position) {
				if(newsListView != null && adapter != null)
					newsListView.setAdapter(adapter);
				categoryIndex = position;
				categorySpinner.setSelection(position);
				onCategoryChanged(position);
			}
		});
		adapter = new NewsListAdapter();
		adapter.setShowTopic(true);
		newsListView.setAdapter(adapter);
		// Quick access opens category 2 and clears both flags, so later visits use the stored
		// categoryIndex.
		if(fromOtherPage){
			categoryIndex = 2;
			categorySpinner.setSelection(2);
			onCategoryChanged(2);
			fromOtherPage = false;
			if(HomeFragment.instance != null)
				HomeFragment.instance.isQuickAccess = false;
		}else
			categorySpinner.setSelection(categoryIndex);
		newsListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override
			public void onSectionClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {}
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, int arg3, long arg4) {
				// On restricted tiers with the old layout, rows 2 and 5 do not open, and
				// setNewsList shifts the remaining indices to match.
				boolean restrict = AppStateFlags.getTierCode() != 0 && !AppHelper.useNewLayout;
				if(restrict && (arg4 == 2 || arg4 == 5))
					return;
				// arg4 is the row id, used as the index into adapter.items.
				MainTabFragment.instance.listFragment.setNewsList(adapter.items, (int)arg4, restrict);
				MainTabFragment.instance.showDetailBar();
				AppHelper.sendScreenView("News_NewsContent_" + sectionKey);
			}
		});
	}

	@Override
	public void _refreshUI(Message msg) {
		// Message 0 hides the loader and redraws the list after setData; message 1 empties the
		// list.
		switch (msg.what) {
		case 0:
			setLoadingVisibility(false);
			adapter.notifyDataSetChanged();
			break;
		case 1:
			adapter.clearData();
			break;
		}
	}
	
	@Override
	public boolean refreshChildAndScrollTop() {
		// Only a scrolled list is reset: it scrolls to the top, reloads and reports the tap as
		// handled. An unscrolled list returns false so the caller can act.
		if (newsListView != null && newsListView.getScroll() != 0) {
			newsListView.setSelection(0);
			performRequest();
			return true;
		}
		return false;
	}
	
	@Override
	public void sendRequest() {
		AppHelper.sendScreenView("News_Categorized_" + sectionKey);
		// Category 1 uses the editor-choice endpoint with a fixed markid; all other categories use
		// the list endpoint. For example, category 4 in EN gives
		// ?lang=EN&section=REALTIME&packagecd=IQ&pseudocategory=_Z2_&isrestricted= plus the region
		// flag. Category 0 leaves out pseudocategory because its value is empty.
		if (categoryIndex == 1) {
			requestUrl = AppHelper.getString2(ResIds.StringIds.editorChoiceUrl);
			requestQuery = "?lang=" + languageCode + "&markid=ECC";
		} else {
			requestUrl = AppHelper.getString2(ResIds.StringIds.newsListUrl);
			requestQuery = "?lang=" + languageCode +"&section=REALTIME&packagecd=IQ"+
			(StringUtil.isBlankOrNull(pseudoCategory) ? "" : "&pseudocategory=" + pseudoCategory) + "&isrestricted=" + AppHelper.getRegionFlag();
		}
		RequestCommand.send4StringData(new IndexedResponseListener(categoryIndex) {
			@Override
			public void onResponse(final String response) {
				// Drops the response if the user has since picked another category; position is
				// the index captured when the request was sent.
				if (categoryIndex != position)		return;
				// Parsing and inserting ads run on a worker thread. The adapter gets the data on the
				// handler's (main) thread, just before message 0 refreshes the list there.
				new Thread() {
					public void run() {
						super.run();
						ArrayList<String> sectionAry = new ArrayList<String>();
						HashMap<String, ArrayList<HashMap<String, Object>>> sortMap = new HashMap<String, ArrayList<HashMap<String, Object>>>();
						ArrayList<HashMap<String, Object>> newsAry = new ArrayList<HashMap<String, Object>>();
				    	NewsParser.parseNewsRows(response, sectionAry, sortMap, newsAry);
						// Ads are inserted into the sections only with the old layout.
						if (!AppHelper.useNewLayout)
							NewsContentManager.insertAdsIntoSections(sectionAry, sortMap);

						mHandler.post(new Runnable() {
							public void run() {
								adapter.setData(sectionAry, sortMap, newsAry);
							}
						});
						mHandler.sendEmptyMessage(0);
				    };
				}.start();
			}
		}, new AppHelper.RefreshErrorListener(), requestUrl + requestQuery, "");
	}
}
