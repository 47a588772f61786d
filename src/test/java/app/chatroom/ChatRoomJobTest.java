package app.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core2.LoginParams;
import app.login.PermissionHelper;

import app.portfolio.ui.OrderRowView;
import app.portfolio.ui.PortfolioPagerAdapter;
import app.trade2.TradeApi;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.android.iq.chat.ImageTools.ImageEditorPopup;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.stream.IntStream;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StandInServer;
import testsupport.MainScreen;
import testsupport.OnScreen;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatRoomJobTest {

    @AfterClass
    public static void down() { StandInServer.stop(); }

    /** The chat icon (shown after a logged-in start for an account with the chat module) opens ChatRoomFragment: the web chat page after the stand-in's chat login; in a room, the trade panel pages; a photo sent. */
    @Test
    public void opensTheChatRoomWithItsTradePanel() throws Exception {
        app.trade2.TradeJobsTest.tradeTab(); // the trade login grants module 10005, the chat room, which shows its holdings
        // a logged-in start: the launcher hands MainActivity the loginState extra, under which the chat icon shows
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("loginState", true)).setup().get();
        MainScreen.idle();
        assertEquals(View.VISIBLE, screen.chatEntry.getVisibility());
        StandInServer.get().setPrice("US.AAPL", 19070 * 0.01); // a price as the walk makes it, in ticks of 0.01
        screen.chatEntry.performClick();
        MainScreen.idle();
        ChatRoomFragment chat = (ChatRoomFragment) screen.getSupportFragmentManager().findFragmentById(R.id.chat_content);
        ShadowWebView page = shadowOf(chat.chatWebView);
        MainScreen.waitFor(() -> page.getLastLoadedUrl() != null, 20000);
        assertEquals("https://trade.talrotia.com.hk/i/mobile/index.html", page.getLastLoadedUrl());
        page.getWebViewClient().onPageFinished(chat.chatWebView, page.getLastLoadedUrl()); // the page logs in with the stand-in's chat session
        assertTrue(page.getLastLoadedUrl().contains("chat.deviceBridge.login({url: 'https://trade.talrotia.com.hk/i/chat',access_token: 'T"));
        Object bridge = page.getJavascriptInterface("device"); // the page reports that a room is open
        Method roomState = bridge.getClass().getMethod("roomState", String.class);
        roomState.setAccessible(true);
        roomState.invoke(bridge, "inRoom");
        MainScreen.idle();
        PortfolioPagerAdapter pages = (PortfolioPagerAdapter) chat.viewPager.getAdapter();
        StockOnHandPanel holdings = (StockOnHandPanel) pages.getFragment(0);
        MainScreen.waitFor(() -> holdings.adapter.getCount() == 3 && holdings.totalMarketValue.getText().toString().matches("HKD [1-9][0-9,]*\\.[0-9]{2}"), 20000);
        assertTrue(OnScreen.laidOut(screen, holdings.stockListView)); // the holdings and a row's market value, inside the window
        assertTrue(OnScreen.laidOut(screen, holdings.stockListView.getChildAt(0).findViewById(R.id.stockOnHand_marketValue)));
        Rect shown = new Rect(); // the market value's title and a row's sell-all button are drawn whole, not cut at the panel's right edge
        for (View v : new View[] {holdings.getView().findViewById(R.id.chatRoom_stockOnHand_MarketValue), holdings.stockListView.getChildAt(0).findViewById(R.id.stockOnHand_sellAllButton)})
            assertTrue(v.getGlobalVisibleRect(shown) && shown.width() == v.getWidth() && shown.right <= 1080);
        android.widget.CheckBox hide = holdings.getView().findViewById(R.id.chatRoom_mk_visible); // the hide check box: its two states drawn apart
        Bitmap[] drawn = new Bitmap[2];
        for (int i = 0; i < 2; i++) { // each a filled picture, not an empty box
            hide.setChecked(i == 1);
            drawn[i] = Bitmap.createBitmap(hide.getWidth(), hide.getHeight(), Bitmap.Config.ARGB_8888);
            hide.draw(new android.graphics.Canvas(drawn[i]));
            assertEquals(255, android.graphics.Color.alpha(drawn[i].getPixel(hide.getWidth() / 2, hide.getHeight() / 2)));
        }
        hide.setChecked(false);
        assertTrue(!drawn[0].sameAs(drawn[1]));
        // the US holding's price comes with the securities information's reply, which may come after the HK quotes that set the total
        MainScreen.waitFor(() -> IntStream.range(0, 3).anyMatch(i -> "AAPL".equals(holdings.adapter.getItem(i).getStockCode()) && !"0".equals(holdings.adapter.getItem(i).getNominal())), 20000);
        for (int i = 0; i < holdings.adapter.getCount(); i++) { // the US holding's price as the stand-in rounds its prices (not 190.70000000000002)
            View row = holdings.adapter.getView(i, null, holdings.stockListView);
            if ("AAPL".equals(((TextView) row.findViewById(R.id.stockOnHand_code)).getText().toString()))
                assertEquals("190.7", ((TextView) row.findViewById(R.id.stockOnHand_priceText)).getText().toString());
        }
        chat.viewPager.setCurrentItem(3);
        MainScreen.idle();
        assertEquals("HKD 500,000.00", ((TextView) pages.getFragment(3).getView().findViewById(R.id.tv_purchasePower)).getText().toString());
        chat.viewPager.setCurrentItem(2); // a newly placed order (queued: its tradeUpdate has no fill) shows in the order panel
        MainScreen.idle();
        OrderDetailPanel orders = (OrderDetailPanel) pages.getFragment(2);
        TradeApi.newOrder(r -> {}, null, LoginParams.valueMap.get("sessionId"), "100001", "100001", "C", "S", "700", "L", 999.0, 100, "Y", "N", "", "", "HKG", "0");
        MainScreen.waitFor(() -> orders.rowViews.size() == 1, 20000);
        assertEquals("HK.700", ((OrderRowView) orders.rowViews.values().iterator().next()).codeText.getText().toString());
        TradeApi.newOrder(r -> {}, null, LoginParams.valueMap.get("sessionId"), "100001", "100001", "C", "B", "MSFT", "L", 1.0, 10, "Y", "N", "", "USD", "US", "0");
        MainScreen.waitFor(() -> orders.rowViews.size() == 2, 20000);
        chat.viewPager.setCurrentItem(1);
        chat.viewPager.setCurrentItem(2); // shown again, the panel asks the quotes of both orders, the US one among them
        MainScreen.idle();
        chat.viewPager.setCurrentItem(1); // the Orders tab: its counts (the order's "1", "Queuing 1") drawn whole inside the window
        OnScreen.shownTexts(chat.viewPager, R.id.order_num); // laid out, and drawn once the pager has ended its scroll
        for (int id : new int[] {R.id.order_num, R.id.orderStatus}) {
            View v = pages.getFragment(1).getView().findViewById(id);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            assertTrue(at[1] >= 0 && v.getGlobalVisibleRect(shown) && shown.height() == v.getHeight());
        }
        chat.viewPager.setCurrentItem(4); // the quote page: its bid price is drawn whole inside the window
        MainScreen.idle();
        TextView bid = pages.getFragment(4).getView().findViewById(R.id.chatRoom_Quote_bid_price);
        MainScreen.waitFor(() -> bid.getText().length() > 0, 20000);
        assertTrue(OnScreen.laidOut(screen, bid) && bid.getHeight() - bid.getCompoundPaddingTop() - bid.getCompoundPaddingBottom() >= bid.getLineHeight());
        // a photo attached: the picker (camera offered only where a camera app resolves), the picked file in the editor, sent to the page
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermission);
        chat.getView().findViewById(R.id.chatRoom_fileUpload).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File photo = MainScreen.buildFile("chat-photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out); }
        chat.onActivityResult(3214, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))); // the picker's result (FCR)
        MainScreen.idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.image_editor_send).performClick();
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:(function () {chat.deviceBridge.sendMultimedia("));
    }

    /** The photo editor's text tool (the chat room's picked photo): the input types at 12sp, on this xxhdpi screen 36 px. */
    @Test
    public void theEditorsTextToolTypesAtTwelveSp() throws Exception {
        MainActivity screen = MainScreen.start();
        ImageEditorPopup editor = new ImageEditorPopup(screen); // as ChatRoomFragment.previewAndSendBitmap shows it
        editor.setOriginBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        editor.showAtLocation(screen.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        MainScreen.idle();
        editor.getContentView().findViewById(R.id.image_editor_text).performClick();
        FrameLayout workSpace = editor.getContentView().findViewById(R.id.image_editor_workSpace);
        EditText input = (EditText) workSpace.getChildAt(workSpace.getChildCount() - 1);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, screen.getResources().getDisplayMetrics()), input.getTextSize(), 0.5f);
        editor.dismiss();
    }
}
