/*
 * Supplies a chart's layer layout calculator and its mapper, so callers get both from one object.
 */
package chart2;

import app.chart.factory.ChartMapper;
import app.chart.layout.LayerLayoutCalculator;

public interface ChartProvider {
    /**
     * 圖表層級的LayoutManager
     */
    LayerLayoutCalculator getChartLayoutModel();
    /**
     * 圖表映射的Mapper
     */
    ChartMapper getChartMapper();
}
