package chart3;

import chartmodel.ChartType;

/**
 * Receives the chart type once a result is available.
 */
public interface DataCallback {
    void onResult(ChartType chartType);
}
