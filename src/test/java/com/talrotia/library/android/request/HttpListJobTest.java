package com.talrotia.library.android.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.model2.DataGroup;
import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.external.RefreshContentFragment;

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

// Job 1: a sorted list, a quote list and a name through RequestCommand reflect the stand-in's market.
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
        }, "http://quote.example/hk/sort", "6", "HK", "36", "D", 0, 100, "", "", false);
        for (int i = 0; i < 500 && codes.get() == null; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(10); }
        List<String> c = codes.get();
        assertEquals("00005", c.get(0));
        assertEquals("00700", c.get(c.size() - 1));
        assertEquals(90.0, Double.parseDouble((String) ((Map<?, ?>) rows.get().get("00005")).get("34")), 1e-9);
        assertTrue(c.size() > 5);

        AtomicReference<DataGroup> list = new AtomicReference<>();
        AtomicReference<String> name = new AtomicReference<>();
        RequestCommand.requestRefreshPairParsedWithError(new RefreshContentFragment.RefreshDataListener() {
            @Override public void onLoadCodes(String[] c) { }
            @Override public void onLoadStart() { }
            @Override public void onLoadResult(DataGroup d) { list.set(d); }
        }, AppHelper.getString2(R.string.quote_list_url), "00005,00700", "");
        RequestCommand.getNameData(n -> name.set(RequestCommand.retrieveName(n)), "00700");
        for (int i = 0; i < 500 && (list.get() == null || name.get() == null); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(10); }
        assertEquals("00005", list.get().getItems().get(0).getCode());
        assertEquals(90.0, (Double) list.get().getItems().get(0).getFieldMap().get("34"), 1e-9); // typed by AppContext.fields
        assertTrue(name.get().matches("00700\\|(騰訊控股|腾讯控股|TENCENT)")); // code|name
    }
}
