/*
 * Owns one ChartMapper and one layout calculator, which every layer view reads through the
 * ChartProvider interface, and redraws whenever the data adapter or layout manager reports a
 * change. A size change reapplies the layout config, whose rect callback resets the mappers' pixel
 * ranges. An x range change sets the x mapper's value range. Both paths end in redrawChart, which
 * fits the y range to the layers' data, pushes new y-axis items to the grid and refreshes every
 * layer. Swapping the adapter or the manager moves this view's observer registration and replays
 * the matching change callbacks.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.chart.factory.ChartMapper
import app.chart.factory.DefaultSettings
import app.chart.factory.ValueRange
import app.chart.layout.ChartLayoutConfig
import app.chart.layout.LayerLayoutCalculator
import app.chart.layout.YAxisValue
import app.debug.LogFactory
import chart.adapter.ChartDataAdapter
import chart.adapter.ChartLayoutManager
import chart2.ChartLayerData
import chart2.ChartProvider
import chart2.LayerGroup
import chart3.ChartLayer
import chart3.ChartRefresher
import chart3.NumberFormatter
import com.talrotia.chart.library.main.layer_chart.layers.BackgroundLayer
import com.talrotia.chart.library.main.layer_chart.layers.BaseDrawerLayer
import com.talrotia.chart.library.main.layer_chart.layers.BorderLayer
import com.talrotia.chart.library.main.layer_chart.layers.HorizontalGridLineLayer
import com.talrotia.chart.library.main.layer_chart.layers.VerticalGridLineLayer
import com.talrotia.chart.library.main.layer_chart.layers.YAxisLayer

/**
 * Base of the chart views: a stack of layer views that all draw with this view's layout model and
 * mappers. The data comes from a ChartDataAdapter and the visible x range from a
 * ChartLayoutManager; views that share both (the main chart and its sub charts) scroll, zoom and
 * restyle together.
 */
