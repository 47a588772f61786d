/*
 * Callback that receives a ChartType when a result is ready.
 */
package chart3;

import chart.model.ChartType;

public interface DataCallback {
    void onResult(ChartType chartType);
}
