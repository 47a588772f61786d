package com.talrotia.library.android.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import com.talrotia.android.iq.MyApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StandInServer;
import testsupport.MainScreen;

// Job 1: a sorted list through RequestCommand reflects the stand-in's prices.
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HttpListJobTest {
    private static StandInServer srv;

    @Before
    public void up() throws Exception {
        MainScreen.start();
        srv = StandInServer.get();
    }

    @AfterClass
    public static void down() {
        srv.releasePrices();
        StandInServer.stop();
    }

    @Test
    public void topGainersFollowThePrices() throws Exception {
        srv.setPrice("00005", 90.0);  // +40%: the day's top gainer
        srv.setPrice("00700", 200.0); // -47%: the day's worst
        AtomicReference<List<String>> codes = new AtomicReference<>();
        AtomicReference<HashMap<String, Object>> rows = new AtomicReference<>();
        RequestCommand.requestSortedData(new RequestCommand.SortedDataCallback() {
            @Override public void onSuccess(List<String> c, HashMap<String, Object> map) { rows.set(map); codes.set(c); }
            @Override public void onFailure() { codes.set(java.util.Collections.<String>emptyList()); }
        }, "http://quote.example/hk/sort", "6", "HK", "36", "D", 0, 20, "", "", false);
        for (int i = 0; i < 500 && codes.get() == null; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(10); }
        List<String> c = codes.get();
        assertEquals("00005", c.get(0));
        assertEquals("00700", c.get(c.size() - 1));
        assertEquals(90.0, Double.parseDouble((String) ((Map<?, ?>) rows.get().get("00005")).get("34")), 1e-9);
        assertTrue(c.size() > 5);
    }
}
