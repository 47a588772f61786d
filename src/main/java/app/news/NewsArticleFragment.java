/*
 * Shows one news article at a time in a looping ViewPager that reuses three inflated pages,
 * drawing list position pos on page pos % 3. The host sets newsList and selectedIndex through
 * setNewsList before the view is created. Paging then fills the headline and date from the list
 * and fetches the body only for the selected item, parsing it on a worker thread and handing it
 * back through mHandler message 2015. Bodies are cached per refid and language, and each response
 * also records the news id that share() needs to build share links.
 */
package app.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.calendar.CalendarMenuFragment;
import app.feed.NewsParser;
import app.guide.GuideManager;
import app.home.MarketFragment;
import app.news2.NotificationCenterFragment;
import app.quote6.QuoteFragment2;
import app.quote6.QuoteInfoFragment;
import app.resources.ResIds;
import app.resources.ViewIds;
import app.widget.LoopPagerAdapter;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.NewsTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsArticleFragment extends RefreshContentFragment{
	/**
	 * Rows come from the list screen; the keys read here are topic, headline, newsdate, refid and
	 * language.
	 */
	public ArrayList<HashMap<String, Object>> newsList;
	public int selectedIndex;
	
	/**
	 * Set only by message 2015, so share() does nothing until at least one article body has
	 * arrived.
	 */
	private String shareUrl = "";
	private String newsCategory;
	/**
	 * Filled from server responses; share() returns early while the current refid has no entry.
	 */
	private HashMap<String, String> refIdToNewsId = new HashMap<String, String>();
	private NewsItemHolder[] holders;
	
	private ViewPager viewPager;
	private final int pageCount = 3;
	private LoopPagerAdapter pagerAdapter;
	private List<View> views = new ArrayList<View>();
	private LayoutInflater inflater;
	/**
	 * Keyed by refid_language. Each value holds the language, a pipe and the plain-text body, e.g.
	 * "EN|Body...".
	 */
	private HashMap<String, String> contentCache = new HashMap<String, String>();
	
	private String requestParams, language;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		viewPager = new ViewPager(AppHelper.appContext);
		
		initViews();
		
		if (newsList != null && newsList.size() > 1) {
			GuideManager.showGuideIfNeeded(2);
		}
		
		return createView(viewPager);
	}
	
	/**
	 * Three page views are built once and handed to LoopPagerAdapter together with the list size;
	 * loadNewsItem later writes item pos into view pos % 3.
	 */
	private void initViews() {
		views.clear();
		holders = new NewsItemHolder[3];
		
		for (int i = 0; i < 3; i++) {
			View view = inflater.inflate(ResIds.ResourceIds.newsContentPage, null);
			
			holders[i] = new NewsItemHolder();
			holders[i].titleView = (TextView) view.findViewById(ViewIds.titleTextId);
			holders[i].dateView = (TextView) view.findViewById(ViewIds.dateTextId);
			holders[i].contentView = (NewsTextView) view.findViewById(ViewIds.contentTextId);
			
			AppHelper.applyTextSize(holders[i].contentView, NewsContentManager.getDateSize());
			AppHelper.applyTextSize(holders[i].dateView, NewsContentManager.getSubtitleSize());
			AppHelper.applyTextSize(holders[i].titleView, NewsContentManager.getTitleSize());
			holders[i].contentView.setLineSpacing(0, NewsContentManager.getLineSpacing());
			
			holders[i].contentView.setNewsContentCallBack(new NewsTextView.NewsContentCallBack() {
				@Override
				public void onCodeClick(String qcode) {
					try {
						// Normalises numeric codes, e.g. "00700" becomes "700". A non-numeric code
						// fails to parse and is kept as clicked.
						qcode = "" + Integer.parseInt(qcode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The trade screen opens only when the feature is enabled, the new layout is
					// in use, and the code resolves to market type 0 or the app is loading;
					// otherwise the navigator loads the code.
					boolean fullTrade = !AppHelper.isFeatureDisabled() && AppHelper.useNewLayout && (AppHelper.resolveMarketType(qcode) == 0 || AppHelper.isLoading());
					if (fullTrade)
						openTrade(qcode);
					else {
						if (AppHelper.getNavigator() == null)
							return;

						// When fragments are swapped, refresh is turned off first and setLoading
						// gets false; otherwise it gets true.
						if (AppHelper.isFragmentSwapped()) {
							AppHelper.getNavigator().setRefreshEnabled(false);
							AppHelper.getNavigator().setLoading(qcode, false);
						}else
							AppHelper.getNavigator().setLoading(qcode, true);
					}
				}
			});
		
			views.add(view);
		}
		pagerAdapter = new LoopPagerAdapter(views, newsList == null ? 0 : newsList.size());
		pagerAdapter.setListener(new LoopPagerAdapter.InstantiateListener() {
			@Override
			public void onInstantiated(int pos) {
				// Only the selected position is fetched from the server; neighbouring pages show
				// cached bodies or stay blank.
				loadNewsItem(pos, pos == selectedIndex);
			}
		});
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				// Selecting the page that is already current skips the reload but still refreshes
				// the bookmark icon.
				if (selectedIndex != pos) {
					selectedIndex = pos;		
					loadNewsItem(pos, true);
				}

				updateBookmarkBackground(pos);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		});
		newsCategory = AppHelper.getString2(ResIds.StringIds.newsContentUrl);
		// Position 0 is already current, so the bookmark icon is set directly. Other positions
		// jump there without animation and are handled by onPageSelected.
		if (selectedIndex == 0) {
			updateBookmarkBackground(0);
		} else
			viewPager.setCurrentItem(selectedIndex, false);
	}
	
	private void updateBookmarkBackground(int selectedIndex) {
		int res = -1;
		String refId = "";
		BaseFragment banner = null;
		try {
			// Any failure here, such as a null list or an out-of-range index, is swallowed and
			// leaves banner null, so the method returns without changing the icon.
			refId = newsList.get(selectedIndex).get("refid") + "_" + newsList.get(selectedIndex).get("language");
			banner = (BaseFragment) getParentFragment();
		} catch (Exception e1) {/*ignored*/}

		if (banner == null || banner.bannerImage == null)
			return;

		// Bookmarks are a pipe-separated string, and the leading pipe lets the first entry match
		// too, e.g. "|123_TC|456_EN|" contains "|456_EN|".
		if(("|" + NewsContentManager.getBookmarks()).contains("|" + refId + "|"))//book marked
			res = ResIds.DrawableRes.bookmarkedRes;
		else 
			res = ResIds.DrawableRes.unbookmarkedRes;
		banner.bannerImage.setBackgroundResource(res);
	}
	
	public void share(View view, int optionType) {
		if (TextUtils.isEmpty(shareUrl))		return;
		if (TextUtils.isEmpty(requestParams))	return;
		if (this.newsList == null || this.newsList.get(this.selectedIndex) == null)	return;
		AppHelper.sendAnalyticsEvent("Article", "ActionBar_share");
		
		String refId = String.valueOf(newsList.get(selectedIndex).get("refid"));
		String rateURL = "",		refkey = "" + refId,			language = "" + newsList.get(selectedIndex).get("language");
		// News ids are keyed by refid alone, as stored from the response, not by the
		// refid_language key used for the cache.
		String newsId = refIdToNewsId.get(refkey);
		
		if(TextUtils.isEmpty(newsId)) return;//not ready

		// Option 1 uses the fixed prefix, option 2 the topic's rate template, and option 3 a page
		// path chosen by topic keyword. An unmatched language, topic or option leaves rateURL
		// empty, but the article is still shared.
		switch(optionType) {
		case 1:
			if (language.equals("TC"))
				rateURL = AppHelper.getString2(ResIds.StringIds.sharePrefixUrl)+newsId;
			else if (language.equals("SC"))
				rateURL = AppHelper.getString2(ResIds.StringIds.sharePrefixUrl)+newsId;
			else if (language.equals("EN"))
				rateURL = AppHelper.getString2(ResIds.StringIds.sharePrefixUrl)+newsId;
			break;

		case 2:
			String topic = ""+ newsList.get(selectedIndex).get("topic");
			if (!TextUtils.isEmpty(topic)) 
				topic = topic.replaceAll("《", "").replaceAll("》", "");
			Map<String, Object> cate = (Map<String, Object>) NewsContentManager.getLanguageCache().get(language.toLowerCase());
			if (cate != null) {
				Map<String, NewsItem> map = (Map<String, NewsItem>) cate.get("all");
				NewsItem i = map.get(topic);
				if (i != null) {
					String rate = i.getRate();
					// A blank template falls back to the fixed prefix. Otherwise %@ is replaced,
					// e.g. "x?id=%@" with news id 42 gives "x?id=42".
					if (TextUtils.isEmpty(rate))
						rateURL = AppHelper.getString2(ResIds.StringIds.sharePrefixUrl)+newsId;
					else
						rateURL = rate.replace("%@", newsId);
				}
			}
			break;

		case 3:
			topic = ""+ newsList.get(selectedIndex).get("topic");
			String text = "";
			if(topic.contains("傳聞") || topic.contains("傳聞共賞")) {
				text =  NewsContentManager.preferenceKeyPrefix+"rumours_detail.php?newsid="+newsId+"&page=1";
			}
			else if(topic.contains("传闻") || topic.contains("传闻共赏")) {
				text = NewsContentManager.preferenceKeyPrefix+"rumours_detail.php?newsid="+newsId+"&page=1";
			}
			else if(topic.contains("魚缸博客")) {
				text = NewsContentManager.preferenceKeyPrefix+"rumours_blogger_detail.php?newsid="+newsId+"&page=1";
			}
			else if(topic.contains("鱼缸博客")) {
				text = NewsContentManager.preferenceKeyPrefix+"rumours_blogger_detail.php?newsid="+newsId+"&page=1";
			}
			else if(topic.contains("笑傲缸湖")) {
				text = NewsContentManager.preferenceKeyPrefix+"rumours_xiaoaojianghu_detail.php?newsid="+newsId+"&page=1";
			}
			else if(topic.contains("笑傲江湖")) {
				text = NewsContentManager.preferenceKeyPrefix+"rumours_xiaoaojianghu_detail.php?newsid="+newsId+"&page=1";
			}
			rateURL =  text;
			break;
		}
		
		NewsContentManager.shareArticle(AppHelper.currentActivity, view, this.newsList.get(selectedIndex), shareUrl, rateURL);
	}
	
	public void setNewsList(ArrayList<HashMap<String, Object>> newsList, int selectedIndex, boolean restrict) {
		this.newsList = newsList;
		// The caller skips rows 2 and 5 when restricted, so the positions after them shift down: 3
		// and 4 become 2 and 3, and 7 becomes 5. Indices up to 2 pass through unchanged.
		if (restrict && selectedIndex > 2 ) {
			if (selectedIndex < 5)
				this.selectedIndex = selectedIndex-1;
			if (selectedIndex > 5)
				this.selectedIndex = selectedIndex-2;
		}else this.selectedIndex = selectedIndex;
	}
	
	/**
	 * Reapplies the current text sizes and line spacing to all three pages, then redraws the
	 * selected item from the cache without a network request.
	 */
	public void refreshTextSettings(int from, int to) {
		for (int i = 0; i < 3; i++) {
			AppHelper.applyTextSize(holders[i].contentView, NewsContentManager.getDateSize());
			AppHelper.applyTextSize(holders[i].dateView, NewsContentManager.getSubtitleSize());
			AppHelper.applyTextSize(holders[i].titleView, NewsContentManager.getTitleSize());
			holders[i].contentView.setLineSpacing(0, NewsContentManager.getLineSpacing());
		}
		loadNewsItem(selectedIndex, false);
	}
	
	private void loadNewsItem(final int pos, boolean fromServer) {
		if (newsList == null)	return;

		HashMap<String, Object> item;
		item = newsList.get(pos);

		String topic = (String) item.get("topic");
		String title = (String) item.get("headline");
		topic = TextUtils.isEmpty(topic) ? "" : topic;
		
		// Maps the list position to one of the three reused pages, e.g. position 7 draws on page
		// 1.
		int index = pos % pageCount;
		holders[index].titleView.setText(topic + title);
		holders[index].dateView.setText((String) item.get("newsdate"));
		
		final String refId = (String) item.get("refid");
		String key = refId + "_" + item.get("language");
		
		if (contentCache.get(key) != null) {
			String content = contentCache.get(key);
			// Splits the cached value at the first pipe: "EN|Body" gives the body "Body" and the
			// language "EN".
			int newLine = content.indexOf("|");
			holders[index].contentView.setContent(content.substring(newLine+1), content.substring(0, newLine));
			if (pos == selectedIndex)
				setLoadingVisibility(false);
		} else {
			// Clears text left over from the item this page showed last.
			holders[index].contentView.setText("");
			if (fromServer) {
				language = (String) item.get("language");
				// Kept in fields so share() can tell that a request has been made.
				requestParams = "lang=" + language + "&refId=" + refId;
				setLoadingVisibility(true);
				RequestCommand.send4StringData(new IndexedResponseListener(pos) {
					@Override
					public void onResponse(final String response) {
						// Drops the response if the user has moved to another page; position is
						// the pos passed to the listener.
						if (selectedIndex != position)	return;
						setLoadingVisibility(false);
						new Thread() {
							@Override
							public void run() {
								HashMap<String, Object> itemData = NewsParser.parseMapFields(response);
								try {
									String key = (String) itemData.get("refid");
									String newsId = (String) itemData.get("oldnewsid");
									String lang = (String) itemData.get("language");
									String htmltext = (String) itemData.get("content");
									htmltext = NewsContentManager.htmlToText(htmltext);
									
									// The map and the cache are written on this worker thread; the
									// UI gets the body only through message 2015.
									if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(newsId))
										refIdToNewsId.put(key, newsId);
									if (!TextUtils.isEmpty(htmltext)) {
										contentCache.put(key + "_" + lang, lang+"|"+htmltext);
										Message msg = mHandler.obtainMessage();
										msg.what = 2015;
										// arg2 carries the list position, so _refreshUI can pick
										// the right page and ignore stale results.
										msg.arg2 = pos; 
										msg.obj = lang + "|" + htmltext;
										mHandler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							};
						}.start();
					}
				}, null, newsCategory, requestParams);
			}
		}
	}
	
	@Override
	public void sendRequest() {
	}
	
	@Override
	public void performRequest() {
		if (AppHelper.getRefreshHandler() != null)
			AppHelper.getRefreshHandler().onHide();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		views.clear();
		// With newsList null, any later loadNewsItem call returns at once.
		this.newsList = null;
		contentCache.clear();
	}
	
	@Override
	public void _refreshUI(Message msg) {
		if (msg.what == 2015) {
			String content = (String) msg.obj;
			// shareUrl takes the whole lang|text string, and this is what lets share() pass its
			// first check.
			shareUrl = content;
			// Only the position that is still selected is drawn; other positions read the cache
			// when they are loaded again.
			if (selectedIndex == msg.arg2 && content != null)
				holders[msg.arg2 % 3].contentView.setContent(content.substring(content.indexOf("|")+1), shareUrl.substring(0, shareUrl.indexOf("|")));
		}
	}
	
	/**
	 * Builds the extras for a new order on the given code and passes them to the quote store.
	 */
	private void openTrade(String stockCode) {
		Intent intent = new  Intent();
		Bundle bundle = new Bundle();
        bundle.putString("STOCK_CODE", stockCode);
		bundle.putString("BID_ASK", "B");
		bundle.putBoolean("SET_NOMINAL_PRICE", false);
		bundle.putDouble("PRICE", 0);
		bundle.putString("ORDER_ACTION", "N");
		bundle.putInt("SRC", 4);
		intent.putExtras(bundle);

		AppHelper.getQuoteStore().startWithExtras(intent);
	}

	@Override
	public boolean onBackPressed() {
		
		// Returns the host to its previous panel, chosen by the type of the primary fragment, and
		// consumes the press. Any other host falls back to the default handling.
		if (AppHelper.primaryFragment instanceof MainTabFragment) {
			MainTabFragment tabFragment = (MainTabFragment) AppHelper.primaryFragment;
			tabFragment.resetChildFragment();

			if (tabFragment.childFM instanceof NewsFragment) {
				// Message 0 goes to the news list fragment's handler after the child fragment is
				// reset.
				tabFragment.childFM.mHandler.sendEmptyMessage(0);
			}
			return true;
		}  else if (AppHelper.primaryFragment instanceof QuoteInfoFragment) {
			((QuoteInfoFragment)AppHelper.primaryFragment).showMainPanel();
			return true;
		} else if (AppHelper.primaryFragment instanceof QuoteFragment2) {
			((QuoteFragment2)AppHelper.primaryFragment).showNewsPanel();
			return true;
		} else if (AppHelper.primaryFragment instanceof CalendarMenuFragment) {
			((CalendarMenuFragment)AppHelper.primaryFragment).showListView();
			return true;
		} else if (AppHelper.primaryFragment instanceof NotificationCenterFragment) {
			((NotificationCenterFragment)AppHelper.primaryFragment).showList();
			return true;
		} else if (AppHelper.primaryFragment instanceof MarketFragment) {
			((MarketFragment)AppHelper.primaryFragment).showTab(MarketFragment.searchTab);
			return true;
		}
		
		return super.onBackPressed();
	}
	
	private class NewsItemHolder {
		TextView titleView;
		TextView dateView;
		NewsTextView contentView;
	}
}
