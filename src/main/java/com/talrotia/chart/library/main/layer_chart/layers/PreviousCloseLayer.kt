package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import app.chart.factory.ChartAxis
import app.chart.factory.ValueRange
import chart.axis.ReferenceLineLayer
import chart2.ChartLayerData
import chart3.ChartDataProvider
import chart3.ChartLayer
import chart3.ChartRefresher

/**
 * Draws the previous close reference line and exposes a suitable value series.
 *
 *  @param context The [Context] the view is running in, through which it can
 *         access the current theme, resources, etc.
 *  @param attrs The attributes of the XML tag that is inflating the view.
 *  @param defStyleAttr An attribute in the current theme that contains a
 *         reference to a style resource that supplies default values for
 *         the view. Can be 0 to not look for defaults.
 */
open class PreviousCloseLayer constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseDrawerLayer<ReferenceLineLayer>(context, attrs, defStyleAttr), ChartDataProvider,
    ChartRefresher, ChartLayer {

    /** Human-readable name for logging */
    override val layerName: String = "PreviousCloseLayer"

    /**
     * Initializes the previous close drawer.
     *
     * Functionality:
     * - Creates an instance of [ReferenceLineLayer] and assigns it to [drawer].
     *
     * Steps:
     * 1. Assign a new [ReferenceLineLayer] instance to [drawer].
     */
    init {
        // The drawer is created here so that buildValueRange can be called before any data arrives.
        drawer = ReferenceLineLayer()
    }


    /**
     * Builds the previous close series for the provided [ChartAxis].
     *
     * Functionality:
     * - Delegates to the drawer.
     *
     * Steps:
     * 1. Return [drawer.buildValueRange(xMapper)].
     *
     * @param xMapper The x-axis mapper.
     * @return The [ValueRange] built by the drawer.
     */
    override fun buildValueRange(
        xMapper: ChartAxis
    ): ValueRange {
        // The series is built from whatever value the drawer last received through refreshData, so
        // it reflects the latest previous close only after refreshData has run.
        return drawer.buildValueRange(xMapper)
    }

    /**
     * Updates the drawer with the latest previous close value.
     *
     * Functionality:
     * - Synchronizes on the data source.
     * - Passes the close value to the drawer.
     *
     * Steps:
     * 1. Lock on [data].
     * 2. Call [drawer.setValue(data.previousClose)].
     *
     * @param data The [ChartLayerData] providing previous close and other chart data.
     * @param rangeListener Optional listener for range changes.
     */
    override fun refreshData(data: ChartLayerData, rangeListener: ChartRefresher.RangeListener?) {
        // The previous close is stored without a redraw. Callers must refresh or rebuild the
        // series afterwards.
        synchronized(data) { drawer.value = data.previousClose }
    }
}
