/*
 * Single-method listener through which chart code hands back an update: symbol, interval, axis
 * scale, chart values and time zone.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view;

import chart.data.OriginalChartValues;
import chart.model.ChartInterval;
import chart.model.TimeZoneType;

public interface ChartViewCallback {

    public void onChartUpdate(String symbolCode, ChartInterval interval, int axisScale, OriginalChartValues chartData, TimeZoneType timeZone);
}
