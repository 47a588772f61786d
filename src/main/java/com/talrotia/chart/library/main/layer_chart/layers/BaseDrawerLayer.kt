package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import app.chart.style.ChartStyle
import chart.axis.BaseLayer
import chart2.ChartProvider
import app.debug.LogFactory

/**
 * Base class for chart layers that render using a [BaseLayer] drawer.
 * This class centralizes common behavior like refreshing, drawing with style, and attaching
 * an [ChartProvider] to supply current layout/mappers.
 *
 * @param DRAWER The concrete drawer type.
 */
abstract class BaseDrawerLayer<DRAWER : BaseLayer> constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : View(context, attrs, defStyleAttr) {

    /**
     * Provides the current [LayerLayoutCalculator] and [ChartMapper] used by the drawer.
     * Setting this property automatically triggers a [refresh]. Can be null if not yet attached.
     */
    var chartLayerInfoRetriever: ChartProvider? = null
        set(value) {
            // The new provider is stored before the refresh, so the redraw it posts reads the
            // provider just set.
            field = value
            // Setting null also posts a redraw, and onDraw then draws nothing.
            refresh()
        }


    /**
     * This builds a new logger on every read, so each draw creates one. The tag joins layerName
     * with the view's hash code in hex.
     */
    private val logBuilder: LogFactory.Logger
        get() = LogFactory.Logger("DrawerLayer_$layerName@${hashCode().toUInt().toString(16)}")


    /** Human-readable name for logging (e.g., "YAxisLayer"). */
    protected abstract val layerName: String

    /** The underlying drawer responsible for rendering. Initialized by subclasses.  */
    protected lateinit var drawer: DRAWER



    /** Applies style-derived configuration to the drawer. Default no-op; subclasses can override. */
    open fun applyChartStyle(chartStyle: ChartStyle) {}



    /**
     * Sets the style for the drawer and refreshes rendering.
     *
     * @param chartStyle The [ChartStyle] to apply; may be null.
     */
    fun setChartStyle(chartStyle: ChartStyle?) {
        // The drawer gets the style even when it is null. applyChartStyle runs only for a non-null
        // style.
        drawer.style = chartStyle
        chartStyle?.let { applyChartStyle(it) }
        // Subclasses must assign drawer in init before this is called, or the lateinit access
        // throws.
        refresh()
    }


    /**
     * Refreshes the view.
     *
     * Functionality:
     * - Triggers a re-render of the chart.
     *
     * Steps:
     * 1. Call [postInvalidate] to redraw the layer.
     */
    open fun refresh() {
        // postInvalidate may be called from any thread, which the refreshData paths depend on
        // because they can run off the UI thread.
        postInvalidate()
    }


    /**
     * Renders the layer using the attached [chartLayerInfoRetriever], if available
     *
     * Functionality:
     * - Requires both the retriever and the canvas to be non-null
     * - Logs the draw event through a newly built logger
     * - Delegates the actual drawing operation to the drawer
     *
     * Steps:
     * 1. Ensure the retriever and the canvas are non-null using `let`
     * 2. If both exist:
     *    - log "onDraw"
     *    - call drawer.draw(...) with: canvas, layout model, mapper
     *
     * This ensures safe rendering only when all required chart objects exist.
     */
    override fun onDraw(canvas: Canvas) {
        // With no provider attached, nothing is drawn and no exception is thrown.
        chartLayerInfoRetriever?.let {
            canvas?.let { canvas ->
                logBuilder.log("onDraw")
                // The layout model and mapper are read fresh from the provider on each draw, so
                // provider changes take effect on the next frame.
                drawer.draw(canvas, it.chartLayoutModel, it.chartMapper)
            }
        }
    }


}
