/*
 * Subclasses read data and displayEntries when they draw, and share labelPaint for their text.
 */
package chart.axis

import android.content.res.Resources
import android.graphics.Color
import app.chart.factory.PaintFactory
import chart.data.ChartDataContainer
import chart.model.DisplayEntry

/**
 * Base for overlays that draw text over the chart; holds the data and the display entries to
 * label.
 */
abstract class AxisLabelDrawer : BaseLayer() {

    var data: ChartDataContainer? = null

    /**
     * 12 times the system display density turns 12 dp into pixels, e.g. 24 px at density 2.0. It
     * uses the system resources, not those of a context.
     */
    protected val labelPaint = PaintFactory.createTextPaint(
        Color.BLACK,
        true,
        12 * Resources.getSystem().displayMetrics.density,
    )

    protected val displayEntries = mutableListOf<DisplayEntry>()

    fun setDisplayEntries(displayTime: List<DisplayEntry>) {
        // Replaces the whole list rather than merging, so entries from an earlier call never
        // linger.
        displayEntries.clear()
        // The elements are copied into this drawer's own list, so later changes the caller makes
        // to its list do not reach the drawer.
        displayEntries.addAll(displayTime)
    }
}
