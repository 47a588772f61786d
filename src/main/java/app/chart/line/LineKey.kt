/*
 * Base keys for indicator lines, split into a main-chart family and a sub-chart family. Each key
 * prints as its simple class name.
 */
package app.chart.line

/**
 * Identifies one line of a technical indicator; TiLine and TiDataMap key their lines by it.
 */
abstract class LineKey {
    override fun toString(): String = javaClass.simpleName
}

/**
 * Keys of the lines drawn over the main (price) chart.
 */
abstract class TiLineType : LineKey()

/**
 * Keys of the lines drawn in a sub chart.
 */
abstract class TiLineKey : LineKey()
