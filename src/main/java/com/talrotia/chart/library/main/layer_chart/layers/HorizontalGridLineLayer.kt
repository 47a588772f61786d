package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import app.chart.layout.YAxisValue
import chart.axis.GridLayer

/**
 * Draws horizontal grid lines on the primary chart area.
 *
 *  @param context The [Context] the view is running in, through which it can
 *         access the current theme, resources, etc.
 *  @param attrs The attributes of the XML tag that is inflating the view.
 *  @param defStyleAttr An attribute in the current theme that contains a
 *         reference to a style resource that supplies default values for
 *         the view. Can be 0 to not look for defaults.
 */
class HorizontalGridLineLayer constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ValueSeriesLayer<GridLayer>(context, attrs, defStyleAttr) {

    /** Human-readable name for logging */
    override val layerName: String = "HorizontalGridLineLayer"

    /**
     * Initializes the horizontal grid drawer.
     *
     * Functionality:
     * - Creates an instance of [GridLayer] and assigns it to [drawer].
     *
     * Steps:
     * 1. Assign a new [GridLayer] instance to [drawer].
     */
    init {
        // The drawer is assigned at construction, so the grid setters and the inherited
        // refreshData can use it.
        drawer = GridLayer()
    }

    /**
     * Sets the column count used by the grid drawer.
     *
     * @param columnSize The column count used by the underlying grid renderer.
     */
    fun setColumnSize(columnSize : Int){
        // No redraw is posted here. The new count shows when refresh is next called.
        drawer.gridCount = columnSize
    }

    /**
     * Sets whether the default grid line is drawn.
     *
     * @param drawDefaultGridLine If true, a default grid line will be drawn.
     */
    fun setDrawDefaultGridLine(drawDefaultGridLine : Boolean){
        // This maps to the drawer's end-mark flag. It does not post a redraw.
        drawer.drawEndMarks = drawDefaultGridLine
    }

    /**
     * Updates the Y-axis values used to position the horizontal grid lines.
     *
     * @param yAxisValues A list of [YAxisValue] items.
     */
    fun setYAxisValues(yAxisValues : List<YAxisValue>){
        // The markers are replaced without a redraw, so callers must call refresh afterwards.
        drawer.markers = yAxisValues
    }

}
