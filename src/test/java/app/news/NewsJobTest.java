package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.quote6.QuoteInfoFragment;
import app.resources.ResIds;
import app.resources.ViewIds;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import testsupport.MainScreen;
import testsupport.OnScreen;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsJobTest {

    /** Each test's screen leaves the window after it (MainScreen.leave). */
    @After
    public void leaveScreen() {
        MainScreen.leave();
    }

    @Test
    public void theFiveNewsTabsOpenAndABookmarkOutlivesARestart() throws Exception {
        MainActivity main = MainScreen.start();
        MainTabFragment news = (MainTabFragment) MainScreen.open(main, 70);
        ViewPager pager = news.getView().findViewById(ResIds.ViewIds.viewPager);
        Field field = MainTabFragment.class.getDeclaredField("fragments");
        field.setAccessible(true);
        List<?> tabs = (List<?>) field.get(news);
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            pager.setCurrentItem(i);
            MainScreen.idle();
            assertNotNull(tabs.get(i).getClass().getSimpleName(), ((Fragment) tabs.get(i)).getView());
        }
        // the bookmark is kept in the preferences and read back as after a restart
        NewsContentManager.loadBookmarks();
        NewsContentManager.toggleBookmark(new ImageView(main), "N700|"); // ids end in "|", as the pages pass them
        NewsContentManager.toggleBookmark(new ImageView(main), "N5|");
        NewsContentManager.toggleBookmark(new ImageView(main), "N700|");
        Field ids = NewsContentManager.class.getDeclaredField("newsIds");
        ids.setAccessible(true);
        ids.set(null, "");
        NewsContentManager.loadBookmarks();
        assertEquals("N5|", NewsContentManager.getBookmarks());
        // an id that ends another stored id is a bookmark of its own, and removing it leaves the other whole
        NewsContentManager.toggleBookmark(new ImageView(main), "123_TC|");
        NewsContentManager.toggleBookmark(new ImageView(main), "23_TC|");
        assertEquals("23_TC|123_TC|N5|", NewsContentManager.getBookmarks());
        NewsContentManager.toggleBookmark(new ImageView(main), "23_TC|");
        assertEquals("123_TC|N5|", NewsContentManager.getBookmarks());
    }

    /** The real-time list fills from the stand-in; an article opens with its content, pages on, takes a bigger font and is shared. */
    @Test
    public void aListedArticleOpensPagesOnTakesAFontSizeAndIsShared() throws Exception {
        MainActivity main = MainScreen.start();
        MainTabFragment news = (MainTabFragment) MainScreen.open(main, 70);
        ((ViewPager) news.getView().findViewById(ResIds.ViewIds.viewPager)).setCurrentItem(0); // the page opens on the tab last shown
        MainScreen.idle();
        ListView list = news.getView().findViewById(ViewIds.newsListViewId);
        MainScreen.waitFor(() -> list.getCount() > 2, 10000); // the rows the list was told of: a worker thread parses them, the handler fills the adapter and notifies the list
        assertTrue(OnScreen.laidOut(main, list) && OnScreen.laidOut(main, list.getChildAt(1)));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1)); // row 0 is the day's header
        MainScreen.idle();
        NewsArticleFragment article = news.listFragment;
        String first = String.valueOf(article.newsList.get(0).get("headline")), second = String.valueOf(article.newsList.get(1).get("headline"));
        MainScreen.waitFor(() -> find(article.getView(), v -> v.getId() == ViewIds.contentTextId && ((TextView) v).getText().toString().contains(first)) != null, 10000);
        ((ViewPager) find(article.getView(), v -> v instanceof ViewPager)).setCurrentItem(1);
        MainScreen.waitFor(() -> find(article.getView(), v -> v.getId() == ViewIds.contentTextId && ((TextView) v).getText().toString().contains(second)) != null, 10000);
        TextView body = (TextView) find(article.getView(), v -> v.getId() == ViewIds.contentTextId);
        assertTrue(OnScreen.laidOut(main, body)); // the article's text on the screen
        float size = body.getTextSize();
        MainTabFragment.sortIcon.performClick();
        PopupWindow fonts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        SeekBar bar = fonts.getContentView().findViewById(ViewIds.fontSizeSeekBarId);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getProgress() == bar.getMax() ? 0 : bar.getMax(), true); // the bar's end: the biggest size
        assertNotEquals(size, body.getTextSize(), 0.01f);
        // at the new size the headline wraps inside the screen (once the pager has settled on the article)
        assertTrue(OnScreen.shownTexts(article.getView(), ViewIds.titleTextId).stream().anyMatch(t -> t.contains(second)));
        MainTabFragment.switchIcon.performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(second) && text.contains("share_prefix?id="));
    }

    /** A category lists the stocks market.txt files under it (warrants and CBBCs: its M|_Z14_ line); a commentary row shows its column (the stock's industry). */
    @Test
    public void aCategoryListsItsOwnStocksAndACommentaryItsColumn() throws Exception {
        MainActivity main = MainScreen.start();
        MainTabFragment news = (MainTabFragment) MainScreen.open(main, 70);
        ViewPager pager = news.getView().findViewById(ResIds.ViewIds.viewPager);
        pager.setCurrentItem(0); // the page opens on the tab last shown
        MainScreen.idle();
        CustomSpinner categories = news.getView().findViewById(ViewIds.categorySpinnerId);
        assertEquals(17, categories.getAdapter().getCount());
        categories.performClick();
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        choices.performItemClick(null, 13, 13);
        ListView list = news.getView().findViewById(ViewIds.newsListViewId);
        MainScreen.waitFor(() -> texts(list).contains("TENCENT SG 24A C at"), 10000);
        String rows = texts(list);
        assertTrue(rows, rows.contains("HSBC UB 24B P at") && rows.contains("HSI JP 24C BULL at") && !rows.contains("TENCENT at"));

        pager.setCurrentItem(1);
        MainScreen.idle();
        ListView commentaries = (ListView) find(news.getView(), v -> v.getId() == ViewIds.pinnedList);
        MainScreen.waitFor(() -> texts(commentaries).contains("騰訊控股"), 10000);
        assertTrue(OnScreen.laidOut(main, commentaries) && OnScreen.laidOut(main, commentaries.getChildAt(1)));
        for (int i = 0; i < commentaries.getAdapter().getCount(); i++) {
            String row = texts(commentaries.getAdapter().getView(i, null, commentaries));
            if (row.contains("騰訊控股")) assertTrue(row, row.contains("資訊科技")); // the commentaries come in Chinese
        }
        // in simplified Chinese (the language setting 1) the real-time list's headlines are simplified throughout: 报, not 報
        int lan = com.talrotia.library.external.utils.SettingHelper.globalLan;
        com.talrotia.library.external.utils.SettingHelper.changeLanOnly(main, 1);
        try {
            MainScreen.open(main, 30);
            MainTabFragment sc = (MainTabFragment) MainScreen.open(main, 70);
            ((ViewPager) sc.getView().findViewById(ResIds.ViewIds.viewPager)).setCurrentItem(0);
            MainScreen.idle();
            ListView scList = sc.getView().findViewById(ViewIds.newsListViewId);
            MainScreen.waitFor(() -> texts(scList).contains("腾讯控股"), 10000);
            assertTrue(texts(scList), texts(scList).contains("报") && !texts(scList).contains("報"));
        } finally {
            com.talrotia.library.external.utils.SettingHelper.changeLanOnly(main, lan);
        }
        pager.setCurrentItem(0);
        MainScreen.idle();
    }

    /** A quote's related news (its rows' language "en") opens an English article: its topic, headline and text have no Chinese. */
    @Test
    public void aRelatedNewsArticleIsInItsRowsLanguage() throws Exception {
        MainActivity main = MainScreen.start();
        AppHelper.setPrimaryQuoteCode("00941");
        QuoteInfoFragment quote = (QuoteInfoFragment) MainScreen.open(main, 40);
        MainScreen.waitFor(() -> find(quote.getView(), v -> v.getId() == ViewIds.view_pager) != null, 20000);
        ((ViewPager) find(quote.getView(), v -> v.getId() == ViewIds.view_pager)).setCurrentItem(1); // the news tab
        MainScreen.idle();
        ListView related = (ListView) find(quote.getView(), v -> v.getId() == ViewIds.newsList);
        MainScreen.waitFor(() -> related.getAdapter() != null && related.getAdapter().getCount() > 1, 20000);
        related.performItemClick(related.getAdapter().getView(1, null, related), 1, related.getAdapter().getItemId(1)); // row 0 is the day's header
        MainScreen.waitFor(() -> quote.newsFragment.getView() != null && find(quote.newsFragment.getView(), v -> v.getId() == ViewIds.contentTextId
                && ((TextView) v).getText().length() > 0) != null, 20000);
        String article = texts(quote.newsFragment.getView()); // its title (topic, headline) and text
        assertTrue(article, article.contains("CHINA MOBILE at ") && article.codePoints().noneMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN));
    }

    /** The texts of a view and its children, joined. */
    private static String texts(View v) {
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            StringBuilder b = new StringBuilder();
            for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) b.append(texts(l.getAdapter().getView(i, null, l))).append('\n');
            return b.toString();
        }
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + " " : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }
}
