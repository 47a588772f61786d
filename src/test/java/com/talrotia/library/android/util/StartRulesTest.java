/*
 * Checks two start-up rules on their own. The first is Welcome's progress bar as setPosition
 * reports start bits. The second is LoginManager.changeServerRegion moving trade hosts to the
 * saved loginServer. Both rely on static state, so the second test puts loginServer back to null
 * itself.
 */
package com.talrotia.library.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ProgressBar;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.android.iq.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.MainScreen;

/** The rules the start rests on (Welcome's progress from StartupManager's bits, the login host switch). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class StartRulesTest {

    @Test
    public void progressCountsTheStartBitsAndOnlyAllThreeOpenTheMainScreen() {
        // Notification permission is granted before Welcome is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Welcome welcome = Robolectric.buildActivity(Welcome.class).create().get();
        ProgressBar bar = welcome.findViewById(R.id.progressBar1);
        // 0b101 has two bits set, so the progress is 2, and since not all three bits are set the
        // main screen is not launched.
        welcome.setPosition(0b101);
        MainScreen.idle();
        assertEquals(2, bar.getProgress());
        assertFalse(Welcome.mainLaunched);
        // 0b1000 sets none of the three counted bits, so the progress drops back to 0.
        welcome.setPosition(0b1000);
        MainScreen.idle();
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void tradeHostsFollowTheSavedLoginServer() {
        LoginManager.loginServer = "trade-sg.brokerage.example";
        // With loginServer set, both the trade host and the ga host become it, and the scheme,
        // path and query are kept.
        assertEquals("https://trade-sg.brokerage.example/i/x?a=1", LoginManager.changeServerRegion("https://trade.brokerage.example/i/x?a=1"));
        assertEquals("http://trade-sg.brokerage.example/ga", LoginManager.changeServerRegion("http://ga.brokerage.example/ga"));
        // A host outside those names is left unchanged.
        assertEquals("https://quotes.example/q", LoginManager.changeServerRegion("https://quotes.example/q"));
        // Reset so the static value does not leak into later tests, and to check that null leaves
        // URLs unchanged.
        LoginManager.loginServer = null;
        assertEquals("https://trade.brokerage.example/i/x", LoginManager.changeServerRegion("https://trade.brokerage.example/i/x"));
    }
}
