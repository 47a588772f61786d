package chart.adapter

/**
 * What every observer of the chart adapters (data, layout, touch) is; ObserverRegistry keeps them.
 */
interface Observer
