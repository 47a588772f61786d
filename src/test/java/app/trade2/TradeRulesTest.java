/*
 * Checks TradeUtil's static trading rules and the portfolio page's market value sum, without a
 * server. The tick tests load the spread tables from a text reply, then feed it replies that fail
 * to parse. The first failure keeps the stored copy; once shared preferences are cleared, the
 * built-in tables apply. Conflict tests fill TradeStorage with orders built by order() and clear
 * it before and after. The exchange setting parsed in one test fills TradeUtil's order type maps,
 * which that test then reads. The portfolio test fills the page's private list and total view by
 * reflection and calls its private update method.
 */
package app.trade2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.iq.nstd.msg.ExRates;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.trade.struct.ClientPortfolioStruct;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TransTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.msgtype.TradeStorage;

/** The trading rules of TradeUtil: ticks over the HK and China tables, lots, conflicts, GTD, modify/cancel; the portfolio's market value. */
@RunWith(RobolectricTestRunner.class)
public class TradeRulesTest {
    // HK table 0 as the spread-table service sends it (header line, then the quoted tables)
    static final String HK_TABLES = "1,108\n\"0:1,0.01,0.25 0.001&0.5 0.005&10 0.01&20 0.02&100 0.05&200 0.1"
            + "&500 0.2&1000 0.5&2000 1&5000 2&9995 5$1:1,0.5,9999.875 0.125\"";

    /**
     * TradeUtil and TransTextView read AppHelper's context and resources, so both are set before
     * every test.
     */
    @Before
    public void setUp() {
        AppHelper.appContext = RuntimeEnvironment.getApplication();
        AppHelper.appResources = AppHelper.appContext.getResources();
    }

    @Test
    public void ticksFollowServerHkTableAndFallBackToBuiltInTables() {
        // Table 0 is read as bands of an upper price and its tick. So 12.34 falls in the band up
        // to 20 with tick 0.02, making 12.34 aligned and 12.35 not.
        TradeUtil.parseSpreadTables(HK_TABLES);
        assertTrue(TradeUtil.isTickAligned(0, 12.34));
        assertFalse(TradeUtil.isTickAligned(0, 12.35));
        // 0.255 is above 0.25, so it uses the 0.005 tick, and 0.255 / 0.005 = 51.
        assertTrue(TradeUtil.isTickAligned(0, 0.255));
        assertTrue(TradeUtil.isTickAligned(0, 9995));
        // 9996 lies above the last band's 9995, so it is not aligned, and 0.009 is below the
        // table's lowest price.
        assertFalse(TradeUtil.isTickAligned(0, 9996));
        assertFalse(TradeUtil.isTickAligned(0, 0.009));
        assertTrue(TradeUtil.isTickAligned(1, 20.125));
        assertTrue(TradeUtil.isTickAligned(7, 1.23456)); // no such table: not blocked
        // From 10.0, at the top of the 0.01 band, one step up uses the next band's 0.02 tick,
        // giving 10.02. One step down stays in the 0.01 band, giving 9.99.
        assertEquals(10.02, TradeUtil.getNearestPriceUp(0, 10.0), 1e-9);
        assertEquals(9.99, TradeUtil.getNearestPriceDown(0, 10.0), 1e-9);
        // A price off the grid moves to the nearest aligned price in that direction: 10.01 goes up
        // to 10.02, and 10.03 goes down to 10.02.
        assertEquals(10.02, TradeUtil.getNearestPriceUp(0, 10.01), 1e-9);
        assertEquals(10.02, TradeUtil.getNearestPriceDown(0, 10.03), 1e-9);
        // Above the table's top, the price up is held at its last price, 9995.
        assertEquals(9995, TradeUtil.getNearestPriceUp(0, 9999), 1e-9);
        // a reply that does not parse (and no stored copy of another) switches to the built-in Spread tables
        TradeUtil.parseSpreadTables("broken"); // retried with the stored copy: server tables (no type 3) stay
        assertTrue(TradeUtil.isTickAligned(3, 1.5));
        // Clearing the "PrefAll" preferences removes that stored copy, so the next failure
        // switches to the built-in tables.
        RuntimeEnvironment.getApplication().getSharedPreferences("PrefAll", 0).edit().clear().commit();
        TradeUtil.parseSpreadTables("still broken");
        // The built-in table 0 differs from the server's: 12.36 is aligned and 12.35 is not. The
        // built-in table 3 exists and rejects 1.5.
        assertTrue(TradeUtil.isTickAligned(0, 12.36));
        assertFalse(TradeUtil.isTickAligned(0, 12.35));
        assertTrue(TradeUtil.isTickAligned(3, 0.255));
        assertFalse(TradeUtil.isTickAligned(3, 1.5));
    }

