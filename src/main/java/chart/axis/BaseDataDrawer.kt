/*
 * Subclasses choose T, the shape of their entries, and expose those entries through the mutable
 * entries property.
 */
package chart.axis

import chart3.ChartDataProvider

/**
 * Base for the drawers of the price data itself (the main series): holds the entries to draw and
 * gives the value range they need on the y axis.
 */
abstract class BaseDataDrawer<T> : BaseLayer(), ChartDataProvider {
    abstract var entries: T
}
