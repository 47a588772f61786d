package app.chatroom;

import static org.junit.Assert.assertTrue;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubserver.StandInServer;
import testsupport.MainScreen;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatRoomJobTest {

    @AfterClass
    public static void down() { StandInServer.stop(); }

    /** The chat entry (menu 110): MainActivity.openChatRoom shows ChatRoomFragment with its web chat page. */
    @Test
    public void opensTheChatRoom() throws Exception {
        app.trade2.TradeJobsTest.tradeTab(); // the chat room shows the trade login's holdings
        MainActivity screen = app.trade2.TradeJobsTest.screen;
        screen.openChatRoom();
        MainScreen.idle();
        ChatRoomFragment chat = (ChatRoomFragment) screen.getSupportFragmentManager().findFragmentById(com.ettrade.ssplus.android.mib.R.id.chat_content);
        assertTrue(chat != null && chat.isResumed());
    }
}
