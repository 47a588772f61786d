package contract

import chart3.ChartLayer

/**
 * A layer that draws the chart's own data and so sets the chart's range (the bar layer).
 */
interface ChartStateListener : ChartLayer
