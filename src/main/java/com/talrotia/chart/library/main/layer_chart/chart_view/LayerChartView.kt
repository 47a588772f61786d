/*
 * Draws a layered chart view. It stacks fixed drawing layers with indicator layers built from
 * tiOptions, and it works out the y-axis range and tick values. redrawChart uses preset
 * rangeValues when there are at least two of them. Otherwise it merges the bar, overlay and
 * indicator value ranges through buildRenderData and fits them to a grid set by spread,
 * spreadOffset, spreadOffsetMode and columnSize. The spread setters store a value and, when asked,
 * call onDataUpdated, push chartLayerData to each ChartRefresher layer and then redraw.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view

import android.content.Context
import android.util.AttributeSet

import chart2.LayerGroup

import chart3.ChartRefresher
import chart3.DataCallback

import com.talrotia.chart.library.main.layer_chart.layers.BaseDrawerLayer
import com.talrotia.chart.library.main.layer_chart.layers.HighLowValueLayer
import com.talrotia.chart.library.main.layer_chart.layers.PreviousCloseLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.TiLayerBase

import app.chart.factory.TiLayerFactory

import chart.model.ChartType
import app.chart.factory.ValueRange

import zentazo.MainTiConfig
import zentazo.TiConfig

import kotlin.math.ceil
import kotlin.math.floor

class LayerChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BaseTouchChartView(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val overlayLayer = PreviousCloseLayer(context).apply {
        chartLayerInfoRetriever = this@LayerChartView
    }
    private val highLowLayer = HighLowValueLayer(context).apply {
        chartLayerInfoRetriever = this@LayerChartView
    }
    /**
     * Returned as is for LayerGroup.Ti, so callers holding this list see the layers that
     * createTiLayers puts in.
     */
    private val tiLayers: MutableList<TiLayerBase<*, *, *, *, *>> = mutableListOf()
    var tiOptions: List<MainTiConfig<*>> = arrayListOf()
        set(value) {
            field = value
            createTiLayers(value)
            refreshTiLayerViews()
            tiInfoLayer.tiOptions = value
            onDataUpdated(false)
        }

    /**
     * When true, redrawChart pads the data range by 10% on each side instead of snapping it to
     * multiples of spread.
     */
    private var spreadOffsetMode: Boolean = false

    // region ADD LAYER
    init {
        // Later children draw over earlier ones, so the background is at the bottom and the
        // crosshair value layer is on top.
        addView(backgroundLayer)
        addView(highlightLayer)
        addView(verticalGridLineLayer)
        addView(horizontalGridLineLayer)
        addView(barLayer)
        addView(tiLayerContainer)
        addView(overlayLayer)
        addView(scrollingIndicatorLayer)
        addView(xAxisLayer)
        addView(yAxisLayer)
        addView(tiInfoLayer)
        addView(borderLayer)
        addView(highLowLayer)
        addView(crossValueLayer)
    }

    private var spread = 0.01
    private fun setSpread(value: Double) {
        spread = if (value.isNaN()) 0.01 else value
    }

    private var spreadOffset = 0.001
    private fun setSpreadOffset(value: Double) {
        spreadOffset = if (value.isNaN()) 0.001 else value
    }

    private var columnSize = 4
    private fun setColumnSize(value: Int) {
        // Values below 1 fall back to 4, which keeps the divisions and remainders by columnSize in
        // redrawChart away from zero.
        columnSize = if (value < 1) 4 else value
    }

    /**
     * When it holds at least two values, redrawChart uses them as the ticks unchanged, with their
     * min and max as the range.
     */
    private var rangeValues: List<Double> = listOf()

    /**
     * Options that are not MainTiConfig are dropped, and so are factory results that are not
     * TiLayerBase.
     */
    protected fun createTiLayers(list: List<TiConfig<*>>) {
        // Cleared first so that repeated calls replace the indicator layers rather than append to
        // them.
        tiLayers.clear()
        tiLayers.addAll(
            list
                .filterIsInstance<MainTiConfig<*>>()
                .mapNotNull<MainTiConfig<*>, TiLayerBase<*, *, *, *, *>> { option: MainTiConfig<*> ->
                    TiLayerFactory.createTiLayer(context, option).apply {
                        // Each layer is bound to this view and takes the current chart style from
                        // chartLayerData.
                        chartLayerInfoRetriever =
                            this@LayerChartView
                        setChartStyle(chartLayerData.chartStyle)
                    } as? TiLayerBase<*, *, *, *, *>
                }
        )

    }
    // endregion

    // region BEHAVIOR
    override fun onChartViewChanged() {
        chartCrossValueSelectedListener = chartLayoutManager.crosshairListener
    }

    override fun prepareYAxis() {
        // The top padding is the largest of 1.5 times half the tallest label, 1.5 times the
        // high/low label width and the layout's axis offset. The bottom padding uses only the
        // first two.
        val labelHeight = maximumLabelHeight / 2f * 1.5f
        val highLowLabelWidth = highLowLayer.labelWidth * 1.5f
        val tiInfoHeight = tiInfoLayer.totalHeight
        // Indicator info text reserves its height plus 10 px at the top, but only when that height
        // is above zero.
        val tiInfoOffsetHeight = if (tiInfoHeight.toFloat() > 0f) tiInfoHeight.toFloat() + 10f else 0f

        val topOffset = maxOf(labelHeight, highLowLabelWidth, chartLayoutModel.axisHeightOffset)
        val bottomOffset = maxOf(labelHeight, highLowLabelWidth)

        val mapper = chartMapper.yMapper
        // Pixels outside the current pixel range are mapped back to values, which widens the value
        // range so the data stays clear of the labels. The point above the top edge becomes the
        // new maximum.
        val maxValue = mapper.pixelToValue(mapper.getPixelRange().minValue - topOffset - tiInfoOffsetHeight).toDouble()
        val minValue = mapper.pixelToValue(mapper.getPixelRange().maxValue + bottomOffset).toDouble()

        mapper.setValueRange(minValue, maxValue)
    }

    /**
     * The fixed groups build a new list on each call, Ti returns tiLayers itself, and other groups
     * return an empty list.
     */
    override fun getLayersFor(layer: LayerGroup): List<BaseDrawerLayer<*>> {
        return when (layer) {
            LayerGroup.Background -> listOf(
                backgroundLayer,
                borderLayer
            )
            LayerGroup.Highlight -> listOf(
                highlightLayer
            )
            LayerGroup.GridLine -> listOf(
                verticalGridLineLayer,
                horizontalGridLineLayer
            )
            LayerGroup.Bar -> listOf(
                barLayer,
                scrollingIndicatorLayer,
                highLowLayer
            )
            LayerGroup.Overlay -> listOf(overlayLayer)
            LayerGroup.Ti -> tiLayers
            LayerGroup.Axis -> listOf(
                xAxisLayer,
                yAxisLayer
            )
            LayerGroup.TiInfo -> listOf(tiInfoLayer)
            LayerGroup.CrossValue -> listOf(crossValueLayer)
            else -> emptyList()
        }
    }

    /**
     * This only redraws; unlike the spread setters, it does not refresh layer data.
     */
    fun setColumnSizeAndRefresh(columnSize: Int, refresh: Boolean) {
        setColumnSize(columnSize)
        if (refresh) redrawChart()
    }

    fun setSpreadModeAndRefresh(spreadOffsetMode: Boolean, refresh: Boolean) {
        this.spreadOffsetMode = spreadOffsetMode
        if (refresh) {
            onDataUpdated(false)
            // Each ChartRefresher layer recomputes from chartLayerData before the axis is rebuilt.
            getAllLayers().filterIsInstance<ChartRefresher>().forEach {
                it.refreshData(chartLayerData, postRefreshDataCallback)
            }
            redrawChart()
        }
    }

    fun setSpreadAndRefresh(spread: Double, refresh: Boolean) {
        setSpread(spread)
        if (refresh) {
            onDataUpdated(false)
            getAllLayers().filterIsInstance<ChartRefresher>().forEach {
                it.refreshData(chartLayerData, postRefreshDataCallback)
            }
            redrawChart()
        }
    }

    fun setSpreadOffsetAndRefresh(spreadOffset: Double, refresh: Boolean) {
        setSpreadOffset(spreadOffset)
        if (refresh) {
            onDataUpdated(false)
            getAllLayers().filterIsInstance<ChartRefresher>().forEach {
                it.refreshData(chartLayerData, postRefreshDataCallback)
            }
            redrawChart()
        }
    }

    /**
     * Flattens the groups in a fixed order and is used to broadcast refreshes and the chart type
     * to every layer.
     */
    override fun getAllLayers() = listOf(
            LayerGroup.Background,
            LayerGroup.Highlight,
            LayerGroup.GridLine,
            LayerGroup.Bar,
            LayerGroup.Overlay,
            LayerGroup.Ti,
            LayerGroup.Axis,
            LayerGroup.TiInfo,
            LayerGroup.CrossValue
        ).map { getLayersFor(it) }.flatten()

    override val tiOptionsList: List<TiConfig<*>> get() = tiOptions

    fun setDrawHighLowValues(drawHighLow: Boolean) = highLowLayer.setDrawHighLowValues(drawHighLow)

    fun setShape(shape: ChartType) {
        // Layers that implement DataCallback receive the new chart type before the redraw.
        getAllLayers().filterIsInstance<DataCallback>().forEach {
            it.onResult(shape)
        }
        redrawChart()
    }

    override fun redrawChart() {
        var minValue: Double = rangeValues.minOrNull() ?: Double.NaN
        var maxValue: Double = rangeValues.maxOrNull() ?: Double.NaN

        val yAxisValues: List<Double> = if (rangeValues.isNotEmpty() && rangeValues.size > 1 && !minValue.isNaN() && !maxValue.isNaN()) {
            rangeValues
        } else {
            val renderData = buildRenderData()
            // One known end is enough, because a missing end is copied from the other below. With
            // no data at all, a non-NaN previous close sets the range.
            if (!renderData.minValue.isNaN() || !renderData.maxValue.isNaN()) {
                minValue = renderData.minValue
                maxValue = renderData.maxValue
            } else {
                chartLayerData.previousClose.takeIf { !it.isNaN() }?.let { ValueRange(it) }?.let {
                    minValue = it.minValue
                    maxValue = it.maxValue
                }
            }
            val step: Double
            if (!spreadOffsetMode) {
                // With no values, ticks start at 0 in steps of spread, so spread 0.01 with four
                // columns gives 0 to 0.04.
                if (minValue.isNaN() && maxValue.isNaN()) {
                    minValue = 0.0
                    step = spread
                    maxValue = columnSize * step
                } else {
                    if (minValue.isNaN()) minValue = maxValue
                    if (maxValue.isNaN()) maxValue = minValue
                    // Snaps outward to multiples of spread. With spread 0.01 and four columns,
                    // 1.234..1.267 becomes 1.23..1.27 and newSize is 4, which fits, so rowCount is
                    // 1 and the ticks run 1.23 to 1.27.
                    minValue = floor(minValue / spread) * spread
                    maxValue = ceil(maxValue / spread) * spread
                    var newSize = ((maxValue - minValue) / spread + 0.5).toInt()
                    // A flat range such as 1.23..1.23 gives newSize 0. Lowering the minimum to
                    // 1.21 gives newSize 2, rowCount 1 and an axis of 1.21..1.25.
                    if (newSize == 0) {
                        // make adjustments so that at least one interval is shown
                        minValue -= 2 * spread
                        newSize = ((maxValue - minValue) / spread + 0.5).toInt()
                    } else {
                        // Counts that are a multiple of columnSize, or one short of one, are kept.
                        // For example, 1.23..1.28 gives newSize 5, so the minimum drops to 1.22,
                        // rowCount becomes 2 and the ticks run 1.22 to 1.30 in steps of 0.02.
                        if (!(ceil(newSize % columnSize.toDouble()) == 0.0
                                    || ceil(newSize % columnSize.toDouble()) == columnSize - 1.0)
                        ) {
                            // add one interval below when the interval count does not fit the column size
                            minValue -= spread
                        }
                    }
                    // Each interval spans rowCount steps of spread, so this branch yields exactly
                    // columnSize intervals, and the top is recomputed from the minimum.
                    val rowCount = ceil(newSize.toDouble() / columnSize)
                    maxValue = columnSize * rowCount * spread + minValue
                    step = rowCount * spread
                }
            } else {
                // When the merged data has no minimum, the range is fixed at 0..1, and any
                // previous close is ignored.
                if (renderData.minValue.isNaN()) {
                    maxValue = 1.0
                    minValue = 0.0
                } else {
                    if (maxValue.isNaN()) maxValue = minValue
                    val spread = if (spreadOffset.isNaN()) 0.001 else spreadOffset
                    // A range narrower than the offset is widened by the offset on both sides.
                    if (maxValue - minValue < spread) {
                        minValue -= spread
                        maxValue += spread
                    }
                }
                val range = (maxValue - minValue)
                // For example, 10..20 becomes 9..21, and with four columns the step is 3.
                minValue -= range * 0.1
                maxValue = minValue + range * 1.2
                step = (maxValue - minValue) / columnSize
            }
            val values = mutableListOf<Double>()
            for (i in 0..columnSize) {
                // This yields columnSize + 1 ticks, and clamping keeps rounding error from pushing
                // the last tick past maxValue.
                values.add((minValue + step * i).coerceAtMost(maxValue))
            }
            values
        }
        // Both branches end here, so the mapper range and the tick list are always set together.
        chartMapper.yMapper.setValueRange(minValue, maxValue)
        applyYAxisValues(createYAxisItems(chartLayoutModel, yAxisValues))
    }

    protected fun refreshTiLayerViews() {
        // Rebuilds the children from tiLayers, so this must run after createTiLayers.
        tiLayerContainer.removeAllViews()
        tiLayers.forEach {
            tiLayerContainer.addView(it)
        }
    }

    /**
     * Starts from the bar layer's range for the current x mapping and widens it in place with the
     * overlay range and the range of each indicator layer.
     */
    fun buildRenderData() = barLayer.computeValueRange(chartMapper.xMapper)
        .apply {
            expandAll(*listOf(overlayLayer.computeValueRange(chartMapper.xMapper))
                .plus(tiLayers.map { it.computeValueRange(
                    chartMapper.xMapper
                ) }).toTypedArray())
        }
    // endregion
}
