/*
 * Pushes new layer data into a chart and reports the resulting minimum and maximum through a
 * listener.
 */
package chart3;

import chart2.ChartLayerData;

public interface ChartRefresher {

    void refreshData(ChartLayerData toRefresh, RangeListener listener);

    interface RangeListener {
        void onRangeChanged(double minValue, double maxValue);
    }

    /**
     * Static form of a default argument: if mask bit 2 is set, null is passed as the listener, and
     * a non-null superHandler throws.
     */
    final class DefaultImpls {
        public static void refreshData(ChartRefresher refresher, ChartLayerData layerData, RangeListener listener, int mask, Object superHandler) {
            if (superHandler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: refreshData");
            } else {
                // bit 2 set: listener argument was omitted, default is null
                refresher.refreshData(layerData, (mask & 2) != 0 ? null : listener);
            }
        }
    }
}