    @Test
    public void chinaTablesStepAndValidatePrices() {
        // China table 0 steps by 0.01 and table 1 by 0.001, as 0.511 going to 0.512 shows.
        assertEquals(10.01, TradeUtil.getPriceUp(0, 10.0), 1e-9);
        assertEquals(9.99, TradeUtil.getPriceDown(0, 10.0), 1e-9);
        assertEquals(0.512, TradeUtil.getPriceUp(1, 0.511), 1e-9);
        // An off-tick 10.005 rounds to the next tick in the requested direction: 10.01 up, 10.00
        // down.
        assertEquals(10.01, TradeUtil.getPriceUp(0, 10.005), 1e-9);
        assertEquals(10.0, TradeUtil.getPriceDown(0, 10.005), 1e-9);
        // Stepping down from 0.01 stays at 0.01, so the price never drops below one tick.
        assertEquals(0.01, TradeUtil.getPriceDown(0, 0.01), 1e-9);
        assertTrue(TradeUtil.isValidPrice(0, 10.01));
        assertFalse(TradeUtil.isValidPrice(0, 10.005));
        // 10.005 is valid only under table 1's 0.001 tick. 10000 is refused by table 1 even though
        // it is on that tick.
        assertTrue(TradeUtil.isValidPrice(1, 10.005));
        assertFalse(TradeUtil.isValidPrice(0, 0.005));
        assertFalse(TradeUtil.isValidPrice(1, 10000));
    }

    @Test
    public void lotSizeHelpers() {
        // Zero and 250 are refused with a lot of 100. A lot of 0 accepts any quantity, as 7 shows.
        assertFalse(TradeUtil.isValidQuantity(0, 100));
        assertFalse(TradeUtil.isValidQuantity(250, 100));
        assertTrue(TradeUtil.isValidQuantity(300, 100));
        assertTrue(TradeUtil.isValidQuantity(7, 0));
        // The next multiple is strictly above, so 300 goes to 400. The previous one is strictly
        // below, but never under one lot: 100 stays 100 and 0 stays 0.
        assertEquals(300, TradeUtil.getNextLotMultiple(250, 100));
        assertEquals(400, TradeUtil.getNextLotMultiple(300, 100));
        assertEquals(100, TradeUtil.getNextLotMultiple(0, 100));
        assertEquals(200, TradeUtil.getPreviousLotMultiple(250, 100));
        assertEquals(200, TradeUtil.getPreviousLotMultiple(300, 100));
        assertEquals(100, TradeUtil.getPreviousLotMultiple(100, 100));
        assertEquals(0, TradeUtil.getPreviousLotMultiple(0, 100));
    }

    /**
     * Builds an order for the fixed client C10001 on HKG with 1000 outstanding. Its id is also
     * appended to the order time, so each order's time differs.
     */
    static Order order(String id, String side, String secId, String price, String status, String type) {
        Order o = new Order();
        o.setOrigOrderId(id);
        o.setOrderTime("20240102093000" + id);
        o.setClientId("C10001");
        o.setExchangeId("HKG");
        o.setSecId(secId);
        o.setOrderSide(side);
        o.setPrice(price);
        o.setStatus(status);
        o.setOrderType(type);
        o.setOsQty(1000);
        return o;
    }

    @Test
    public void conflictingOrderCheck() {
        TradeStorage.clear();
        // With TradeStorage empty, nothing conflicts.
        assertFalse(TradeUtil.hasConflictingOrder("HKG", "B", "5", 10.2, "C10001", "L"));
        TradeStorage.putOrder(order("1", "S", "00005", "10.0", "Q", "L"));
        TradeStorage.putOrder(order("2", "S", "00005", "10.5", "Q", "L"));
        TradeStorage.putOrder(order("3", "S", "00005", "9.0", "F", "L"));
        // A buy at 10.2 conflicts with the queued sell at 10.0, which is at or under its price.
        // The 10.5 sell does not cross it, and the filled sell at 9.0 is ignored.
        assertTrue(TradeUtil.hasConflictingOrder("HKG", "B", "5", 10.2, "C10001", "L"));
        // At 9.9 both queued sells are above the buy, so nothing crosses.
        assertFalse(TradeUtil.hasConflictingOrder("HKG", "B", "5", 9.9, "C10001", "L"));
        // Another client's order never conflicts with C10001's orders.
        assertFalse(TradeUtil.hasConflictingOrder("HKG", "B", "5", 10.2, "C20002", "L"));
        // No buys are queued, so a sell finds nothing on the other side.
        assertFalse(TradeUtil.hasConflictingOrder("HKG", "S", "5", 9.0, "C10001", "L"));
        // With type "A", the buy conflicts at a price of 1.0, under every queued sell, so that
        // type is checked without regard to price.
        assertTrue(TradeUtil.hasConflictingOrder("HKG", "B", "5", 1.0, "C10001", "A"));
        TradeStorage.putOrder(order("4", "B", "00700", "300", "Q", "L"));
        // A sell at 299.8 crosses the queued buy at 300 for 00700, and at 300.2 it does not. The
        // code "700" is matched against the stored "00700".
        assertTrue(TradeUtil.hasConflictingOrder("HKG", "S", "700", 299.8, "C10001", "L"));
        assertFalse(TradeUtil.hasConflictingOrder("HKG", "S", "700", 300.2, "C10001", "L"));
        TradeStorage.clear();
    }

