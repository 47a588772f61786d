/*
 * Checks each indicator calculator against hand-worked values on one fixed six-bar series. Each
 * test builds bars with bars(), runs calculate() on a calculator whose config wraps a state, and
 * compares every returned line point by point through assertLine, where NaN marks a bar the
 * indicator has not reached yet. Most tests also feed too few bars and expect calculate() to give
 * null. The parabolic SAR alone gives an empty line instead.
 */
package indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import app.chart.indicator.BBTiData;
import app.chart.indicator.DMITiData;
import app.chart.indicator.EMATiData;
import app.chart.indicator.KDJTiData;
import app.chart.indicator.MACDTiData;
import app.chart.indicator.OBVTiData;
import app.chart.indicator.ROCTiData;
import app.chart.indicator.RSITiData;
import app.chart.indicator.SARTiData;
import app.chart.indicator.SMATiData;
import app.chart.indicator.STCFastTiData;
import app.chart.indicator.STCSlowTiData;
import app.chart.indicator.VOLTiData;
import app.chart.indicator.WillPrtData;
import app.chart.indicator.WmaTiData;
import app.chart.ti.TiLine;
import app.indicator.BollingerBands;
import app.indicator.ExponentialMovingAverage;
import app.indicator.ParabolicSar;
import app.indicator.SimpleMovingAverage;
import app.indicator.WeightedMovingAverage;
import app.indicator2.BollingerState;
import app.indicator2.DmiState;
import app.indicator2.EmaState;
import app.indicator2.KdjState;
import app.indicator2.MacdState;
import app.indicator2.ObvState;
import app.indicator2.RocState;
import app.indicator2.RsiState;
import app.indicator2.SarState;
import app.indicator2.SmaState;
import app.indicator2.StcFastState;
import app.indicator2.StcSlowState;
import app.indicator2.VolState;
import app.indicator2.WillPrState;
import app.indicator2.WmaState;
import chart.data.InternalChartData;
import zentazo.AdxConfig;
import zentazo.BollingerConfig;
import zentazo.EmaConfig;
import zentazo.KdjConfig;
import zentazo.MacdConfig;
import zentazo.ObvConfig;
import zentazo.RocConfig;
import zentazo.RsiConfig;
import zentazo.SARConfig;
import zentazo.SMAConfig;
import zentazo.STCFastConfig;
import zentazo.STCSlowConfig;
import zentazo.VOLConfig;
import zentazo.WMAConfig;
import zentazo.WillPRConfig;

/**
 * The new engine's calculators against values worked out by hand from six bars:
 * close 10 11 12 11 13 14, high = close + 1, low = close - 1, volume 100 200 150 120 300 250.
 */
public class IndicatorCalculatorsTest {
    /**
     * Tolerance for every comparison: expected values are written to three or four decimals, so
     * 11.333 passes for 34/3.
     */
    private static final double E = 1e-3;

    /**
     * Builds the first count bars, stamping bar i at 1000·(i+1) in both time fields; a count above
     * 6 overruns the arrays and throws.
     */
    private static InternalChartData bars(int count) {
        double[] c = {10, 11, 12, 11, 13, 14};
        long[] v = {100, 200, 150, 120, 300, 250};
        InternalChartData data = new InternalChartData();
        for (int i = 0; i < count; i++) {
            data.putValues(1000L * (i + 1), 1000L * (i + 1), c[i], c[i] + 1, c[i] - 1, c[i], v[i]);
        }
        return data;
    }

    /** Values of the line, NaN where the indicator has none yet. */
    private static void assertLine(TiLine line, double... expected) {
        List<Double> values = line.getValues();
        // Lengths are compared first, so a line that is too short fails here rather than with an
        // index error.
        assertEquals(expected.length, values.size());
        for (int i = 0; i < expected.length; i++) {
            if (Double.isNaN(expected[i])) assertTrue("index " + i, values.get(i).isNaN());
            else assertEquals("index " + i, expected[i], values.get(i), E);
        }
    }

    private static final double N = Double.NaN;

    @Test
    public void movingAverages() {
        SMATiData sma = new SimpleMovingAverage(bars(6), new SMAConfig(new SmaState(true, 3, 7, 1, 1, true, true, false, false))).calculate();
        assertLine(sma.getLine1(), N, N, 11, 11.333, 12, 12.667);
        assertLine(sma.getLine2(), N, N, N, N, N, N); // the 7-bar window never fills
        // The third line comes back null rather than as a line of NaN; the state's last four flags
        // are true, true, false, false.
        assertNull(sma.getLine3());
        EMATiData ema = new ExponentialMovingAverage(bars(6), new EmaConfig(new EmaState(true, 3, 1, 1, 1, true, false, false, false))).calculate();
        // Seeded with the first close, each new close weighted 2/(3+1) = 0.5: 10, then 0.5·11 +
        // 0.5·10 = 10.5, then 0.5·12 + 0.5·10.5 = 11.25.
        assertLine(ema.getLine1(), 10, 10.5, 11.25, 11.125, 12.0625, 13.03125);
        WmaTiData wma = new WeightedMovingAverage(bars(6), new WMAConfig(new WmaState(true, 3, 1, 1, 1, true, false, false, false))).calculate();
        // Weights 1, 2, 3 from oldest to newest, over 6: (10 + 2·11 + 3·12)/6 = 11.333 and (11 +
        // 2·12 + 3·11)/6 = 11.333.
        assertLine(wma.getLine1(), N, N, 11.333, 11.333, 12.167, 13.167);
        // With every period at 7 no window fits six bars, so the whole result is null, not a set
        // of NaN lines.
        assertNull(new SimpleMovingAverage(bars(6), new SMAConfig(new SmaState(true, 7, 7, 7, 7, true, true, true, true))).calculate());
        assertNull(new SimpleMovingAverage(bars(0), new SMAConfig()).calculate());
    }

