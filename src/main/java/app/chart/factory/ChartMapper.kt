/*
 * Pairs the horizontal and vertical axis mappers that the renderers read.
 */
package app.chart.factory

data class ChartMapper(
    val xMapper: DefaultSettings = DefaultSettings(),
    val yMapper: AllSettings = AllSettings()
)
