/*
 * Runs IndicatorFactory.refresh over a QuoteStore filled by the store helper, then reads each
 * indicator's output from getSymbolCaches under its settings key. A settings key is an indicator
 * prefix plus a free suffix, and its array holds the parameters as strings. Each output appears
 * twice: as a per-bar list in getPriceHistory, and as a last value paired with a product name in
 * getExchanges. The tests trace worked numbers for momentum, OBV, RSI seeding and the envelope.
 * They also check a MACD identity, DMI without its flag, and that a series too short for its
 * period publishes nothing.
 */
package app.chart.indicator3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import quote.data.PriceCache;
import quote.data.QuoteSnapshot;
import quote.data.QuoteStore;

/**
 * The legacy small-chart engine: IndicatorFactory builds the indicators named in the settings and
 * writes their outputs per indicator into the quote store's caches.
 */
public class LegacyIndicatorFactoryTest {

	/** Five quotes S1..S5; the factory reads change as the close and last/bid/ask as open/high/low. */
	private static QuoteStore store(double... closes) {
		// Bid is close plus one and ask close minus one, so high and low bracket each close by
		// one. Volume grows 100, 200, 300 and so on, which keeps OBV steps easy to follow.
		QuoteStore store = new QuoteStore();
		for (int i = 0; i < closes.length; i++) {
			QuoteSnapshot q = new QuoteSnapshot();
			q.setBid(closes[i] + 1);
			q.setAsk(closes[i] - 1);
			q.setLast(closes[i]);
			q.setChange(closes[i]);
			q.setVolume(100L * (i + 1));
			// S5 is the last name added, and the momentum test pairs it with the last bar's value.
			store.getBook().putEntry("S" + (i + 1), q);
		}
		return store;
	}

	@Test
	public void momentumObvAndMacdAreComputedFromTheBook() {
		QuoteStore store = store(10, 11, 12, 15, 13);
		Map<String, Object[]> settings = new HashMap<>();
		settings.put("MOM_test", new Object[] { "2" });
		settings.put("OBV_test", new Object[] { "false" });
		settings.put("MACD_test", new Object[] { "2", "3", "2" });
		settings.put("DMI_test", new Object[] { "2", "false" });
		settings.put("ENV_test", new Object[] { "2", "10" });
		IndicatorFactory.refresh(true, store, settings);

		// momentum: close / close two bars back * 100, nothing for the first two bars
		List<Double> mom = store.getSymbolCaches().get("MOM_test").getPriceHistory().get("Mom");
		assertNull(mom.get(1));
		// Bar 2: close 12 over bar 0's close 10 gives 1.2, and times 100 that is 120.
		assertEquals(120.0, mom.get(2), 1e-9);
		assertEquals(15 / 11.0 * 100, mom.get(3), 1e-9);
		assertEquals(13 / 12.0 * 100, mom.get(4), 1e-9);
		// the last value is paired with the last product name
		assertEquals(13 / 12.0 * 100,
				store.getSymbolCaches().get("MOM_test").getExchanges().get("Mom").getProducts().get("S5").getValue(), 1e-9);

		// OBV adds the volume on a rising close and subtracts it on a falling one
		assertEquals(Arrays.asList(0.0, 200.0, 500.0, 900.0, 400.0),
				store.getSymbolCaches().get("OBV_test").getPriceHistory().get("Obv"));

		// MACD = EMA(2) - EMA(3) from bar 1 on; histogram = MACD - signal from bar 2 on
		PriceCache macd = store.getSymbolCaches().get("MACD_test");
		// The OBV list traces as 0, then +200 (11 > 10), +300 (12 > 11), +400 (15 > 12), and −500
		// (13 < 15). MACD keeps its line, signal and histogram as three lists in one cache.
		List<Double> line = macd.getPriceHistory().get("Macd");
		List<Double> signal = macd.getPriceHistory().get("Signal");
		List<Double> hist = macd.getPriceHistory().get("Hist");
		// Bar 0 has no value because no EMA exists yet. Only bar 4's histogram identity is
		// checked, not the EMA values themselves.
		assertNull(line.get(0));
		assertEquals(line.get(4) - signal.get(4), hist.get(4), 1e-9);

		// DMI without the flag publishes no ADXR; the envelope lies 10 % around its EMA
		assertFalse(store.getSymbolCaches().get("DMI_test").getPriceHistory().containsKey("Adxr"));
		// Parameters "2" and "10" give an EMA of period 2 and a band of 10 percent, so bar 4's
		// high is mid × 1.1 and its low is mid × 0.9.
		PriceCache env = store.getSymbolCaches().get("ENV_test");
		double mid = env.getPriceHistory().get("EnvMid").get(4);
		assertEquals(mid * 1.1, env.getPriceHistory().get("EnvHigh").get(4), 1e-9);
		assertEquals(mid * 0.9, env.getPriceHistory().get("EnvLow").get(4), 1e-9);
	}

	@Test
	public void rsiSeedsFromTheFirstWindowWithALossOnly() {
		// changes +1 +1 -1 +1: the first two-change window has no loss, the second (+1 -1) seeds
		QuoteStore store = store(10, 11, 12, 11, 12);
		Map<String, Object[]> settings = new HashMap<>();
		settings.put("RSI_seed", new Object[] { "2", "false", "2" });
		IndicatorFactory.refresh(true, store, settings);

		List<Double> rsi = store.getSymbolCaches().get("RSI_seed").getPriceHistory().get("Rsi");
		// Bar 2 is null because its window, changes +1 and +1, has zero loss. Bar 3's window (+1,
		// −1) is the first with a loss and seeds mean gain 0.5 and mean loss 0.5.
		assertNull(rsi.get(2));
		assertEquals(50.0, rsi.get(3), 1e-9); // gains 0.5, losses 0.5
		// Bar 4 change +1: gain (0.5 + 1) / 2 = 0.75 and loss (0.5 + 0) / 2 = 0.25. That gives RS
		// 3 and RSI 100 − 100 / 4 = 75.
		assertEquals(75.0, rsi.get(4), 1e-9); // Wilder: gains 0.75, losses 0.25
	}

	@Test
	public void tooShortSeriesAndZeroQuotesPublishNothing() {
		// the zero close is left out, which leaves three bars: too few for a momentum of 5
		QuoteStore store = store(10, 0, 11, 12);
		Map<String, Object[]> settings = new HashMap<>();
		settings.put("MOM_short", new Object[] { "5" });
		IndicatorFactory.refresh(true, store, settings);

		// Momentum of period 2 first appears at bar 2, so period 5 needs six bars. With only three
		// bars, neither a Mom list nor a Mom exchange is created, rather than an all-null list.
		PriceCache cache = store.getSymbolCaches().get("MOM_short");
		assertFalse(cache.getPriceHistory().containsKey("Mom"));
		assertNull(cache.getExchanges().get("Mom"));
	}
}
