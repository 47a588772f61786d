/*
 * Keeps static state for a news commentary feature: parsed articles per language, bookmarked ids,
 * text and image sizes, and cached author data. fetchNewsData reuses author data saved in
 * SharedPreferences when its stored trade day matches. Otherwise it requests the data, stores the
 * response with the day and parses it into the language cache, and restoreCategories then points
 * allArticles, articlesByType and sectionKeys at the entry for the current language. loadBookmarks
 * must run before toggleBookmark, and updateTextSizes must run before the size getters return
 * values for the chosen level.
 */
package app.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;
import app.chart.indicator3.ChartDataUtil;
import app.feed.NewsParser;
import app.log.AppFacade;
import com.android.volley.VolleyError;
import app.resources.DrawableRes;
import app.resources.StringIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsContentManager {
    private static int loadState = 1;
    private static Map<String, Drawable> drawableCacheMap = new HashMap<>();
    /**
     * Each of these four arrays has five levels, indexed by textSizeIndex, so only indices 0 to 4
     * are valid.
     */
    private static int[] titleSizeArr = {14, 16, 20, 24, 28};
    private static int[] subtitleSizeArr = {12, 14, 14, 16, 18};
    private static int[] dateSizeArr = {9, 16, 20, 24, 28};
    private static int[] imageSizeArr = {32, 40, 50, 60, 70};
    /**
     * These start as defaults and change only when updateTextSizes runs; imageSize starts at 40,
     * while level 2 would give 50.
     */
    private static int titleSize = 20;
    private static int subtitleSize = 14;
    private static int dateSize = 20;
    private static int imageSize = 40;
    private static float lineSpacing = 1.25f;
    public static int textSizeIndex = 2;
    public static int zoomLevel = 2;
    static final String preferenceKeyPrefix = AppFacade.getFormattedString(StringIds.newsPreferenceKeyPrefix);
    private static String newsIds;
    /**
     * After restoreCategories these three fields refer to the same objects held in the language
     * cache entry, so clearing them also empties that entry.
     */
    private static Map<String, List<NewsItem>> articlesByType = new HashMap<>();
    private static List<String> sectionKeys = new ArrayList<>();
    private static Map<String, NewsItem> allArticles = new HashMap<>();
    /**
     * Keyed by the language code "sc" or "tc"; each value maps allKey, typeKey and sectionKey to
     * the parsed article collections.
     */
    private static Map<String, Map<String, Object>> languageCache = new HashMap<>();
    private static String chineseSimplifiedCode = "sc";
    private static String chineseTraditionalCode = "tc";
    private static SharedPreferences cachePrefs;
    private static String shareHead;
    private static String shareCon;
    public static String allKey = "all";
    public static String typeKey = "type";
    public static String sectionKey = "key";

    public static String dashSeparator = "\uff0d";
    private static String commentaryPrefsName = "news_commentary_json";

    static Map<String, List<NewsItem>> getArticlesByType() { return articlesByType; }
    static List<String> getSectionKeys() { return sectionKeys; }

    /**
     * Hashes the platform-default bytes of s with MD5 and returns lowercase hex: 32 characters for
     * the 16-byte digest.
     */
    public static String md5Hex(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            return toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            // Without MD5, the result is the decimal String hashCode, so keys from the two paths
            // have different formats.
            return String.valueOf(s.hashCode());
        }
    }

    /**
     * Selects the simplified-Chinese entry when the global language is SC, and traditional in
     * every other case.
     */
    private static void restoreCategories() {
        if (getLanguageCache() == null)
            return;
        String lang = (SettingHelper.globalLan == SettingHelper.SC)
                ? chineseSimplifiedCode
                : chineseTraditionalCode;
        Map<String, Object> langData = getLanguageCache().get(lang);
        // If no entry was parsed for this language, it loads the data instead; that load calls
        // back into this method once parsing has finished.
        if (langData == null || langData.size() <= 0) {
            fetchNewsData(ChartDataUtil.tradeDay);
            return;
        }
        // These unchecked casts assume the parser stored these types under these keys; a mismatch
        // throws ClassCastException where the fields are later read.
        allArticles = (Map<String, NewsItem>) langData.get(allKey);
        articlesByType = (Map<String, List<NewsItem>>) langData.get(typeKey);
        sectionKeys = (List<String>) langData.get(sectionKey);
    }

    /**
     * The app version code is passed as the cache version, so entries written under another
     * version code are not reused. Returns null when opening fails.
     */
    private static DiskLruCache openDiskCache() {
        try {
            File dir = getCacheFile(AppHelper.appContext, "authors");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 10 MB cache, one value per entry
            return DiskLruCache.open(dir, getVersionCode(AppHelper.appContext), 1, 10485760L);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Closing the buffered stream in finally also closes out, on both paths. The result reports
     * only whether the write succeeded.
     */
    static boolean writeBytes(byte[] data, OutputStream out) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(out, 8192);
            bos.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Call this after changing textSizeIndex or zoomLevel; the getters return the stored values
     * and do not recompute them.
     */
    public static void updateTextSizes() {
        titleSize = titleSizeArr[textSizeIndex];
        subtitleSize = subtitleSizeArr[textSizeIndex];
        dateSize = dateSizeArr[textSizeIndex];
        imageSize = imageSizeArr[textSizeIndex];
        // Zoom maps linearly onto spacing: level 2 gives 1.5, level 0 gives 1.0 and level 4 gives
        // 2.0.
        lineSpacing = ((zoomLevel - 2.0f) / 4.0f) + 1.5f;
    }

    static boolean shareArticle(Context activity, View view, HashMap<String, Object> item, String id, String content) {
        if (item == null || TextUtils.isEmpty(id)) {
            return false;
        }
        // The headline is read from "hl", then from "headline", and is an empty string when both
        // are missing.
        shareHead = item.get("hl") == null ? "" : item.get("hl").toString();
        if (TextUtils.isEmpty(shareHead)) {
            shareHead = item.get("headline") == null ? "" : item.get("headline").toString();
        }

        shareCon = content;
        // With null content no intent is sent, yet the method still returns true, because true
        // only means that item and id were present.
        boolean hasContent = (content != null);
        if (hasContent) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareHead + "\n" + shareCon);
            // The chooser is started from AppHelper.currentActivity, not from the context that was
            // passed in.
            AppHelper.currentActivity.startActivity(Intent.createChooser(shareIntent, "Share via"));
        }
        return true;
    }

    static void flushDiskCache() {
        commitDiskCache();
    }

    static void reloadCategories() {
        restoreCategories();
    }

    // Inserts ad placeholders after the second and fourth items
    public static void insertAds(ArrayList<HashMap<String, Object>> data) {
        // Nothing is inserted for tier code 0. The list is changed in place.
        if (data == null)
            return;
        if (AppStateFlags.getTierCode() == 0)
            return;
        // The loop is bounded by this copy, so items added to data do not extend it. Example:
        // [A,B,C,D,E] becomes [A,B,AD1,C,D,AD2,E].
        ArrayList<HashMap<String, Object>> tempData = new ArrayList<>(data);
        for (int index = 0; index < tempData.size(); index++) {
            if (index == 1) {
                HashMap<String, Object> adItem = new HashMap<>();
                adItem.put("AD", "AD1");
                data.add(index + 1, adItem);
            }
            // Original index 3 has moved to 4 because AD1 came before it, so offset 2 puts AD2
            // after it. Lists with fewer than two items get no ads.
            if (index == 3) {
                HashMap<String, Object> adItem = new HashMap<>();
                adItem.put("AD", "AD2");
                data.add(index + 2, adItem);
            }
        }
    }

    /**
     * Places AD1 after the second item and AD2 after the fourth item, counted over all sections in
     * the order of sections. Every listed key must exist in data, or the copy fails on null.
     */
    public static void insertAdsIntoSections(List<String> sections, Map<String, ArrayList<HashMap<String, Object>>> data) {
        if (AppStateFlags.getTierCode() == 0)
            return;
        int itemCount = 0;
        int ad1Section = -1;
        for (int i = 0; i < sections.size(); i++) {
            ArrayList<HashMap<String, Object>> temp = data.get(sections.get(i));
            // Items are added to the copy while the loop reads temp, so the indices j still refer
            // to the original section list.
            ArrayList<HashMap<String, Object>> sectionData = new ArrayList<>(temp);
            for (int j = 0; j < temp.size(); j++) {
                if (itemCount == 1) {
                    HashMap<String, Object> adItem1 = new HashMap<>();
                    adItem1.put("AD", "AD1");
                    sectionData.add(j + 1, adItem1);
                    ad1Section = i;
                }
                if (itemCount == 3) {
                    HashMap<String, Object> adItem = new HashMap<>();
                    adItem.put("AD", "AD2");
                    // When AD1 already sits in this section, AD2 moves one more place. Example:
                    // sections [a,b,c] and [d,e] become [a,b,AD1,c] and [d,AD2,e].
                    if (ad1Section == i)
                        sectionData.add(j + 2, adItem);
                    else
                        sectionData.add(j + 1, adItem);
                }
                itemCount++;
            }
            data.put(sections.get(i), sectionData);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // The mask keeps negative bytes from sign-extending, and single digits get a leading
            // zero, so byte 10 becomes "0a".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Stores bookmarks as one string of ids in the "myCollectedNews" preferences and flips the
     * icon to match.
     */
    public static void toggleBookmark(ImageView bookmarkView, String newsId) {
        SharedPreferences mPrefs = AppHelper.appContext.getSharedPreferences("myCollectedNews", Context.MODE_PRIVATE);
        // Empty ids, or ids containing "null", only show the inactive icon and leave the stored
        // list as it is.
        if (TextUtils.isEmpty(newsId) || (!TextUtils.isEmpty(newsId) && newsId.contains("null"))) {
            bookmarkView.setBackgroundResource(DrawableRes.bookmarkInactive);
            return;
        }
        // loadBookmarks must have run first, since newsIds has no value before then. Each id ends
        // in "|", so with a "|" put in front only a whole stored id matches.
        if (!("|" + newsIds).contains("|" + newsId)) {
            AppHelper.showResultToast(true);
            // New ids are prepended as given, so the most recent bookmark comes first.
            newsIds = newsId + newsIds;
            bookmarkView.setBackgroundResource(DrawableRes.bookmarkActive);
            AppHelper.sendAnalyticsEvent("Article", "ActionBar_bookmark");
        } else {
            AppHelper.showResultToast(false);
            // Example: newsIds "5|12|" with newsId "12|" turns "|5|12|" into "|5|", and
            // substring(1) leaves "5|".
            newsIds = ("|" + newsIds).replace("|" + newsId, "|").substring(1);
            bookmarkView.setBackgroundResource(DrawableRes.bookmarkInactive);
        }
        SharedPreferences.Editor mEditor = mPrefs.edit();
        // commit writes synchronously, so the saved list is current when this method returns.
        mEditor.putString(AppHelper.newsIdKey, newsIds).commit();
    }

    /**
     * Preference keys carry the language code, so simplified and traditional data are cached and
     * dated separately.
     */
    private static void fetchNewsData(String tradeDay) {
        boolean needRefresh = true;
        String lang = SettingHelper.globalLan == SettingHelper.SC ? chineseSimplifiedCode : chineseTraditionalCode;
        final String authorsKey = "newsAuthorsData_" + lang;
        final String tradeDayKey = "tradeDay_" + lang;
        String cachedDay = getCachePrefs().getString(tradeDayKey, null);
        // Cached text is reused only when it was saved for this same trade day; any other day, or
        // no saved day, leads to a request.
        if (!TextUtils.isEmpty(cachedDay) && cachedDay.equals(tradeDay)) {
            final String cachedData = getCachePrefs().getString(authorsKey, null);
            if (!TextUtils.isEmpty(cachedData)) {
                Map<String, Object> langData = null;
                Map<String, Map<String, Object>> cache = getLanguageCache();
                if (cache != null)
                    langData = cache.get(lang);
                // If the language cache already holds articles for this language, nothing is
                // parsed or restored again.
                if (langData != null) {
                    Map<String, NewsItem> items = (Map<String, NewsItem>) langData.get(allKey);
                    if (items != null && items.size() > 0) {
                        needRefresh = false;
                    }
                }
                if (needRefresh) {
                    NewsParser.parseAuthorTopics(getLanguageCache(), cachedData);
                    restoreCategories();
                    needRefresh = false;
                }
            }
        }
        // The request URL is the configured authors address with the language code appended.
        if (needRefresh) {
            final String finalLang = lang;
            RequestCommand.send4StringData(
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A non-empty response replaces all parsed data for every language and
                            // is saved together with the trade day, so the next call on that day
                            // reuses it.
                            if (!TextUtils.isEmpty(response)) {
                                SharedPreferences.Editor editor = getCachePrefs().edit();
                                // The disk cache is opened and flushed here; if opening failed,
                                // the resulting exception is caught and only printed.
                                flushDiskCache();
                                editor.putString(authorsKey, response);
                                editor.putString(tradeDayKey, tradeDay);
                                editor.apply();
                                replaceData(response);
                                reloadCategories();
                            } else {
                                // An empty response falls back to saved text of any day, but only
                                // when nothing has been parsed for this language yet.
                                String cached = getCachePrefs().getString(authorsKey, null);
                                if (!TextUtils.isEmpty(cached)) {
                                    Map<String, Map<String, Object>> cache = getLanguageCache();
                                    if (cache != null) {
                                        Map<String, Object> langData = cache.get(finalLang);
                                        if (langData != null && langData.size() > 0) {
                                            // This early return also skips the pinned list refresh
                                            // below.
                                            return;
                                        }
                                    }
                                    NewsParser.parseAuthorTopics(getLanguageCache(), cached);
                                    reloadCategories();
                                }
                            }
                            // The commentary list is refreshed only when the main tab fragment is
                            // showing a NewsCommentaryFragment.
                            if (AppHelper.primaryFragment instanceof MainTabFragment) {
                                RefreshContentFragment fragment = AppHelper.primaryFragment.childFM;
                                if (fragment instanceof NewsCommentaryFragment) {
                                    ((NewsCommentaryFragment) fragment).refreshPinnedList();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            // On a request error, saved text is parsed only when nothing has been
                            // parsed for this language, and only then is the list refreshed.
                            String cached = getCachePrefs().getString(authorsKey, null);
                            if (!TextUtils.isEmpty(cached)) {
                                Map<String, Map<String, Object>> cache = getLanguageCache();
                                if (cache != null) {
                                    Map<String, Object> langData = cache.get(finalLang);
                                    if (langData != null && langData.size() > 0) {
                                        return;
                                    }
                                }
                                NewsParser.parseAuthorTopics(getLanguageCache(), cached);
                                reloadCategories();
                                if (AppHelper.primaryFragment instanceof MainTabFragment) {
                                    RefreshContentFragment fragment = AppHelper.primaryFragment.childFM;
                                    if (fragment instanceof NewsCommentaryFragment) {
                                        ((NewsCommentaryFragment) fragment).refreshPinnedList();
                                    }
                                }
                            }
                        }
                    },
                    AppHelper.getString2(StringIds.newsAuthorsUrl) + lang, null);
        }
    }

    /**
     * When no trade day is set yet, the primary data code is stored as the trade day first, then
     * the data is loaded for it.
     */
    public static void loadNewsForToday() {
        if (TextUtils.isEmpty(ChartDataUtil.tradeDay)) {
            ChartDataUtil.tradeDay = AppHelper.getPrimaryDataCode();
        }
        fetchNewsData(ChartDataUtil.tradeDay);
    }

    /**
     * Does not clear the language cache, but empties whatever entry maps these fields currently
     * share with it.
     */
    public static void clearCaches() {
        allArticles.clear();
        articlesByType.clear();
        sectionKeys.clear();
    }

    /**
     * A new DiskLruCache is opened on each call and is only flushed here.
     */
    private static void commitDiskCache() {
        DiskLruCache cache = openDiskCache();
        try {
            cache.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fields may still refer to the old maps after this; reloadCategories must run afterwards
     * to point them at the newly parsed entry.
     */
    public static void replaceData(String data) {
        getLanguageCache().clear();
        articlesByType.clear();
        allArticles.clear();
        sectionKeys.clear();
        NewsParser.parseAuthorTopics(getLanguageCache(), data);
    }

    /**
     * Html.fromHtml drops the tags and decodes entities; the result is plain text.
     */
    static String htmlToText(String text) {
        return Html.fromHtml(text).toString();
    }

    // dd?MM?yyyy -> yyyy-MM-dd
    static String reformatDate(String date) {
        // Day comes from characters 0 to 1, month from 3 to 4 and year from 6 to 9; the separators
        // are ignored, and input shorter than 10 characters throws.
        return date.substring(6, 10) + "-" + date.substring(3, 5) + "-" + date.substring(0, 2);
    }

    public static int getVersionCode(Context context) {
        // Returns 1 when the package lookup fails.
        int versionCode = 1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void loadBookmarks() {
        SharedPreferences mPrefs = AppHelper.appContext.getSharedPreferences("myCollectedNews", Context.MODE_PRIVATE);
        // Gives an empty string when nothing was stored, so toggleBookmark works on a defined
        // value.
        newsIds = mPrefs.getString(AppHelper.newsIdKey, "");
    }

    public static String getBookmarks() {
        return newsIds;
    }

    public static int getDateSize() {
        return dateSize;
    }

    public static int getSubtitleSize() {
        return subtitleSize;
    }

    public static File getCacheFile(Context context, String fileName) {
        String cachePath;
        // The external cache directory is preferred when storage is mounted or not removable, and
        // the internal cache directory is the fallback.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            if (context.getExternalCacheDir() != null)
                cachePath = context.getExternalCacheDir().getPath();
            else if (context.getCacheDir() != null)
                cachePath = context.getCacheDir().getPath();
            else
                cachePath = null;
        } else {
            if (context.getCacheDir() != null)
                cachePath = context.getCacheDir().getPath();
            else
                cachePath = null;
        }
        // If both directories are null, string concatenation gives a path beginning with "null".
        return new File(cachePath + File.separator + fileName);
    }

    public static int getImageSize() {
        return imageSize;
    }

    public static int getTitleSize() {
        return titleSize;
    }

    public static Bitmap loadCachedBitmap(DiskLruCache cache, String key) {
        Bitmap result = null;
        try {
            // Reads value 0, the only value per entry in the cache that openDiskCache opens.
            DiskLruCache.Snapshot snapshot = cache.get(key);
            if (snapshot != null) {
                // Returns null for a missing entry, an undecodable image or any exception; the
                // stream is closed in every case.
                InputStream in = snapshot.getInputStream(0);
                try {
                    result = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Always returns the same static map, which replaceData clears and the parser refills.
     */
    public static Map<String, Map<String, Object>> getLanguageCache() {
        return languageCache;
    }

    public static float getLineSpacing() {
        return lineSpacing;
    }

    static Map<String, NewsItem> getAllArticles() {
        return allArticles;
    }

    /**
     * Created on first use and reused afterwards, which needs AppHelper.appContext to be set
     * before the first call.
     */
    public static SharedPreferences getCachePrefs() {
        if (cachePrefs != null)
            return cachePrefs;
        cachePrefs = AppHelper.appContext.getSharedPreferences(commentaryPrefsName, Context.MODE_PRIVATE);
        return cachePrefs;
    }
}
