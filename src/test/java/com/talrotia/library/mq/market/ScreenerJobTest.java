/*
 * Opens the screener page from the main screen and follows it through its web view. It checks the
 * loaded URL, the JavaScript bridge registered under App, the HTML served at that URL, the sort
 * popup filled from parameters passed to setSortParam, and the jump to a quote. Robolectric's
 * WebView shadow records the loaded URL and the interfaces instead of running a browser. The
 * page's script is therefore played by calling the fragment's bridge methods directly, in the
 * order the page would.
 */
package com.talrotia.library.mq.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;

import app.quote6.QuoteInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.MainScreen;

/**
 * The screener (menu 85) loads its web page from the stand-in's host with the JS bridge "App": the page lists the market's HK
 * stocks, its sort fields (handed over through setSortParam) fill the sort popup with both orders, and a row's jump to
 * quote overlays that quote.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ScreenerJobTest {

    @Test
    public void screenerLoadsItsPageWithTheBridge() throws Exception {
        MainActivity screen = MainScreen.start();
        ScreenerMainFM page = (ScreenerMainFM) MainScreen.open(screen, 85);
        WebView web = page.getView().findViewById(R.id.screenerWebView);
        // The URL is set asynchronously after the fragment opens, so the test polls for up to 10
        // seconds before reading it.
        MainScreen.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL must be the screenerUrl resource followed by a token query; the URL is passed as
        // the message so a failure shows it.
        assertTrue(url, url.startsWith(RuntimeEnvironment.getApplication().getString(R.string.screenerUrl) + "?token="));
        // The fragment itself is the bridge object, so the script's App calls land on its methods.
        assertSame(page, shadowOf(web).getJavascriptInterface("App"));
        // Fetches the page at the full token URL over the network, as the web view would, and
        // reads it as UTF-8.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            String html = new String(in.readAllBytes(), "UTF-8");
            assertTrue(html, html.contains("App.jumpToQuote('941')")); // 00941 of market.txt, as the bridge takes it
        }

        // the page's sort fields, as its script hands them over, fill the sort popup; both orders are labelled
        page.showSorting("show");
        // The fields list becomes the popup's choices; curValue 36 with curOrder D selects Change
        // % descending.
        page.setSortParam("{\"sortFields\":[{\"text\":\"Change %\",\"value\":\"36\"},{\"text\":\"Price\",\"value\":\"34\"}],\"curValue\":\"36\",\"curOrder\":\"D\"}");
        MainScreen.idle();
        page.getView().findViewById(R.id.sortButton).performClick();
        android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sort_descending),
                ((android.widget.TextView) popup.findViewById(R.id.layout_descending).findViewById(R.id.tv_label)).getText().toString());
        popup.dismiss();
        // parameters without sortFields keep the field list and take the new field and order
        page.setSortParam("{\"curValue\":\"34\",\"curOrder\":\"A\"}");
        MainScreen.idle();
        // sortField and sortOrder now follow the second call's curValue and curOrder, while the
        // earlier field list is kept.
        assertEquals("34", page.sortField);
        assertEquals("A", page.sortOrder);

        // the page's "jump to quote" overlays the quote page of that code on the main screen
        page.jumpToQuote("941");
        MainScreen.idle();
        // The bridge passes the code without leading zeros, and that form becomes the active quote
        // code.
        assertEquals("941", AppHelper.getActiveQuoteCode());
        // The quote page replaces the screener in main_content.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof QuoteInfoFragment);
    }
}
