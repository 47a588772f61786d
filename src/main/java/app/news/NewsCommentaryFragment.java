/*
 * Shows commentary news in two modes: a latest list grouped under pinned section headers, and a
 * detail mode that lists articles for one chosen topic beneath a header image. sendRequest builds
 * a query URL from tabMode, languageCode, the region flag and the encoded topic, then parses the
 * string reply through NewsParser into the matching adapter's lists and refreshes that list. A
 * topic is chosen either by tapping a row's thumbnail or by picking an entry in the full-screen
 * FilterPopup opened from the header title, and both paths go through selectTopic. Thumbnails are
 * looked up in a memory LruCache, then in a DiskLruCache keyed by an MD5 of the key, and only then
 * fetched over the network. The disk cache is opened in onCreateView, flushed in onPause and
 * closed in onDestroy.
 */
package app.news;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.feed.NewsParser;
import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.AdBannerHelper;
import com.talrotia.library.android.util.RequestUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.jakewharton.disklrucache.DiskLruCache;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsCommentaryFragment extends RefreshContentFragment {
    /**
     * Values held by tabMode; setUserVisibleHint compares tabMode against the literals 0 and 2, so
     * changing these numbers means changing that check as well.
     */
    private static final int MODE_LATEST = 0;
    private static final int MODE_DETAIL = 2;
    /**
     * Query templates appended to latestUrl or topicUrl. sendRequest replaces {lang} with
     * languageCode, {restricted} with AppHelper.getRegionFlag() and, for the detail template only,
     * {topic} with encodedTopic.
     */
    private static final String FILTER_COMMENTARY_LATEST = "?lang={lang}&section=COM_LATEST&packagecd=IQ&isrestricted={restricted}";
    private static final String FILTER_COMMENTARY_DETAIL = "?lang={lang}&section=COM_LATEST&packagecd=IQ&topicprefix={topic}&isrestricted={restricted}";
    /**
     * Base URLs read from string resources in initViews; sendRequest picks one according to
     * tabMode.
     */
    String topicUrl;
    String latestUrl;
    private int tabMode = MODE_LATEST;
    /**
     * Overwritten from SettingHelper.globalLan in initPinnedList; this default stays only when
     * globalLan is outside 0 to 2.
     */
    private String languageCode = "TC";
    private PinnedHeaderListView pinnedListView;
    private DiskLruCache diskCache;
    private LruCache<String, Bitmap> bitmapCache;
    private PinnedNewsAdapter sectionAdapter;
    private Bitmap placeholderBitmap;
    /**
     * Both fields are static, so every instance shares them and they outlive the fragment's views;
     * initViews relies on selectedItem to rebind the detail header when a view is rebuilt while
     * tabMode is still detail.
     */
    private static NewsItem selectedItem;
    private static ImageView headerImage;
    private ListView newsListView;
    private TextView headerTitleView;
    private View contentPlaceholder;
    private TransTextView summaryView;
    private TransTextView titleView;
    private NewsListAdapter newsAdapter;
    /**
     * Filter-list position of the last topic picked in the popup; sendRequest drops detail replies
     * whose captured index no longer matches it.
     */
    private int selectedIndex;
    /**
     * Holds the parsed detail rows, copied before NewsContentManager.insertAds runs on the
     * adapter's own list; taps in the detail list pass this list, not the adapter's, to openItem.
     */
    public ArrayList<HashMap<String, Object>> newsItems = new ArrayList<>();
    private View rootView;
    private View emptyView;
    /**
     * URL-encoded topic of the selected item, substituted for {topic} in the detail query.
     */
    private String encodedTopic = null;
    /**
     * Built lazily on the first header tap and set back to null by refreshPinnedList,
     * onDestroyView and setUserVisibleHint, so the next tap builds it again with the section keys
     * available at that moment.
     */
    private FilterPopup filterPopup;
    /**
     * One banner and one rectangle ad view per list, created the first time an ad row is drawn and
     * then moved into each new container.
     */
    private AdManagerAdView sectionAdOne;
    private AdManagerAdView sectionAdTwo;
    private AdManagerAdView listAdOne;
    private AdManagerAdView listAdTwo;

    /**
     * Switches which of the two lists is visible; both modes close an open filter popup. Only
     * latest mode resets the header title, because in detail mode bindDetail writes the topic
     * there.
     */
    private void setMode(int mode) {
        switch (mode) {
            case MODE_LATEST:
                pinnedListView.setVisibility(View.VISIBLE);
                contentPlaceholder.setVisibility(View.GONE);
                headerTitleView.setText(AppHelper.getString2(StringIds.commentaryHeader));
                if (filterPopup != null) filterPopup.dismiss();
                break;
            case MODE_DETAIL:
                pinnedListView.setVisibility(View.GONE);
                contentPlaceholder.setVisibility(View.VISIBLE);
                if (filterPopup != null) filterPopup.dismiss();
                break;
        }
    }

    /**
     * Returns early when no root view was inflated. Reads the base URLs and placeholder bitmap,
     * builds both lists and the header tap handler, and only then applies tabMode, since setMode
     * touches the views found here; in detail mode it also rebinds the static selectedItem.
     */
    private void initViews() {
        if (rootView == null) return;
        topicUrl = AppHelper.getString2(StringIds.commentaryTopicUrl);
        latestUrl = AppHelper.getString2(StringIds.commentaryLatestUrl);

        emptyView = rootView.findViewById(ViewIds.emptyView);
        // Bitmap shown for rows and headers that have no image URL or whose download failed.
        placeholderBitmap = ((BitmapDrawable) AppHelper.getDrawableRes(DrawableRes.authorPlaceholder)).getBitmap();
        initPinnedList();
        initNewsList();

        headerTitleView = rootView.findViewById(ViewIds.headerTitle);
        AppHelper.applyTextSize(headerTitleView, 18);
        headerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created at first tap rather than here, so the popup reads section keys that may
                // have loaded after the view was built.
                if (filterPopup == null) filterPopup = new FilterPopup();
                filterPopup.showAt();
            }
        });
        setMode(tabMode);
        if (tabMode == MODE_DETAIL) bindDetail(selectedItem);
    }

    /**
     * Fills the detail header from newsItem: getName() goes to the summary view, the getPrice()
     * value becomes the topic text and header title, getVolume() is the cache key and image tag,
     * and getChange() is the image URL. A null item shows the placeholder and clears all three
     * text views.
     */
    private void bindDetail(NewsItem newsItem) {
        String headline = null;
        String topic = null;
        if (newsItem != null) {
            headline = newsItem.getName();
            topic = newsItem.getPrice();
            // The tag is set before loading so asynchronous callbacks can confirm the view still
            // wants this key before drawing.
            headerImage.setTag(newsItem.getVolume());
            loadThumbnail(headerImage, newsItem.getVolume(), newsItem.getChange());
        } else{
            headerImage.setImageBitmap(placeholderBitmap);
        }
        summaryView.setText(headline);
        titleView.setText(topic);
        headerTitleView.setText(topic);
    }

    /**
     * Moves to detail mode for newsItem, encodes its getPrice() value as UTF-8 for the {topic}
     * placeholder and requests that topic's list. An UnsupportedEncodingException is only logged,
     * leaving the unencoded value in encodedTopic.
     */
    private void selectTopic(NewsItem newsItem) {
        selectedItem = newsItem;
        // The assignment inside the call updates tabMode before setMode runs and before
        // sendRequest reads it to pick the detail branch.
        setMode(tabMode = MODE_DETAIL);
        bindDetail(newsItem);
        encodedTopic = newsItem == null ? null : newsItem.getPrice();
        try {
            encodedTopic = URLEncoder.encode(encodedTopic, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sendRequest();
    }

    /**
     * Memory-cache lookup only; a null result means the key is not cached in memory.
     */
    public Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    /**
     * Keeps the first bitmap stored under a key; later bitmaps for the same key are ignored rather
     * than replacing it.
     */
    public void cacheBitmap(String key, Bitmap bitmap) {
        if (getCachedBitmap(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    /**
     * Gives the memory cache one eighth of the maximum heap, counted in bytes; for example, a 256
     * MB heap limit gives a 32 MB bitmap budget. The disk cache holds one value per entry and up
     * to 10 MB. If opening fails the error is only logged and diskCache stays null, which sends
     * loadImage down its network-only path.
     */
    private void initCache() {
        final long maxMemory = Runtime.getRuntime().maxMemory();
        final int cacheSize = (int) (maxMemory / 8);

        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };

        try {
            File dir = NewsContentManager.getCacheFile(AppHelper.appContext, "author");
            if (!dir.exists()) dir.mkdirs();
            // The app version code is passed as the cache version, so DiskLruCache discards
            // entries written under a different version.
            diskCache = DiskLruCache.open(dir, NewsContentManager.getVersionCode(AppHelper.appContext), 1, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the view's tag still equals key, so a recycled row already retagged for
     * another key is left alone. An empty url shows the placeholder. Without a disk cache, Volley
     * fetches a bitmap sized to the view and stores it in memory. With one, the raw bytes are
     * written to a disk entry named by the MD5 of key, committed, read back as a bitmap and also
     * put into memory.
     */
    private void loadImage(final DiskLruCache cache, final String key, String url, final ImageView view) {
        if ((key).equals(view.getTag())) {
            if (TextUtils.isEmpty(url)) {
                view.setImageBitmap(placeholderBitmap);
            } else {
                if (cache == null) {
                    RequestUtils.requestBitmap(url, new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            if (response != null) cacheBitmap(key, response);
                            // The tag check is repeated here because the row may have been
                            // recycled while the download ran.
                            if (key.equals(view.getTag())) view.setImageBitmap(response);
                        }
                    }, view.getWidth(), view.getHeight(), new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            view.setImageBitmap(placeholderBitmap);
                        }
                    });
                } else {
                    final String md5 = NewsContentManager.md5Hex(key);
                    try {
                        // DiskLruCache returns null while another edit of the same entry is open,
                        // so a second concurrent load for the same key makes no request and leaves
                        // that view as it is.
                        final DiskLruCache.Editor editor = cache.edit(md5);
                        if (editor != null) {
                            RequestCommand.requestBytes(url, new Response.Listener<byte[]>() {
                                @Override
                                public void onResponse(byte[] response) {
                                    try {
                                        OutputStream out = editor.newOutputStream(0);
                                        NewsContentManager.writeBytes(response, out);
                                        // The bitmap is read back through the cache, so the entry
                                        // must be committed before loadCachedBitmap can see it.
                                        editor.commit();
                                        Bitmap bitmap = NewsContentManager.loadCachedBitmap(cache, md5);
                                        if (bitmap != null) {
                                            cacheBitmap(key, bitmap);
                                        }
                                        if (key.equals(view.getTag())) {
                                            view.setImageBitmap(bitmap);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(com.android.volley.VolleyError error) {
                                    try {
                                        // Aborting releases the entry's edit lock; without it
                                        // every later edit of this key would get null and never
                                        // fetch again.
                                        editor.abort();
                                        view.setImageBitmap(placeholderBitmap);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Rebinds the pinned list and discards the popup so the next header tap builds it with current
     * section keys; setUserVisibleHint calls this once section keys have appeared.
     */
    public void refreshPinnedList() {
        if (sectionAdapter != null){
            sectionAdapter.notifyDataSetChanged();
        }
        filterPopup = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.fragmentCommentary, null);
        // Reopens the disk cache when an earlier onDestroy closed it.
        if (diskCache == null || diskCache.isClosed()) initCache();
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroy() {
        // Closes the disk cache; onCreateView opens it again if the fragment later creates a new
        // view.
        super.onDestroy();
        if (diskCache != null && !diskCache.isClosed()) {
            try {
                diskCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The popup is discarded only when showing; one that is not showing is kept. The
        // placeholder bitmap is dropped and initViews loads it again.
        super.onDestroyView();
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
            filterPopup = null;
        }
        placeholderBitmap = null;
    }

    @Override
    public void onPause() {
        // Flushing writes the cache journal, so entries committed so far remain usable if the
        // process ends while paused.
        super.onPause();
        if (diskCache != null && !diskCache.isClosed()) {
            try {
                diskCache.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the pinned list to empty section names, an items-by-section map and a flat item list,
     * which sendRequest fills later. Row taps pass the adapter's flat list and the row id to
     * openItem. Also sets languageCode from the global language setting.
     */
    private void initPinnedList() {
        pinnedListView = rootView.findViewById(ViewIds.pinnedList);
        ArrayList<String> groups = new ArrayList<>();
        HashMap<String, ArrayList<HashMap<String, Object>>> items = new HashMap<>();
        ArrayList<HashMap<String, Object>> barls = new ArrayList<>();
        sectionAdapter = new PinnedNewsAdapter();
        sectionAdapter.setData(groups, items, barls);
        pinnedListView.setAdapter(sectionAdapter);
        pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(sectionAdapter.items, id, !AppHelper.useNewLayout);
                AppHelper.sendScreenView("News_CommentaryContent");
            }
        });

        // globalLan 0 and 2 both give "TC", 1 gives "SC"; any other value leaves languageCode
        // unchanged.
        switch (SettingHelper.globalLan) {
            case 0:
                languageCode = "TC";
                break;
            case 1:
                languageCode = "SC";
                break;
            case 2:
                languageCode = "TC";
                break;
        }
    }

    /**
     * Finds the detail-mode views: the topic article list backed by NewsListAdapter and the header
     * image, topic and summary views that bindDetail fills.
     */
    private void initNewsList() {
        contentPlaceholder = rootView.findViewById(ViewIds.detailContainer);
        newsListView = rootView.findViewById(ViewIds.listView);
        newsAdapter = new NewsListAdapter();
        newsListView.setAdapter(newsAdapter);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes newsItems, the copy taken before ad rows were inserted, rather than the
                // adapter's list.
                openItem(newsItems, id, !AppHelper.useNewLayout);
                AppHelper.sendScreenView("News_CommentaryContent");
            }
        });
        // Reassigns the static header image, so it always points at the most recently built view.
        headerImage = rootView.findViewById(ViewIds.headerImage);
        titleView = rootView.findViewById(ViewIds.topicText);
        summaryView = rootView.findViewById(ViewIds.summaryText);
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (pinnedListView != null && pinnedListView.getScroll() != 0) {
            pinnedListView.setSelection(0);
            performRequest();
            return true;
        }
        return false;
    }

    /**
     * Looks in memory, then on disk under the MD5 of key, copying a disk hit into memory, and only
     * then calls loadImage. A cached bitmap is drawn only if the view's tag still equals key; a
     * null url still reaches loadImage, which shows the placeholder.
     */
    private void loadThumbnail(ImageView view, String key, String url) {
        Bitmap bitmap = getCachedBitmap(key);
        if (bitmap == null) {
            String md5 = NewsContentManager.md5Hex(key);
            bitmap = NewsContentManager.loadCachedBitmap(diskCache, md5);
            if (bitmap != null) {
                cacheBitmap(key, bitmap);
            }
        }

        if (bitmap == null) {
            loadImage(diskCache, key, url, view);
        } else {
            if (key.equals(view.getTag())) {
                view.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void sendRequest() {
        setLoadingVisibility(true);
        switch (tabMode) {
            case MODE_LATEST:
                String url = latestUrl + FILTER_COMMENTARY_LATEST.replace("{lang}", languageCode).replace("{restricted}", AppHelper.getRegionFlag());
                RequestCommand.send4StringData(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        sectionAdapter.sections.clear();
                        sectionAdapter.itemsBySection.clear();
                        sectionAdapter.items.clear();
                        // The parser fills the three collections in place, so they are cleared
                        // first or earlier rows would remain.
                        NewsParser.parseNewsRows(response, sectionAdapter.sections, sectionAdapter.itemsBySection, sectionAdapter.items);
                        if (!AppHelper.useNewLayout) {
                            NewsContentManager.insertAdsIntoSections(sectionAdapter.sections, sectionAdapter.itemsBySection);
                        }
                        setLoadingVisibility(false);
                        sectionAdapter.notifyDataSetChanged();
                    }
                }, new AppHelper.RefreshErrorListener(), url, null);
                break;
            case MODE_DETAIL:
                url = topicUrl + FILTER_COMMENTARY_DETAIL.replace("{lang}", languageCode).replace("{restricted}", AppHelper.getRegionFlag()).replace("{topic}", encodedTopic);
                RequestCommand.send4StringData(new IndexedResponseListener(selectedIndex) {
                    @Override
                    public void onResponse(String response) {
                        if (selectedIndex == position) {
                            newsAdapter.items.clear();
                            // Fresh section containers are passed and thrown away because the
                            // detail list is flat and only needs the item list.
                            NewsParser.parseNewsRows(response, new ArrayList<String>(), new HashMap<String, ArrayList<HashMap<String, Object>>>(), newsAdapter.items);
                            newsItems.clear();
                            newsItems.addAll(newsAdapter.items);
                            if (!AppHelper.useNewLayout) {
                                NewsContentManager.insertAds(newsAdapter.items);
                            }
                            // The list update and loading change are posted to mHandler, so they
                            // run on the handler's thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setLoadingVisibility(false);
                                    newsAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }, new AppHelper.RefreshErrorListener(), url, null);
                break;
        }
    }

    /**
     * showAd is true only for a nonzero tier code when the caller asks for ads; in that case taps
     * with id 2 or 5 are ignored. Otherwise the list and the id as a position go to
     * MainTabFragment's list fragment and the detail bar is shown.
     */
    private void openItem(ArrayList<HashMap<String, Object>> newsItems, long id, boolean isShowAd) {
        boolean showAd = AppStateFlags.getTierCode() != 0 && isShowAd;
        if (showAd && (id == 2 || id == 5)) return;
        MainTabFragment.instance.listFragment.setNewsList(newsItems, (int) id, showAd);
        MainTabFragment.instance.showDetailBar();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (tabMode == 0) {
                        AppHelper.sendScreenView("News_Commentary_Latest");
                    } else if (tabMode == 2) {
                        AppHelper.sendScreenView("News_Commentary");
                    }
                }
            });
            List list = NewsContentManager.getSectionKeys();
            if (list != null && list.size() > 0) {
                if (filterPopup != null && filterPopup.isEmpty) {
                    filterPopup = null;
                }
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        // The loop ends only once the key list is non-empty; an interrupt is
                        // logged and polling continues.
                        while (NewsContentManager.getSectionKeys() == null || NewsContentManager.getSectionKeys().size() == 0) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshPinnedList();
                            }
                        });
                    }
                }.start();
            }
        }
    }

    /**
     * View holder for plain rows in the detail list.
     */
    private class ItemHolder {
        TextView headlineView;
        TextView dateView;
    }

    /**
     * Pinned adapter over the sections, itemsBySection and items collections it inherits. A row
     * whose "AD" value is "AD1" shows a banner ad, "AD2" a rectangle ad, and any other row a topic
     * entry.
     */
    public class PinnedNewsAdapter extends app.portfolio.NewsListAdapter {
        @Override
        public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
            // Returns null when groupPosition is beyond the current sections, for example while a
            // refresh has just cleared them.
            if (convertView == null) {
                // Create a holder to hold and display group name.
                HeaderHolder holder = new HeaderHolder();
                convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.sectionHeader, null);
                holder.labelView = convertView.findViewById(ViewIds.headlineText);
                convertView.setTag(holder);
            }
            HeaderHolder holder = (HeaderHolder) convertView.getTag();
            String name = null;
            if (sections.size() == 0 || sections.size() <= groupPosition) {
                return null;
            } else {
                name = sections.get(groupPosition);
            }
            holder.labelView.setText(name);
            return convertView;
        }

        @Override
        public View getItemView(final int groupPosition, int childPosition, View convertView, ViewGroup parent) {
            String ads = "";
            // Reads the row's "AD" value by section name and child index; a lookup exception
            // leaves the empty string, and a missing key concatenates to "null", so neither
            // matches an ad marker and the row is drawn as a topic entry.
            try {
                ads = "" + itemsBySection.get(sections.get(groupPosition)).get(childPosition).get("AD");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ads.equals("AD1")) {
                final LinearLayout adView = (LinearLayout) LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.adContainer, null);
                // The single ad view is reused; a view can have only one parent, so its previous
                // container is emptied before it is added here. A failed load hides the new
                // container.
                if (sectionAdOne == null) {
                    sectionAdOne = AdBannerHelper.createNewsBannerAd(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            adView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    if (sectionAdOne.getParent() != null) {
                        ((ViewGroup) sectionAdOne.getParent()).removeAllViews();
                    }
                }
                adView.addView(sectionAdOne);
                return adView;
            } else if (ads.equals("AD2")) {
                final LinearLayout adView = (LinearLayout) LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.adContainer, null);
                if (sectionAdTwo == null) {
                    sectionAdTwo = AdBannerHelper.createNewsRectAd(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            adView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    if (sectionAdTwo.getParent() != null) {
                        ((ViewGroup) sectionAdTwo.getParent()).removeAllViews();
                    }
                }
                adView.addView(sectionAdTwo);
                return adView;
            } else {
                // Ad containers carry no tag, so they are never reused as topic rows; a fresh row
                // is inflated instead.
                if (convertView == null || convertView.getTag() == null) {
                    NewsItemHolder holder = new NewsItemHolder();
                    convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.commentaryTopicItem, null);
                    holder.headlineView = convertView.findViewById(ViewIds.headlineText);
                    holder.topicView = convertView.findViewById(ViewIds.topicText);
                    holder.summaryView = convertView.findViewById(ViewIds.dateText);
                    holder.thumbnailView = convertView.findViewById(ViewIds.thumbnail);
                    convertView.setTag(holder);
                }
                NewsItemHolder holder = (NewsItemHolder) convertView.getTag();
                AppHelper.applyTextSize(holder.topicView, 16F);
                AppHelper.applyTextSize(holder.headlineView, 16F);
                AppHelper.resizeView(holder.thumbnailView, 0, 75);
                // Binds only when the section and child indexes fall inside the current data;
                // otherwise the row keeps whatever it showed before.
                if (itemsBySection.size() != 0 && sections != null && sections.size() > groupPosition && itemsBySection.get(sections.get(groupPosition)).size() > childPosition) {
                    holder.headlineView.setText(StringUtil.toFullWidth("" + itemsBySection.get(sections.get(groupPosition)).get(childPosition).get("headline")));
                    holder.summaryView.setText("" + itemsBySection.get(sections.get(groupPosition)).get(childPosition).get("newsdate"));
                    holder.topicView.setVisibility(View.VISIBLE);
                    // The topic is stripped of 《 and 》 and split on dashSeparator, and the display
                    // puts the second part first: with a separator of "-", "A-B" shows as "B  A".
                    // The stripped string is also the article lookup key, thumbnail tag and cache
                    // key.
                    String str = "" + itemsBySection.get(sections.get(groupPosition)).get(childPosition).get("topic");
                    str = str.replaceAll("《", "");
                    str = str.replaceAll("》", "");
                    String[] fields = str.split(NewsContentManager.dashSeparator);
                    holder.topicView.setText(fields[1] + "  " + fields[0]);
                    holder.thumbnailView.setImageBitmap(placeholderBitmap);
                    // For a topic missing from the article map, a NewsItem is built from the split
                    // parts with no image URL, so only a cached thumbnail or the placeholder can
                    // appear.
                    NewsItem _item = (NewsItem) NewsContentManager.getAllArticles().get(str);
                    final String url;
                    final NewsItem item;
                    holder.thumbnailView.setTag(str);
                    if (_item == null) {
                        loadThumbnail(holder.thumbnailView, str, null);
                        url = null;
                        item = new NewsItem(fields[1], fields[0], null, null, str, "");
                    } else {
                        url = _item.getChange();
                        loadThumbnail(holder.thumbnailView, str, url);
                        item = _item;
                    }
                    // Tapping the thumbnail opens this topic in detail mode.
                    holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectTopic(item);
                        }
                    });
                }
            }
            return convertView;
        }

        private class HeaderHolder {
            TransTextView labelView;
        }

        private class NewsItemHolder {
            TextView headlineView;
            TextView topicView;
            TransTextView summaryView;
            ImageView thumbnailView;
        }
    }

    /**
     * Full-screen dimmed popup listing topics grouped by GroupedNewsAdapter, under a header with a
     * title and a latest button. The latest button returns to latest mode and reloads; the close
     * button only dismisses. isEmpty records that no section keys existed when the popup was
     * built.
     */
    class FilterPopup extends PopupWindow {
        private View filterContentView;
        private View filterHeaderView;
        private GroupedNewsAdapter filterAdapter;
        private ListView filterList;
        public boolean isEmpty = false;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == ViewIds.latestButton) {
                    dismiss();
                    setMode(tabMode = MODE_LATEST);
                    sendRequest();
                    AppHelper.sendScreenView("News_Commentary_Latest");
                } else if (v.getId() == ViewIds.closeButton) {
                    dismiss();
                }
            }
        };

        public FilterPopup() {
            initFilter();
            setContentView(filterContentView);
            setWidth(AppHelper.screenWidth);
            setHeight(AppHelper.screenHeight);
            // Focusable so the popup takes touches and the back key while shown; the translucent
            // black background dims the screen behind it.
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(0xb0000000));
        }

        private void initFilter() {
            filterContentView = View.inflate(AppHelper.currentActivity, ResourceIds.commentaryFilterPopup, null);
            filterList = filterContentView.findViewById(ViewIds.listView);

            filterHeaderView = View.inflate(AppHelper.currentActivity, ResourceIds.commentaryFilterHeader, null);
            // The header is added before the adapter is set, which older ListView versions
            // require.
            filterList.addHeaderView(filterHeaderView);
            filterList.setDivider(null);
            filterList.setDividerHeight(0);

            List list = NewsContentManager.getSectionKeys();
            if (list == null || list.size() == 0) {
                isEmpty = true;
            }

            // A non-null item records its position as selectedIndex, loads the header image and
            // opens the topic. The header row, and any position whose item is null, clears the
            // detail views and the detail list instead.
            filterAdapter = new GroupedNewsAdapter(NewsContentManager.getArticlesByType(), NewsContentManager.getSectionKeys(), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NewsItem item = (NewsItem) parent.getItemAtPosition(position);
                    if (item != null) {
                        selectedIndex = position;
                        headerImage.setTag(item.getVolume());
                        loadThumbnail(headerImage, item.getVolume(), item.getChange());
                        selectTopic(item);
                        AppHelper.sendScreenView("News_Commentary");
                    } else{
                        summaryView.setText(null);
                        titleView.setText(null);
                        headerImage.setImageDrawable(null);
                        newsAdapter.items.clear();
                        newsAdapter.notifyDataSetChanged();
                    }
                }
            });
            filterList.setAdapter(filterAdapter);

            TransTextView textView = filterHeaderView.findViewById(ViewIds.popupTitle);
            textView.setText("  " + AppHelper.getString2(StringIds.commentaryHeader));

            textView = filterHeaderView.findViewById(ViewIds.latestButton);
            textView.setText("  " + AppHelper.getString2(StringIds.commentaryLatestLabel));
            textView.setOnClickListener(clickListener);

            ImageView closeImage = filterContentView.findViewById(ViewIds.closeButton);
            closeImage.setOnClickListener(clickListener);
        }

        public void showAt() {
            // Anchored to the fragment's root view at the bottom; sized to the screen, it covers
            // the whole screen.
            showAtLocation(NewsCommentaryFragment.this.getView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Adapter for the detail list whose item ids equal positions, which is the id openItem
     * receives; rows marked "AD1" or "AD2" show the list's own reusable ad views, as in the pinned
     * adapter.
     */
    class NewsListAdapter extends BaseAdapter {
        public ArrayList<HashMap<String, Object>> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String ads = "";
            try {
                ads = "" + items.get(position).get("AD");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ads.equals("AD1")) {
                final LinearLayout adView = (LinearLayout) LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.adContainer, null);
                if (listAdOne == null) {
                    listAdOne = AdBannerHelper.createNewsBannerAd(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            adView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    if (listAdOne.getParent() != null) {
                        ((ViewGroup) listAdOne.getParent()).removeAllViews();
                    }
                }
                adView.addView(listAdOne);
                return adView;
            } else if (ads.equals("AD2")) {
                final LinearLayout adView = (LinearLayout) LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.adContainer, null);
                if (listAdTwo == null) {
                    listAdTwo = AdBannerHelper.createNewsRectAd(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            adView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    if (listAdTwo.getParent() != null) {
                        ((ViewGroup) listAdTwo.getParent()).removeAllViews();
                    }
                }
                adView.addView(listAdTwo);

                return adView;
            } else {
                if (rootView == null || rootView.getTag() == null) {
                    ItemHolder holder = new ItemHolder();
                    convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.commentaryListItem, null);
                    holder.headlineView = convertView.findViewById(ViewIds.headlineText);
                    holder.dateView = convertView.findViewById(ViewIds.dateText);
                    AppHelper.applyTextSize(holder.headlineView, 18);
                    AppHelper.applyTextSize(holder.dateView, 14);
                    convertView.setTag(holder);
                }
                ItemHolder holder = (ItemHolder) convertView.getTag();
                // Fills text only when the position is inside the list; the headline is trimmed
                // before display.
                if (items != null && items.size() > position) {
                    String headline = "" + items.get(position).get("headline");
                    holder.headlineView.setText(headline.trim());
                    holder.dateView.setText("" + items.get(position).get("newsdate"));
                }
                return convertView;
            }
        }
    }
}
