/*
 * Tests the portfolio arithmetic without the UI. holding builds a PorDataStruct from string fields
 * and stores calcProfitLoss's result on it. The summary test feeds several holdings plus an
 * exclusion list to computePortfolioSummary. Values are strings, so an empty price yields an empty
 * P/L rather than a number.
 */
package com.talrotia.library.mq.watchlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talrotia.library.external.struct.PorDataStruct;

/** Holdings' profit and loss (WatchlistManager.calcProfitLoss) and the portfolio's totals (computePortfolioSummary). */
@RunWith(RobolectricTestRunner.class)
public class PortfolioProfitLossTest {

    /**
     * Profit and loss is derived from the fields set just before, so setProfitLoss must come last.
     */
    private static PorDataStruct holding(String code, String price, String avg, String shares, String fee) {
        PorDataStruct s = new PorDataStruct(code);
        s.setNominal(price);
        s.setAvgPrice(avg);
        s.setShares(shares);
        s.setHandlingFee(fee);
        s.setProfitLoss(WatchlistManager.calcProfitLoss(s));
        return s;
    }

    @Test
    public void profitLossIsPriceGainTimesSharesLessFee() {
        // (12 - 10) x 100 = 200, less the fee of 5, gives 195.0.
        assertEquals("195.0", holding("00005", "12", "10", "100", "5").getPl());
        // (15 - 20) x 10 = -50, with the empty fee counted as none; it is compared as a number, so
        // its string form is not pinned.
        assertEquals(-50.0, Double.parseDouble(holding("00700", "15", "20", "10", "").getPl()), 1e-9);
        // no price yet: no P/L
        assertEquals("", holding("00941", "", "20", "10", "").getPl());
    }

    @Test
    public void summaryCountsUpFlatDownAndTotalsHoldingsSkippingExcluded() {
        Map<String, Object> rows = new HashMap<>();
        rows.put("00005", holding("00005", "12", "10", "100", "5"));   // +195, cost 1000, value 1200
        rows.put("00700", holding("00700", "15", "20", "10", ""));     // -50, cost 200, value 150
        PorDataStruct flat = new PorDataStruct("02800");
        flat.setProfitLoss("0");                                      // counted flat, no shares
        rows.put("02800", flat);
        rows.put("01299", holding("01299", "80", "40", "100", ""));    // excluded
        WatchlistManager.PortfolioSummary s = WatchlistManager.computePortfolioSummary(
                Arrays.asList("00005", "00700", "02800", "01299"), Collections.singletonList("01299"), rows);
        // Up, flat and down: 00005 is up, 02800 flat from its 0 P/L, and 00700 down; 01299 is
        // excluded before counting.
        assertArrayEquals(new int[]{1, 1, 1}, s.upDownCounts);
        // Cost is the average price times shares: 10 x 100 + 20 x 10 = 1200; 02800 has no shares
        // and 01299 is excluded.
        assertEquals(1200.0, s.totalCost, 1e-9);
        // Present value is the price times shares: 12 x 100 + 15 x 10 = 1350.
        assertEquals(1350.0, s.totalPresentValue, 1e-9);
        // The total sums each holding's P/L, 195 - 50 + 0 = 145, so the fee counts here although
        // value minus cost would be 150.
        assertEquals(145.0, s.totalPl, 1e-9);
        // The percent is total P/L over total cost: 145 / 1200 x 100, about 12.08.
        assertEquals(145.0 / 1200 * 100, s.totalPlPercent, 1e-9);
    }
}