    @Test
    public void goodTillDateLabelsAndDays() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        Date trade = f.parse("20240130");
        // addDays crosses the month end: 30 January plus 5 days is 4 February.
        assertEquals("20240204", f.format(TradeUtil.addDays(trade, 5)));
        // A good-till date equal to the trade date shows the localized "today" text; any other
        // date shows as yyyy-MM-dd.
        assertEquals(AppHelper.appResources.getString(com.ettrade.ssplus.android.mib.R.string.goodTillDate_today),
                TradeUtil.formatGoodTillDate(trade, trade));
        assertEquals("2024-02-04", TradeUtil.formatGoodTillDate(trade, TradeUtil.addDays(trade, 5)));
    }

    @Test
    public void modifyAndCancelFollowStatusAndExchangeSetting() {
        // Parsing the reply returns true and fills orderTypeMap and defaultOrderTypeMap, which the
        // last checks read.
        assertTrue(TradeUtil.parseExchangeSetting("{\"returnCode\":\"0\",\"allowModify\":{\"HKG\":\"Y\",\"US\":\"Y\",\"ASHG\":\"N\"},"
                + "\"orderType\":{\"HKG\":[\"L\",\"E\"]},\"defaultOrderType\":{\"HKG\":\"E\"}}"));
        // callers pass (status, original order type, exchange)
        assertTrue(TradeUtil.isOrderAllowed("Q", "L", "HKG"));
        // ASHG is marked "N" and SZ is absent from allowModify, and both are refused.
        assertFalse(TradeUtil.isOrderAllowed("Q", "L", "ASHG"));
        assertFalse(TradeUtil.isOrderAllowed("Q", "L", "SZ"));
        // Status W is allowed on HKG but refused on US, although both are marked "Y".
        assertTrue(TradeUtil.isOrderAllowed("W", "L", "HKG"));
        assertFalse(TradeUtil.isOrderAllowed("W", "L", "US"));
        // Filled, cancelled, rejected and other final statuses allow neither action.
        for (String done : new String[] {"F", "CN", "X", "Rej", "SRej"}) {
            assertFalse(done, TradeUtil.isOrderAllowed(done, "L", "HKG"));
            assertFalse(done, TradeUtil.canModify(done, "L", "HKG"));
        }
        assertTrue(TradeUtil.canModify("P", "L", "HKG"));
        assertEquals("E", TradeUtil.defaultOrderTypeMap.get("HKG"));
        assertEquals(2, TradeUtil.orderTypeMap.get("HKG").size());
    }

    /**
     * Builds a holding from text values, as the page receives them, with thousands separators
     * kept.
     */
    static ClientPortfolioStruct holding(String exchange, String ccy, String qty, String nominal) {
        ClientPortfolioStruct h = new ClientPortfolioStruct();
        h.setExchangeCode(exchange);
        h.setCurrency(ccy);
        h.setStockOnHand(qty);
        h.setNominal(nominal);
        return h;
    }

    static ExRates rate(String ccy, double rate) {
        ExRates r = new ExRates();
        r.setFromCcy(ccy);
        r.setToCcy("HKD");
        r.setExRate(rate);
        return r;
    }

    @Test
    public void portfolioMarketValueIsConvertedByTheRatesAndTheJpyRule() {
        // Rates convert to HKD: USD at 7.8 and JPY at 0.05. They stay in TradeStorage until the
        // reset at the end of the test.
        TradeStorage.setExRates(new ArrayList<>(Arrays.asList(rate("USD", 7.8), rate("JPY", 0.05))));
        PortfolioFragment page = new PortfolioFragment();
        TransTextView total = new TransTextView(RuntimeEnvironment.getApplication(), null);
        ReflectionHelpers.setField(page, "totalMarketValueView", total);
        List<ClientPortfolioStruct> list = ReflectionHelpers.getField(page, "portfolioList");
        // 1,000 × 2.5 = 2,500 and 10 × 100 × 7.8 = 7,800. The JPY holdings work out to 100 × 3 ×
        // 0.05 = 15, and × 1000 on HKG to 15,000. The short holding gives 0.
        list.addAll(Arrays.asList(holding("HKG", "HKD", "1,000", "2.5"), holding("US", "USD", "10", "100"),
                holding("HKG", "JPY", "100", "3"), holding("JP", "JPY", "100", "3"), holding("HKG", "HKD", "-200", "9")));
        ReflectionHelpers.callInstanceMethod(page, "updateMarketValueTotal");
        assertEquals("2,500.00", list.get(0).getMktValue());
        assertEquals("7,800.00", list.get(1).getMktValue());
        assertEquals("15,000.00", list.get(2).getMktValue()); // JPY on HKG: x1000 on top of the rate
        assertEquals("15.00", list.get(3).getMktValue());
        assertEquals("0.00", list.get(4).getMktValue()); // a short holding counts as none
        // The total sums the converted values: 2,500 + 7,800 + 15,000 + 15 + 0 = 25,315.
        assertEquals("25,315.00", total.getText().toString());
        TradeStorage.setExRates(new ArrayList<>());
    }
}
