/*
 * Tests the trade tab's web pages after a demo trading login. tradePages logs in, waits for the
 * client list, opens the trade tab and returns its ViewPager; the last four pages are E-IPO, fund
 * in/out, e-statement and corporate actions, at count-4 to count-1. The first test fetches each
 * page's URL to check it calls its bridge, then answers the initData and initClientInfo prompts
 * through the chrome client. It follows the E-IPO calendar link into DeviceCalendar and has the
 * e-statement bridge open a PDF through the FileProvider. The second test drives the fund page's
 * file chooser and its uploadFile bridge. find searches the view tree, and get fetches a page as
 * HTML.
 */
package com.talrotia.android.iq.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.core2.LoginParams;
import app.login.AppConfig;
import app.login.PermissionHelper;
import app.msgtype.TradeStorage;
import app.resources.ViewIds;
import app.trade2.TradeMainFragment;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.android.iq.hybrid.FundIO.FundInOutFragment;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.mq.ModuleManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import testsupport.MainScreen;
import testsupport.OnScreen;

/**
 * The trade tab's web pages (E-IPO, fund in/out, e-statement, corporate actions) load from the trade host as pages that call
 * their bridges, and the bridges answer the session and client ids; the E-IPO page's calendar link adds the listing to the
 * device's calendar; the e-statement's PDF; the fund in/out page's file upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeWebPagesJobTest {

    /** Each test's screen leaves the window after it (MainScreen.leave). */
    @After
    public void leaveScreen() {
        MainScreen.leave();
    }

    @Test
    public void theWebPagesLoadFromTheTradeHostAndTheirBridgesAnswerTheSessionAndClients() throws Exception {
        MainActivity main = MainScreen.start();
        ViewPager pager = tradePages(main);
        // The session id and the first client's id are the values the prompts below must return.
        String session = LoginParams.valueMap.get("sessionId"), client = TradeStorage.getClients().get(0).getClientId();
        // bridges[k] is the text the page at index count-4+k must contain.
        String[] bridges = {"ett:itrade:{\"action\":\"addCalendar\"", "uploadCaptureInputFile", "AndroidFund.mobileDisplayFile", "AndroidFund.getSessionId()"};
        String eipoPage = null;
        // With 7 pages, i runs 3 to 6, and i - count + 4 gives the bridges indexes 0 to 3.
        for (int i = pager.getAdapter().getCount() - 4; i < pager.getAdapter().getCount(); i++) {
            // The idle after selecting the page lets its view be built and its WebView loaded
            // before it is searched.
            pager.setCurrentItem(i);
            MainScreen.idle();
            Fragment page = ((MyFragmentPageAdapter) pager.getAdapter()).getItem(i);
            WebView web = (WebView) find(page.getView(), v -> v instanceof WebView);
            String url = shadowOf(web).getLastLoadedUrl();
            // The check requires the page to load from the trade host's path.
            assertTrue(page.getClass().getSimpleName() + " " + url, url.startsWith("https://trade.talrotia.com.hk/i/"));
            assertTrue(OnScreen.laidOut(main, (View) web.getParent())); // the page's frame (a WebView here is never measured)
            String html = get(url); // what the WebView loads: a page that asks for the app's data and calls the page's bridge
            assertTrue(html, html.contains("prompt('initData')") && html.contains(bridges[i - pager.getAdapter().getCount() + 4]));
            // The first page read is E-IPO; its HTML is kept to find the calendar link below.
            if (eipoPage == null) eipoPage = html;
            // The no-op listeners are enough: getStringResult returns what the chrome client
            // confirmed.
            JsPromptResult data = new JsPromptResult(r -> { }), clients = new JsPromptResult(r -> { }); // what the page's prompt() gets back
            shadowOf(web).getWebChromeClient().onJsPrompt(web, url, "initData", "", data);
            shadowOf(web).getWebChromeClient().onJsPrompt(web, url, "initClientInfo", "", clients);
            // String.valueOf turns a missing result into "null", so the assert fails and does not
            // throw.
            assertTrue(page.getClass().getSimpleName(), String.valueOf(data.getStringResult()).contains(session));
            assertTrue(page.getClass().getSimpleName(), String.valueOf(clients.getStringResult()).contains(client));
        }

        // the E-IPO page's "addCalendar" link: the dialog's add, the calendar permissions allowed, the event and its reminder in the device's calendar
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        Fragment eipo = ((MyFragmentPageAdapter) pager.getAdapter()).getItem(pager.getAdapter().getCount() - 4);
        WebView web = (WebView) find(eipo.getView(), v -> v instanceof WebView);
        int link = eipoPage.indexOf("ett:itrade:{\"action\":\"addCalendar\""); // the first offering's link (market.txt's O line: 02899)
        // The link ends at the next single quote in the HTML; if no quote follows, indexOf returns
        // -1 and substring throws.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, eipoPage.substring(link, eipoPage.indexOf('\'', link)));
        ShadowDialog.getLatestDialog().findViewById(ViewIds.confirm).performClick();
        String[] asked = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        shadowOf(main.getApplication()).grantPermissions(asked);
        // The grant results of 0 are PERMISSION_GRANTED, delivered under the request code the
        // fragment asked with.
        eipo.onRequestPermissionsResult(PermissionHelper.requestCodeNotification, asked, new int[]{0, 0});
        // DeviceCalendar keeps inserts in order: row 0 is the event and row 1 its reminder.
        assertEquals("02899 Listing", DeviceCalendar.rows.get(0).getAsString(CalendarContract.Events.TITLE));
        assertEquals(5, (int) DeviceCalendar.rows.get(1).getAsInteger(CalendarContract.Reminders.MINUTES));

        // the e-statement page's bridge hands a PDF: saved under the app's files and opened through the FileProvider
        Fragment statements = ((MyFragmentPageAdapter) pager.getAdapter()).getItem(pager.getAdapter().getCount() - 2);
        // The e-statement page's WebView has the bridge registered under the name AndroidFund.
        Object bridge = shadowOf((WebView) find(statements.getView(), v -> v instanceof WebView)).getJavascriptInterface("AndroidFund");
        Method display = bridge.getClass().getMethod("mobileDisplayFile", byte[].class, String.class, String.class);
        // setAccessible lets the call through even where the bridge class itself is not public.
        display.setAccessible(true);
        display.invoke(bridge, "%PDF-1.4".getBytes(), "application/pdf", "statement");
        AtomicReference<Intent> viewer = new AtomicReference<>();
        // Started activities are taken one at a time, and the ones that are not ACTION_VIEW are
        // skipped until the viewer intent appears.
        MainScreen.waitFor(() -> {
            Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) viewer.set(next);
            return viewer.get() != null;
        }, 10000);
        assertEquals("application/pdf", viewer.get().getType());
        assertEquals(main.getPackageName() + ".fileprovider", viewer.get().getData().getAuthority());
        // Reading the URI through the content resolver shows the FileProvider serves the exact
        // bytes the bridge was given.
        try (InputStream pdf = main.getContentResolver().openInputStream(viewer.get().getData())) {
            assertEquals("%PDF-1.4", new String(pdf.readAllBytes()));
        }
    }

    /** The demo trade login through the login popup, then the trade tab's pages. */
    private static ViewPager tradePages(MainActivity main) throws Exception {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); // its roots are kept per JVM, and each test has its own files folder
        AppConfig.debugMode = true; // the socket's certificate pin is the code's own: skipped in debug mode only
        MainScreen.logIn(main, "demo", "demo1234");
        // The trade tab's pages need the client list, so this waits until it is non-empty.
        MainScreen.waitFor(() -> TradeStorage.getClients() != null && !TradeStorage.getClients().isEmpty(), 20000);
        TradeMainFragment trade = (TradeMainFragment) MainScreen.open(main, ModuleManager.TRADE);
        // The trade fragment's pager is its first ViewPager found depth-first.
        return (ViewPager) find(trade.getView(), v -> v instanceof ViewPager);
    }

    @Test
    public void theFundPagesUploadHandsTheChosenFileToThePageThroughTheFileProvider() throws Exception {
        MainActivity main = MainScreen.start();
        ViewPager pager = tradePages(main);
        // Index count-3 is the fund in/out page.
        int i = pager.getAdapter().getCount() - 3;
        pager.setCurrentItem(i);
        MainScreen.idle();
        FundInOutFragment fund = (FundInOutFragment) ((MyFragmentPageAdapter) pager.getAdapter()).getItem(i);
        WebView web = (WebView) find(fund.getView(), v -> v instanceof WebView);
        File slip = new File(main.getFilesDir(), "slip.txt"); // the file picked: the chooser's reply names it by a content URI
        Files.write(slip.toPath(), "bank slip".getBytes());
        // This content URI is the file the chooser reply hands back, as a real picker would.
        Uri picked = FileProvider.getUriForFile(main, main.getPackageName() + ".fileprovider", slip);
        // The camera feature and its permission are put in place before the chooser is asked for.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // the page's file input: the chrome client's chooser, the picked file given back to the activity, the page's callback
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // chosen::set stands in for the page's ValueCallback; the chooser parameters are null.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::set, null);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The result reaches the activity's onActivityResult, which must pass the URI on to the
        // page's callback.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        MainScreen.idle();
        assertEquals(picked, chosen.get()[0]);

        // the JS bridge's upload (AndroidFund.uploadFile, the link the page gets on a KitKat WebView): the file, read
        // through the FileProvider, goes to the page's readBase64ToFileFromMobile
        fund.apiVersion = 19;
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidFund");
        // This is the bridge's no-argument upload entry, reached by reflection like the display
        // call above.
        Method upload = bridge.getClass().getMethod("uploadFile");
        upload.setAccessible(true);
        upload.invoke(bridge);
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        MainScreen.idle();
        // The bridge hands the file to the page by loading a javascript: URL, so the last loaded
        // URL holds the call.
        String script = shadowOf(web).getLastLoadedUrl();
        // The first argument must be "bank slip" in Base64 with no line wrapping; the middle
        // argument is not checked, and the last must be the name slip.txt.
        assertTrue(script, script.startsWith("javascript:readBase64ToFileFromMobile('" + Base64.encodeToString("bank slip".getBytes(), Base64.NO_WRAP) + "','"));
        assertTrue(script, script.endsWith("','slip.txt')"));
    }

    private static String get(String url) throws Exception {
        // The page is fetched directly, and its content type must be HTML before the body is read
        // as UTF-8.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = page.getInputStream()) {
            assertTrue(page.getContentType().startsWith("text/html"));
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Depth-first and pre-order: the view itself is tested first and the first match is returned,
     * or null when none matches.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    /** The device's calendar: one calendar (id 1); events and reminders are kept in the order inserted. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Static so the test can read what the app inserted; events and reminders share the one
         * list.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // A query on a calendars path returns one calendar with id 1; any other lists the rows
            // with ids starting at 1.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title"});
            if (uri.getPath().contains("calendars")) c.addRow(new Object[]{1, "device"});
            else for (int i = 0; i < rows.size(); i++) c.addRow(new Object[]{i + 1, rows.get(i).getAsString("title")});
            return c;
        }
        /**
         * The returned id is the new size, so the first insert gets id 1, which matches the ids
         * query gives.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { rows.add(values); return ContentUris.withAppendedId(uri, rows.size()); }
        /**
         * Delete and update change nothing and report 0 rows.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }
}
