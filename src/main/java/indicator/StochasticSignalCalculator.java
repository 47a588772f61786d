/*
 * Computes a slow stochastic by smoothing the fast one again. The fast calculator's %D line
 * becomes the slow %K, and an EMA of that line becomes the slow %D. slowDPeriod sets both the fast
 * %D period and this second EMA's period. Any missing fast result, missing line, missing usable
 * value or failed EMA returns null.
 */
package indicator;

import androidx.annotation.Nullable;

import app.chart.indicator.STCSlowTiData;
import app.chart.indicator.TiDataMap;
import app.chart.ti.TiLine;
import app.indicator.ExponentialMovingAverage;
import app.indicator2.StcSlowState;
import chart.data.InternalChartData;
import calc.IndicatorBase;
import app.chart.line.StochasticLineType2;
import app.chart.line.SeriesKey;
import zentazo.STCSlowConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StochasticSignalCalculator extends IndicatorBase<StcSlowState, STCSlowConfig> {

    public StochasticSignalCalculator(InternalChartData internalChartData, STCSlowConfig tiConfig) {
        chartData = internalChartData;
        options = tiConfig;
    }

    @Nullable
    @Override
    public STCSlowTiData calculate() {
        if (options == null || chartData == null) {
            return null;
        }
        return computeStochasticSignal(chartData.getTimes(), chartData.getCloses(), chartData.getHighs(),
                chartData.getLows(), options.getState().getPeriodK(), options.getState().getPeriodD());
    }

    @Nullable
    public static STCSlowTiData computeStochasticSignal(List<Long> times, List<Double> closes,
                                                        List<Double> highs, List<Double> lows,
                                                        int slowKPeriod, int slowDPeriod) {

        int reslength = closes.size();
        Double[] s = new Double[reslength];
        Double[] dsL = new Double[reslength];
        // 慢速随机指标（%K）
        TiDataMap TiDataMap = StochasticCalculator.computeStochastic(times, closes, highs, lows, slowKPeriod, slowDPeriod);
        if (TiDataMap == null) return null;

        TiLine ti2 = TiDataMap.getLine(StochasticLineType2.DLine.INSTANCE);
        if (ti2 == null) return null;

        List<Double> dList2 = ti2.getValues();

        // The second EMA starts at the first value that is neither null nor NaN; if there is none,
        // nothing can be smoothed and null is returned.
        int startIndex2 = -1;
        for (int i = 0; i < reslength; i++) {
            if (dList2.get(i) != null && !Double.isNaN(dList2.get(i))) {
                startIndex2 = i;
                break;
            }
        }

        if (startIndex2 == -1) return null;

        // 慢速随机指标（%D）
        for (int i = 0; i < dList2.size(); i++) {
            s[i] = dList2.get(i);
        }
        boolean isOk2 = ExponentialMovingAverage.computeEma(s, dsL, reslength, startIndex2, slowDPeriod);
        if (!isOk2) return null;

        ArrayList<Double> dListSlow = new ArrayList<>(Arrays.asList(dsL));


        // The fast-derived line is keyed by ValueSeriesKey and the smoothed line by
        // CountSeriesKey, and both are aligned to the times.
        TiLine FastLine = new TiLine(SeriesKey.ValueSeriesKey.INSTANCE, alignListWithDefault(times, dList2));
        TiLine SlowLine = new TiLine(SeriesKey.CountSeriesKey.INSTANCE, alignListWithDefault(times, dListSlow));

        return new STCSlowTiData(FastLine, SlowLine);


    }
}
