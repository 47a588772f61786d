/*
 * Drives the app's message dialogs and the Reconnect activity under Robolectric. Each test starts
 * the main screen through MainScreen.start, and the @After hook removes it so no window carries
 * over. Dialogs are built directly, shown, and inspected by view id through the text helper.
 * Clicks are simulated with performClick, and MainScreen.idle runs before checks that depend on
 * posted work. The expiry test changes the statics AppHelper.useNewLayout and
 * AppHelper.currentActivity, and restores the layout flag in a finally block because those statics
 * outlive a single test.
 */
package com.talrotia.library.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.resources.ViewIds;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.mq.Reconnect;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.RequestUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testsupport.MainScreen;

/** The app-wide message dialogs on the main screen (what each says, the buttons its type offers, one dialog per return code) and the Reconnect screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AppDialogsJobTest {

    /** Each test's screen leaves the window after it (MainScreen.leave). */
    @After
    public void leaveScreen() {
        MainScreen.leave();
    }

    /** Each dialog says the message it was given; the confirm-only dialog has no cancel, the two-group one both groups; confirm closes. */
    @Test
    public void dialogsShowTheirMessages() throws Exception {
        MainActivity screen = MainScreen.start();
        MsgDialog msg = new MsgDialog(screen, 1);
        msg.showMessage("Network error");
        MultiMsgDialog multi = new MultiMsgDialog(1);
        multi.showMessage("Confirm the order?");
        TradeMsgDialog trade = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        trade.showMsg("Order sent");
        // Lets queued main-looper work run, so the texts set by showMessage and showMsg are in the
        // views before they are read.
        MainScreen.idle();
        assertEquals("Network error", text(msg, ViewIds.messageText));
        assertEquals("Confirm the order?", text(multi, ViewIds.messageView));
        assertEquals("Order sent", text(trade, ViewIds.info));
        assertEquals(View.VISIBLE, multi.findViewById(ViewIds.rightLayout).getVisibility());
        // NOLY_CONFIRM_BTN is the type that must hide the cancel button; the multi dialog's right
        // group staying VISIBLE is the two-group counterpart.
        assertEquals(View.GONE, trade.findViewById(ViewIds.cancel).getVisibility());
        trade.findViewById(ViewIds.confirm).performClick();
        msg.findViewById(ViewIds.confirmButton).performClick();
        MainScreen.idle();
        // Both dialogs must be closed: the single OR fails if either confirm click left its dialog
        // up.
        assertFalse(trade.isShowing() || msg.isShowing());

        // the Reconnect screen drops the quote link, asks for a session, and closes once the link is back
        Reconnect reconnect = Robolectric.buildActivity(Reconnect.class).setup().get();
        // Right after setup the link must be down and the activity still open; otherwise the wait
        // below would pass without reconnect having done anything.
        assertFalse(RequestUtils.isConnected() || reconnect.isFinishing());
        RequestUtils.reconnect();
        // Polls for up to 20 seconds for the activity to finish itself once RequestUtils.reconnect
        // has restored the link.
        MainScreen.waitFor(reconnect::isFinishing, 20000);
    }

    /** A second dialog for a return code that a shown dialog holds stays hidden; after that one is dismissed the code shows again. */
    @Test
    public void oneDialogPerReturnCode() throws Exception {
        MainScreen.start();
        TradeMsgDialog first = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN, "RTN00201");
        first.showMsg("Order rejected");
        // It uses the same return code as the first dialog and is shown while the first is still
        // up, so it must not appear.
        TradeMsgDialog second = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN, "RTN00201");
        second.showMsg("Order rejected");
        assertTrue(first.isShowing() && !second.isShowing());
        // Dismissing the first dialog through its confirm button releases the code, so a third
        // dialog with the same code may show.
        first.findViewById(ViewIds.confirm).performClick();
        TradeMsgDialog third = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN, "RTN00201");
        third.showMsg("Order rejected");
        assertTrue(!first.isShowing() && third.isShowing());
    }

    /** A confirm callback may ask again on the same dialog, and a plain message that replaces a question runs no callback. */
    @Test
    public void confirmRunsOnlyTheShownQuestion() throws Exception {
        MainActivity screen = MainScreen.start();
        MsgDialog msg = new MsgDialog(screen, 1);
        int[] runs = new int[2];
        // runs[0] counts the outer confirm and runs[1] the nested one. The outer callback reopens
        // the same dialog with a new question, which is why the dialog is still showing after the
        // first click.
        msg.showMessageWithConfirm("Log out?", () -> { runs[0]++; msg.showMessageWithConfirm("Also clear the saved login?", () -> runs[1]++); });
        msg.findViewById(ViewIds.confirmButton).performClick();
        assertTrue(msg.isShowing());
        msg.findViewById(ViewIds.confirmButton).performClick();
        assertTrue(runs[0] == 1 && runs[1] == 1 && !msg.isShowing());
        msg.showMessageWithConfirm("Log out?", () -> runs[0]++);
        // The plain message replaces the pending question, so the confirm click after it must not
        // run the Log out callback, and runs[0] stays at its earlier 1.
        msg.showMessage("Network error");
        msg.findViewById(ViewIds.confirmButton).performClick();
        assertEquals(1, runs[0]);
    }

    /** The session-expiry message shows on the current screen when the screen that showed it, unconfirmed, is gone. */
    @Test
    public void expiryMessageOutlivesItsScreen() throws Exception {
        MainActivity screen = MainScreen.start();
        // Saved so the finally block can put the shared static back for later tests.
        boolean newLayout = AppHelper.useNewLayout;
        AppHelper.useNewLayout = true;
        try {
            ActivityController<FragmentActivity> gone = Robolectric.buildActivity(FragmentActivity.class).setup();
            AppHelper.currentActivity = gone.get();
            // The first expiry message, shown while gone is the current activity.
            TradeMsgDialog.showExpiredMsg();
            Dialog first = ShadowDialog.getLatestDialog();
            // Destroying the host leaves the first expiry dialog unconfirmed with its window gone.
            gone.pause().stop().destroy();
            AppHelper.currentActivity = screen;
            // Asked again with the main screen current: a new dialog must be created and shown
            // there instead of first being reused.
            TradeMsgDialog.showExpiredMsg();
            Dialog again = ShadowDialog.getLatestDialog();
            assertTrue(again != first && again.isShowing());
        } finally {
            AppHelper.useNewLayout = newLayout;
        }
    }

    /**
     * Reads a dialog's view by id as a TextView, so the id must exist in that dialog's layout and
     * name a TextView, or the cast or the getText call throws.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
