package chart.model

/**
 * One slot of the chart's display time line (a session minute or a period start): its time in
 * milliseconds and whether the x axis marks it (tick and label) or only keeps its place.
 */
data class DisplayEntry(val time: Long, val isVisible: Boolean)