    @Test
    public void bollingerBands() {
        BBTiData bb = new BollingerBands(bars(6), new BollingerConfig(new BollingerState(true, 3, 2.0))).calculate();
        assertLine(bb.getMiddleLine(), N, N, 11, 11.333, 12, 12.667);
        // The bands use the population deviation: bars 0-2 deviate by −1, 0 and 1, so √(2/3) ≈
        // 0.8165, doubled to 1.633 around 11 gives 12.633.
        assertLine(bb.getUpperLine(), N, N, 12.633, 12.276, 13.633, 15.161);
        assertLine(bb.getLowerLine(), N, N, 9.367, 10.391, 10.367, 10.172);
        assertEquals(bb.getUpperLine(), bb.getLine(app.chart.line.BollingerLine.UpperBand.INSTANCE));
        // Two bars cannot fill a 3-bar window, so null.
        assertNull(new BollingerBands(bars(2), new BollingerConfig(new BollingerState(true, 3, 2.0))).calculate());
    }

    @Test
    public void parabolicSar() {
        SARTiData sar = new ParabolicSar(bars(6), new SARConfig(new SarState(true, 0.02, 0.2))).calculate();
        // From bar 3 the SAR moves toward the extreme high by a factor that grows 0.02 with each
        // new high: 9.16 + 0.04·(13 − 9.16) = 9.3136, then after bar 4's new high of 14 the factor
        // is 0.06, giving 9.3136 + 0.06·(14 − 9.3136) = 9.594784.
        assertLine(sar.getSarLine(), 9, 9, 9, 9.16, 9.3136, 9.594784);
        // Unlike the other calculators, no bars gives an empty line rather than null, so
        // getSarLine can still be called.
        assertTrue(new ParabolicSar(bars(0), new SARConfig()).calculate().getSarLine().getValues().isEmpty());
    }

    @Test
    public void directionalMovement() {
        DMITiData dmi = new AdxIndicator(bars(6), new AdxConfig(new DmiState(true, 2, true))).calculate();
        // With period 2 the DI lines start at bar 2, the ADX one bar later and the ADXR one bar
        // after that, each built on the line before.
        assertLine(dmi.getPositiveDiLine(), N, N, 50, 25, 40, 60);
        assertLine(dmi.getNegativeDiLine(), N, N, 0, 25, 20, 0);
        assertLine(dmi.getAdxLine(), N, N, N, 50, 16.667, 66.667);
        assertLine(dmi.getAdxrLine(), N, N, N, N, 33.333, 41.667);
        assertNull(new AdxIndicator(bars(1), new AdxConfig(new DmiState(true, 2, true))).calculate());
    }

    @Test
    public void macd() {
        MACDTiData macd = new MacdIndicator(bars(6), new MacdConfig(new MacdState(true, 2, 3, 2))).calculate();
        assertLine(macd.getMacdLine1(), N, 0.1667, 0.3056, 0.0602, 0.3326, 0.4338);
        assertLine(macd.getMacdLine2(), N, 0.1667, 0.2593, 0.1265, 0.2639, 0.3771);
        assertLine(macd.getDiffLine(), N, N, 0.0463, -0.0664, 0.0687, 0.0566);
        assertNull(new MacdIndicator(bars(0), new MacdConfig()).calculate());
    }

    @Test
    public void volumeAndOnBalanceVolume() {
        OBVTiData obv = new ObvIndicator(bars(6), new ObvConfig(new ObvState(true, false))).calculate();
        // Bar 0 has no earlier close. Each later bar adds its volume on a higher close and
        // subtracts it on a lower one: 200, then +150 = 350, then −120 = 230.
        assertLine(obv.getObvLine(), N, 200, 350, 230, 530, 780);
        assertNull(new ObvIndicator(bars(1), new ObvConfig()).calculate());
        VOLTiData vol = new VolumeCalculator(bars(6), new VOLConfig(new VolState(true, 14, true, 3))).calculate();
        assertLine(vol.getVolLine(), 100, 200, 150, 120, 300, 250);
        // The volume's 3-bar mean, e.g. (100+200+150)/3 = 150.
        assertLine(vol.getSmaLine(), N, N, 150, 156.667, 190, 223.333);
        assertNull(new VolumeCalculator(bars(0), new VOLConfig()).calculate());
    }

