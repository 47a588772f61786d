package chart.style

/**
 * Style slot for the futures chart; ChartStyle accepts one but never keeps it.
 */
class FutureChartStyle
