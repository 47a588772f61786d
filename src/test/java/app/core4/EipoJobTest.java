package app.core4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.calendar.CalendarMenuFragment;
import app.core2.LoginParams;
import app.trade2.TradeJobsTest;
import app.trade2.TradeUtil;
import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.android.iq.trade.eipo.EipoSubscriptionFragment;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.TabPagerFragment;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StandInServer;
import testsupport.MainScreen;
import testsupport.OnScreen;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EipoJobTest {

    @AfterClass
    public static void down() { StandInServer.stop(); }

    /**
     * Searches only the parent's direct child fragments and returns the first of the class, or
     * null; callers dereference the result at once, so a missing page fails with a
     * NullPointerException.
     */
    static <T extends Fragment> T shown(Fragment parent, Class<T> cls) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    /** Menu 90's IPO calendar, E-IPO page: offerings -> prospectus PDF -> apply (offering's detail, 1 lot, password) -> applications -> one application -> withdraw -> its detail again, the server gone. */
    @Test
    public void listsAppliesForAndWithdrawsAnIpo() throws Exception {
        // Later steps use TradeJobsTest.screen as the activity for strings, the window and started
        // intents.
        TradeJobsTest.tradeTab();
        AppHelper.useNewLayout = true; // MainActivity's "loginState" extra of a logged-in start
        // The flag is static (set on null) and private, so reflection is the only way to raise it
        // here.
        Field trading = AppStateFlags.class.getDeclaredField("tradingFlag"); // nothing in the code sets it (start's part)
        trading.setAccessible(true);
        trading.set(null, true);
        CalendarMenuFragment calendar = (CalendarMenuFragment) MainScreen.open(TradeJobsTest.screen, ModuleManager.MARKET_CALENDAR);
        // Page 2 is opened first and waited on, so its remark (prefix, then digits as yyyy/MM/dd
        // HH:mm) proves the IPO list has loaded before the E-IPO page is read.
        calendar.selectPage(2); // the listed IPOs: the tab's label shows the list's remark (the time its prices are as of)
        MainScreen.waitFor(() -> TabPagerFragment.tabLabelTwo.getText().toString()
                .matches(Pattern.quote(TradeJobsTest.screen.getString(R.string.remarkPrefix)) + "\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"), 20000);
        calendar.selectPage(1);
        MainScreen.idle();
        EipoMainFragment eipo = shown(calendar, EipoMainFragment.class);
        MainScreen.waitFor(() -> eipo.subListView.getAdapter() != null, 20000);
        // Each group takes a header row ahead of its offering, so offerings sit at positions 1, 3
        // and 5.
        assertEquals(6, eipo.subListView.getAdapter().getCount()); // three groups, one offering each
        // A row built with a null convertView is a fresh view whose buttons still carry the
        // adapter's listeners, so clicks on it act like taps.
        View row = eipo.subListView.getAdapter().getView(1, null, eipo.subListView);
        assertEquals("02899", ((TextView) row.findViewById(R.id.eipo_sub_stockcode)).getText().toString());
        assertEquals("NORTHLINK BIO", ((TextView) row.findViewById(R.id.eipo_sub_stockname)).getText().toString()); // in the app's language (English)
        assertEquals(View.VISIBLE, row.findViewById(R.id.eipo_subscribe_btn).getVisibility());
        for (int i : new int[] {3, 5}) // the future and the closed offering (allowSubscribe N) have no subscribe button
            assertEquals(View.GONE, eipo.subListView.getAdapter().getView(i, null, eipo.subListView).findViewById(R.id.eipo_subscribe_btn).getVisibility());
        assertTrue(OnScreen.laidOut(TradeJobsTest.screen, eipo.subListView)); // the list and its offering's closing time, inside the window
        // getChildAt reads the laid-out list, unlike getView above, so this checks the real
        // on-screen row.
        assertTrue(OnScreen.laidOut(TradeJobsTest.screen, eipo.subListView.getChildAt(1).findViewById(R.id.eipo_sub_netdate)));
        row.findViewById(R.id.eipo_reset_btn).performClick(); // the prospectus: the offering's url (a .pdf) -> MQ3/pdf -> success -> viewer
        MainScreen.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(TradeJobsTest.screen.getString(R.string.ipo_download_success));
        }, 20000);
        File pdf = new File(TradeUtil.getStoragePath(1, TradeJobsTest.screen) + "/MQ3/pdf/IPO2401.pdf");
        // ISO-8859-1 maps each byte to one char, so binary bytes cannot fail decoding; (?s) lets .
        // cross the file's newlines.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).matches("(?s)%PDF-1\\.4\n.*\\(Prospectus 02899 NORTHLINK BIO.*%%EOF\n"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.waitFor(() -> {
            // getNextStartedActivity consumes each intent it returns, so polling drains earlier
            // starts until the PDF viewer's turns up.
            Intent view = shadowOf(TradeJobsTest.screen.getApplication()).getNextStartedActivity();
            return view != null && Intent.ACTION_VIEW.equals(view.getAction()) && "application/pdf".equals(view.getType()) && pdf.getAbsolutePath().equals(view.getData().getPath());
        }, 20000);
        row.findViewById(R.id.eipo_subscribe_btn).performClick();
        MainScreen.idle();

        EipoSubscriptionFragment apply = shown(calendar, EipoSubscriptionFragment.class);
        TextView qty = apply.getView().findViewById(R.id.eipo_sub_qty);
        TextView password = apply.getView().findViewById(R.id.eipo_sub_password);
        MainScreen.waitFor(() -> qty.getText().length() > 0, 20000);
        // Commas are stripped because the field shows grouped digits, e.g. "1,500" would compare
        // as 1500.
        assertEquals("500", qty.getText().toString().replace(",", "")); // one board lot at the top offer price
        password.setText("demo1234");
        apply.getView().findViewById(R.id.eipo_sub_submit).performClick();
        // The submit's success is detected by its side effect, the emptied password field, not by
        // a dialog.
        MainScreen.waitFor(() -> password.getText().length() == 0, 20000); // RTN00000 clears the password

        eipo.typeSpinner.showPopup(); // the page's spinner: applications
        MainScreen.idle();
        // CustomSpinner keeps its dropdown in a private field; the popup's content view is the
        // list of page types.
        Field popup = com.talrotia.library.components.CustomSpinner.class.getDeclaredField("popup");
        popup.setAccessible(true);
        ListView tabs = (ListView) ((PopupWindow) popup.get(eipo.typeSpinner)).getContentView();
        // Position 1 switches the page to the applications list.
        tabs.performItemClick(null, 1, 1);
        MainScreen.waitFor(() -> eipo.appListView.getAdapter() != null, 20000);
        assertEquals(1, eipo.appListView.getAdapter().getCount());
        row = eipo.appListView.getAdapter().getView(0, null, eipo.appListView);
        assertEquals("500", ((TextView) row.findViewById(R.id.eipo_quantity)).getText().toString().replace(",", ""));
        row.findViewById(R.id.eipo_detail_btn).performClick();
        MainScreen.idle();

        // The detail page replaces the applications list as a child of the calendar.
        EipoDetailFragment detail = shown(calendar, EipoDetailFragment.class);
        MainScreen.waitFor(() -> detail.unsubscribeButton.getVisibility() == View.VISIBLE, 20000); // status P
        assertTrue(detail.appAmtView.getText().toString().replace(",", "").contains("1900"));
        detail.unsubscribeButton.performClick();
        MainScreen.idle();
        // The withdraw asks for confirmation first; its positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && TradeJobsTest.screen.getString(R.string.eipoalert_message_unsubscribed).equals(String.valueOf(shadowOf(d).getMessage()));
        }, 20000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        // The real session is kept so it can be put back once the refusal has been seen.
        String session = LoginParams.valueMap.get("sessionId"); // a session the server no longer knows: it refuses the detail, whose loading ends with the refusal's message
        LoginParams.valueMap.put("sessionId", "ended");
        row.findViewById(R.id.eipo_detail_btn).performClick();
        MainScreen.idle();
        EipoDetailFragment refused = shown(calendar, EipoDetailFragment.class);
        // Loading ending is the signal that the refusal has been handled; its message is then in
        // the latest dialog.
        MainScreen.waitFor(() -> refused.loadingLayout.getVisibility() == View.GONE, 20000);
        assertEquals("session expired", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Restoring the session and reloading makes the last detail request fail only for want of
        // a server.
        LoginParams.valueMap.put("sessionId", session);
        MainHelper.reloadContent();
        MainScreen.idle();
        // With the server gone, no reply can come, so the detail's request must fail on the
        // connection.
        StandInServer.stop(); // the server gone: the detail's request fails, which ends its loading with the connection message
        row.findViewById(R.id.eipo_detail_btn).performClick();
        MainScreen.idle();
        EipoDetailFragment failed = shown(calendar, EipoDetailFragment.class);
        // Each detail button click builds a new fragment, so this proves the third detail is a
        // fresh load.
        assertTrue(failed != detail);
        MainScreen.waitFor(() -> failed.loadingLayout.getVisibility() == View.GONE, 20000);
        // A connection failure is reported by toast, unlike the session refusal's dialog.
        assertEquals(TradeJobsTest.screen.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());
    }
}
