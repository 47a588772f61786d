/*
 * Restricts TiDataMap keys to TiLineKey types; it is sealed, so its subclasses share this package.
 */
package app.chart.indicator

import app.chart.line.TiLineKey

sealed class TiDataKeyed<KEY : TiLineKey> : TiDataMap<KEY>()
