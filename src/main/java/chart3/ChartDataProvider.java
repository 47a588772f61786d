/*
 * Supplies the value range a chart should use along a given axis.
 */
package chart3;

import app.chart.factory.ChartAxis;
import app.chart.factory.ValueRange;

public interface ChartDataProvider {
    ValueRange buildValueRange(ChartAxis axis);

}
