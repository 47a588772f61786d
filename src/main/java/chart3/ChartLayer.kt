/*
 * A layer takes part in the y range by overriding buildValueRange. computeValueRange passes the x
 * axis straight through to it, so both calls give the same range unless computeValueRange is
 * itself overridden.
 */
package chart3

import app.chart.factory.ChartAxis
import app.chart.factory.ValueRange

/**
 * A layer of a chart view that takes part in the chart's y range: computeValueRange gives the
 * values it needs for the visible x range. A layer that needs none (axes, labels, highlight) keeps
 * the default, an empty (NaN) range, which widens nothing.
 */
interface ChartLayer : ChartDataProvider {
    override fun buildValueRange(axis: ChartAxis): ValueRange = ValueRange(Double.NaN)

    fun computeValueRange(xMapper: ChartAxis): ValueRange = buildValueRange(xMapper)
}
