package app.marketdata;

import static org.junit.Assert.assertTrue;

import app.event.ResponseWrapper;
import market.MarketType;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;

// Job 2: US streaming through CoreManager's core against the running stand-in.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UsStreamingJobTest {
    private static StandInServer srv;

    @BeforeClass
    public static void up() { srv = StandInServer.start(); }

    @AfterClass
    public static void down() {
        CoreManager.getInstance().release();
        StandInServer.stop();
    }

    private static void awaitPrice(BlockingQueue<Map<String, Object>> got, double price) throws InterruptedException {
        for (Map<String, Object> f; (f = got.poll(10, TimeUnit.SECONDS)) != null; )
            if (Double.parseDouble(String.valueOf(f.get("34"))) == price) return;
        throw new AssertionError("no quote at " + price);
    }

    @Test
    public void aSubscribedQuoteFollowsThePriceAndComesBackAfterADrop() throws Exception {
        CoreManager cm = CoreManager.getInstance();
        cm.setAppId("u1");
        cm.setAppToken(srv.tokenFor("u1"));
        BlockingQueue<Map<String, Object>> got = new LinkedBlockingQueue<>();
        cm.getCore().subscribeQuote("job2", r -> {
            Map<String, Map<String, Object>> d = (Map<String, Map<String, Object>>) r.getData();
            if (r.getType() == ResponseWrapper.TYPE_DATA && d.get("AAPL") != null) got.add(d.get("AAPL"));
        }, MarketType.US_CORE, Arrays.asList("AAPL"), Arrays.asList("1", "34"));
        assertTrue(got.poll(10, TimeUnit.SECONDS) != null);
        srv.setPrice("AAPL", 201.5);
        awaitPrice(got, 201.5);
        assertTrue(cm.getCore().isActive());

        srv.dropSockets();
        Thread.sleep(1500);
        srv.setPrice("AAPL", 202.25);
        awaitPrice(got, 202.25);
    }
}
