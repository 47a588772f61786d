/*
 * Feeds QuadRatioParser's singleton either a pipe-separated string of four amounts or four numbers
 * through computeQuad. It then reads the resulting BrokerQueue's two side shares and four segment
 * shares, each rounded to four decimals.
 */
package app.trade;

import static org.junit.Assert.assertEquals;

import app.model.BrokerQueue;

import org.junit.Test;

/** The buy/sell force bar (field 88, the quote tab's queue bar): four amounts into the two sides' shares and each side's split. */
public class QuadRatioParserTest {

    @Test
    public void fourAmountsGiveTheSidesAndTheirSplits() {
        // a feed value "ask|bid|sell|put": bid and put against ask and sell, shares to four decimals
        BrokerQueue q = (BrokerQueue) QuadRatioParser.getInstance().parseItem("1|2|3|4");
        // For 1|2|3|4, bid plus put is 6 of 10 (0.6) and ask plus sell is 4 (0.4); within those
        // sides the splits are 2/6, 4/6, 1/4 and 3/4.
        assertShares(q, 0.6, 0.4, 0.3333, 0.6667, 0.25, 0.75);
        // computed from amounts: ask and bid against sell and put
        assertShares(QuadRatioParser.getInstance().computeQuad(1, 2, 3, 4), 0.3, 0.7, 0.3333, 0.6667, 0.4286, 0.5714);
        // a value without four amounts, or with none traded, leaves every share 0
        assertShares((BrokerQueue) QuadRatioParser.getInstance().parseItem("1|2|3"), 0, 0, 0, 0, 0, 0);
        assertShares((BrokerQueue) QuadRatioParser.getInstance().parseItem("0|0|0|0"), 0, 0, 0, 0, 0, 0);
    }

    private static void assertShares(BrokerQueue q, double... shares) {
        double[] got = {q.getFirstScale(), q.getSecondScale(), q.getFirstSegment(), q.getSecondSegment(), q.getThirdSegment(), q.getFourthSegment()};
        // The delta is 0, so the rounded shares must match exactly.
        for (int k = 0; k < shares.length; k++) assertEquals("share " + k, shares[k], got[k], 0);
    }
}
