package app.chart.indicator

import app.chart.line.TiLineType

/**
 * Aggregation of several technical indicator lines.
 */
sealed class TiDataBase<KEY: TiLineType> : TiDataMap<KEY>()