    @Test
    public void rateOfChange() {
        ROCTiData roc = new RocIndicator(bars(6), new RocConfig(new RocState(true, 2))).calculate();
        // The change against the close two bars back, in percent: (12−10)/10 = 20, and (14−11)/11
        // = 27.273.
        assertLine(roc.getRocLine(), N, N, 20, 0, 8.333, 27.273);
        assertNull(new RocIndicator(bars(2), new RocConfig(new RocState(true, 2))).calculate());
    }

    @Test
    public void relativeStrength() {
        // The first window (bars 0-2) has no loss, so the first RSI is at bar 3 over bars 1-3.
        RSITiData rsi = new RsiIndicator(bars(6), new RsiConfig(new RsiState(true, 2, true, 2))).calculate();
        // Smoothed Wilder's way: the first averages are gain 0.5 and loss 0.5, so 50. Bar 4 brings
        // a gain of 2, giving gain (0.5+2)/2 = 1.25 and loss 0.5/2 = 0.25, so RS 5 and RSI 83.333.
        assertLine(rsi.getRsiLine(), N, N, N, 50, 83.333, 90);
        // The RSI's two-bar mean: (50+83.333)/2 = 66.667.
        assertLine(rsi.getSmaLine(), N, N, N, N, 66.667, 86.667);
        assertNull(new RsiIndicator(bars(2), new RsiConfig(new RsiState(true, 2, true, 2))).calculate());
        // Closes 1, 2, 3 only rise, so no window has a loss and computeRsi gives null.
        assertNull(RsiIndicator.computeRsi(Collections.nCopies(3, 1L), java.util.Arrays.asList(1.0, 2.0, 3.0), false, 2, 2));
    }

    @Test
    public void stochastics() {
        KDJTiData kdj = new StochasticIndicator(bars(6), new KdjConfig(new KdjState(true, 3, 3, 3, true, true, true))).calculate();
        // RSV at bar 2 is (12−9)/(13−9) = 75. K starts from 50 and keeps two thirds: 2/3·50 +
        // 1/3·75 = 58.333. D smooths K the same way to 52.778, and J = 3K − 2D = 69.444.
        assertLine(kdj.getKLine(), N, N, 58.333, 50, 58.333, 65.556);
        assertLine(kdj.getDLine(), N, N, 52.778, 51.852, 54.012, 57.860);
        assertLine(kdj.getJLine(), N, N, 69.444, 46.296, 66.975, 80.947);
        // A one-bar window: RSV of bar 0 is 50 and K starts from 50.
        KDJTiData one = new StochasticIndicator(bars(1), new KdjConfig(new KdjState(true, 1, 3, 3, true, true, true))).calculate();
        assertLine(one.getKLine(), 50);
        STCFastTiData fast = new StochasticCalculator(bars(6), new STCFastConfig(new StcFastState(true, 3, 3))).calculate();
        assertLine(fast.getKLine(), N, N, 75, 33.333, 75, 80);
        // Fast K is the raw RSV. D is its 0.5-weighted average seeded with the first K: (75 +
        // 33.333)/2 = 54.167.
        assertLine(fast.getDLine(), N, N, 75, 54.167, 64.583, 72.292);
        STCSlowTiData slow = new StochasticSignalCalculator(bars(6), new STCSlowConfig(new StcSlowState(true, 3, 3))).calculate();
        // The slow K equals the fast D, and the slow D averages it the same way: (75 + 54.167)/2 =
        // 64.583.
        assertLine(slow.getKLine(), N, N, 75, 54.167, 64.583, 72.292);
        assertLine(slow.getDLine(), N, N, 75, 64.583, 64.583, 68.438);
        assertNull(new StochasticSignalCalculator(bars(2), new STCSlowConfig(new StcSlowState(true, 3, 3))).calculate());
        assertNull(new StochasticCalculator(bars(0), new STCFastConfig()).calculate());
    }

    @Test
    public void williamsR() {
        WillPrtData will = new WilliamsRCalculator(bars(6), new WillPRConfig(new WillPrState(true, 3, true, 2))).calculate();
        // −100·(highest high − close)/(highest high − lowest low): bar 3 over bars 1-3 gives
        // −100·(13−11)/(13−10) = −66.667.
        assertLine(will.getWillLine(), N, N, -25, -66.667, -25, -20);
        assertLine(will.getSmaLine(), N, N, N, -45.833, -45.833, -22.5);
        assertNull(new WilliamsRCalculator(bars(0), new WillPRConfig()).calculate());
        // Unchanged prices: a flat window has no range and gives 0, as the legacy williamsPercent does.
        InternalChartData flat = new InternalChartData();
        for (int i = 0; i < 4; i++) flat.putValues(1000L * (i + 1), 1000L * (i + 1), 10, 10, 10, 10, 100);
        WillPrtData still = new WilliamsRCalculator(flat, new WillPRConfig(new WillPrState(true, 3, true, 2))).calculate();
        assertLine(still.getWillLine(), N, N, 0, 0);
        assertLine(still.getSmaLine(), N, N, N, 0);
    }
}