abstract class BaseChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ChartProvider, ChartDataAdapter.DataObserver,
    ChartLayoutManager.LayoutObserver {

    /**
     * The tag holds the identity hash in hex, so log lines from several charts on one screen can
     * be told apart.
     */
    protected val logBuilder = LogFactory.Logger("ChartView@${Integer.toHexString(hashCode())}")

    private val mappers = ChartMapper()
    override fun getChartMapper(): ChartMapper = mappers
    /**
     * Reads the same mapper that onXRangeChanged updates; redrawChart passes it to each layer's
     * range query.
     */
    val xMapper: DefaultSettings get() = chartMapper.xMapper

    /** The mappers follow the content rect: x spans its width, y its height. */
    private val layoutModel = LayerLayoutCalculator(onRectChanged = { rect ->
        chartMapper.xMapper.setPixelRange(rect.left, rect.right)
        chartMapper.yMapper.setPixelRange(rect.top, rect.bottom)
    })
    override fun getChartLayoutModel(): LayerLayoutCalculator = layoutModel

    /**
     * The old adapter is unregistered first, so this view never listens to two adapters at once.
     * The style is then reapplied and the data reloaded, without stopping a fling.
     */
    var chartDataAdapter: ChartDataAdapter = ChartDataAdapter()
        set(value) {
            field.removeObserver(this)
            field = value
            value.addObserver(this)
            onDataSourceChanged()
            onDataUpdated(false)
        }

    val chartLayerData: ChartLayerData get() = chartDataAdapter.chartData

    /**
     * The old manager is unregistered first. The style is then reapplied, and the new manager's x
     * range is pulled into the x mapper and redrawn.
     */
    var chartLayoutManager: ChartLayoutManager = ChartLayoutManager()
        set(value) {
            field.removeObserver(this)
            field = value
            value.addObserver(this)
            onDataSourceChanged()
            onChartViewChanged()
            onXRangeChanged()
        }

    /** A layer that resets the visible range (the data layer on new data) moves all charts of the manager. */
    val postRefreshDataCallback = ChartRefresher.RangeListener { minValue, maxValue ->
        chartLayoutManager.setXRange(minValue, maxValue)
    }

    /**
     * Each built-in layer gets this view as its chartLayerInfoRetriever, which is how it reaches
     * the shared mappers and layout.
     */
    internal val backgroundLayer = BackgroundLayer(context).apply { chartLayerInfoRetriever = this@BaseChartView }
    internal val borderLayer = BorderLayer(context).apply { chartLayerInfoRetriever = this@BaseChartView }
    internal val verticalGridLineLayer = VerticalGridLineLayer(context).apply { chartLayerInfoRetriever = this@BaseChartView }
    internal val horizontalGridLineLayer = HorizontalGridLineLayer(context).apply { chartLayerInfoRetriever = this@BaseChartView }
    internal val yAxisLayer = YAxisLayer(context).apply { chartLayerInfoRetriever = this@BaseChartView }

    /**
     * The default adapter and manager created with the properties are registered here. The setters
     * handle registration only for later replacements.
     */
    init {
        chartDataAdapter.addObserver(this)
        chartLayoutManager.addObserver(this)
    }

    abstract fun getLayersFor(layer: LayerGroup): List<BaseDrawerLayer<*>>

    /**
     * Redraw, style and number-format changes all walk this list, so a layer left out of it is
     * never refreshed by them.
     */
    abstract fun getAllLayers(): List<BaseDrawerLayer<*>>

    fun setXRange(start: Double, end: Double) {
        chartLayoutManager.setXRange(start, end)
    }

    /**
     * Sets the y range from the layers' value ranges (padded by a tenth on each side; 0..1 while
     * there is nothing to show), lays out the y axis and grid and redraws every layer.
     */
    open fun redrawChart() {
        val range = ValueRange(Double.NaN)
        // Only layers that implement ChartLayer take part, each reporting its range for the
        // current x mapper.
        range.expandAll(*getAllLayers().filterIsInstance<ChartLayer>().map { it.computeValueRange(xMapper) }.toTypedArray())
        var minValue = range.minValue
        var maxValue = range.maxValue
        // A NaN at either end gives the fixed range 0..1.
        if (minValue.isNaN() || maxValue.isNaN()) {
            minValue = 0.0
            maxValue = 1.0
        } else if (maxValue - minValue <= 0.0) {
            minValue -= 0.5
            maxValue += 0.5
        } else {
            // Otherwise a tenth of the span pads each side, for example 100..200 becomes 90..210.
            val span = maxValue - minValue
            minValue -= span * 0.1
            maxValue += span * 0.1
        }
        val rows = 4
        // Gives five evenly spaced values from min to max, for example 90, 120, 150, 180 and 210
        // for 90..210.
        val values = (0..rows).map { minValue + (maxValue - minValue) * it / rows }
        // The y mapper gets the padded range before the axis items are built and the layers
        // refresh.
        chartMapper.yMapper.setValueRange(minValue, maxValue)
        applyYAxisValues(createYAxisItems(chartLayoutModel, values))
    }

    /** Widens the y range once it is set, e.g. to make room for labels; nothing by default. */
    protected open fun prepareYAxis() {}

    fun createYAxisItems(layoutModel: LayerLayoutCalculator, values: List<Double>): List<YAxisValue> =
        yAxisLayer.computeYAxisValues(layoutModel, values)

    fun applyYAxisValues(items: List<YAxisValue>) {
        // Runs after the y mapper's range is set, and before the grid receives the items and the
        // layers refresh.
        prepareYAxis()
        horizontalGridLineLayer.setYAxisValues(items)
        getAllLayers().forEach { it.refresh() }
    }

    open fun setChartLayoutConfig(chartLayoutConfig: ChartLayoutConfig) {
        // Every config change ends in a full redraw, so callers need no separate refresh.
        chartLayoutModel.config = chartLayoutConfig
        redrawChart()
    }

    /** The pattern goes to every layer that shows numbers. */
    fun setNumberFormat(numberFormat: String, refresh: Boolean) {
        // Layers get false so that none refreshes on its own. One redraw follows when refresh is
        // true; otherwise the new format shows at the next redraw.
        getAllLayers().filterIsInstance<NumberFormatter>().forEach { it.setNumberFormat(numberFormat, false) }
        if (refresh) redrawChart()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Reapplying the current config on each size change lays the chart out again for the new
        // width and height.
        setChartLayoutConfig(chartLayoutModel.config)
    }

    override fun onXRangeChanged() {
        // The manager's range drives the x mapper, so all views registered with the same manager
        // follow one scroll or zoom.
        val range = chartLayoutManager.xRange.getValueRange()
        chartMapper.xMapper.setValueRange(range.minValue, range.maxValue)
        redrawChart()
    }

    override fun onLoadingChanged(isLoading: Boolean) {}

    /**
     * Only redraws. New data arrives through onDataUpdated instead.
     */
    override fun onRefresh() {
        redrawChart()
    }
}
