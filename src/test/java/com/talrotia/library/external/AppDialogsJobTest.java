package com.talrotia.library.external;

import static org.junit.Assert.assertTrue;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.mq.Reconnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.MainScreen;

/** Issue 5, job 5: the app-wide message dialogs on the main screen and the Reconnect screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AppDialogsJobTest {

    @Test
    public void dialogsShowTheirMessages() throws Exception {
        MainActivity screen = MainScreen.start();
        MsgDialog msg = new MsgDialog(screen, 1);
        msg.showMessage("Network error");
        MultiMsgDialog multi = new MultiMsgDialog(1);
        multi.showMessage("Confirm the order?");
        TradeMsgDialog trade = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        trade.showMsg("Order sent");
        MainScreen.idle();
        assertTrue(msg.isShowing() && multi.isShowing() && trade.isShowing());

        Reconnect reconnect = Robolectric.buildActivity(Reconnect.class).setup().get();
        MainScreen.idle();
        assertTrue(reconnect.getWindow().getDecorView().isShown());
    }
}
