/*
 * Builds one sub chart around a single indicator option. Setting tiConfig creates the matching
 * indicator layer through TiLayerFactory, mounts it in tiLayerContainer and gives the option to
 * the label row. The layer-group queries then list that layer with the fixed background, grid,
 * axis, label and crosshair layers. The views are stacked once in init, and only the indicator
 * layer is swapped per option. prepareYAxis reads the label row's height to stretch the value
 * range, so the label row must have its options before the axis is prepared.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view

import android.content.Context
import android.util.AttributeSet
import app.chart.factory.TiLayerFactory
import chart2.LayerGroup
import com.talrotia.chart.library.main.layer_chart.layers.BaseDrawerLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.TiLayer
import zentazo.StatefulTiConfig
import zentazo.TiConfig

/**
 * A sub chart under the main chart: one sub indicator (its option set through tiConfig) with its
 * label row, y axis, grid and crosshair, and no price bars or x axis of its own. It shares the
 * main chart's data and layout managers, so it scrolls and zooms with it.
 */
class ChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BaseTouchChartView(context, attrs, defStyle) {

    private var tiLayer: TiLayer<*, *, *, *, *>? = null

    var tiConfig: StatefulTiConfig<*>? = null
        set(value) {
            field = value
            // A null option gives no indicator layer, so it drops out of the Ti group and the
            // container. A new layer is tied back to this view and given the current chart style
            // before it is shown.
            tiLayer = value?.let {
                TiLayerFactory.createTiLayer(context, it).apply {
                    chartLayerInfoRetriever = this@ChartView
                    setChartStyle(chartLayerData.chartStyle)
                }
            }
            // The old layer is removed first, so the container holds at most one indicator layer.
            tiLayerContainer.removeAllViews()
            tiLayer?.let { tiLayerContainer.addView(it) }
            tiInfoLayer.tiOptions = listOfNotNull(value)
            // This runs after both the layer and the label row have the new option, so the redraw
            // uses both.
            onDataUpdated(false)
        }

    override val tiOptionsList: List<TiConfig<*>> get() = listOfNotNull(tiConfig)

    /**
     * Children are drawn in the order they are added: the background at the bottom, the indicator
     * over the grid, and the crosshair values on top of everything.
     */
    init {
        addView(backgroundLayer)
        addView(verticalGridLineLayer)
        addView(horizontalGridLineLayer)
        addView(tiLayerContainer)
        addView(yAxisLayer)
        addView(tiInfoLayer)
        addView(borderLayer)
        addView(crossValueLayer)
    }

    /**
     * Groups this view does not have, such as price bars or an x axis, give an empty list.
     */
    override fun getLayersFor(layer: LayerGroup): List<BaseDrawerLayer<*>> {
        return when (layer) {
            LayerGroup.Background -> listOf(backgroundLayer, borderLayer)
            LayerGroup.GridLine -> listOf(verticalGridLineLayer, horizontalGridLineLayer)
            LayerGroup.Ti -> listOfNotNull(tiLayer)
            LayerGroup.Axis -> listOf(yAxisLayer)
            LayerGroup.TiInfo -> listOf(tiInfoLayer)
            LayerGroup.CrossValue -> listOf(crossValueLayer)
            else -> emptyList()
        }
    }

    /**
     * The layers are listed in this fixed group order; with no option set, the Ti group adds
     * nothing.
     */
    override fun getAllLayers(): List<BaseDrawerLayer<*>> = listOf(
        LayerGroup.Background,
        LayerGroup.GridLine,
        LayerGroup.Ti,
        LayerGroup.Axis,
        LayerGroup.TiInfo,
        LayerGroup.CrossValue
    ).flatMap { getLayersFor(it) }

    override fun onChartViewChanged() {
        chartCrossValueSelectedListener = chartLayoutManager.crosshairListener
    }

    /** The label row sits at the top, so the range is widened upwards to keep the lines below it. */
    override fun prepareYAxis() {
        val infoHeight = tiInfoLayer.totalHeight
        // With no label row (a height of zero or less), the range stays as the mapper has it.
        if (infoHeight <= 0f) return
        val mapper = chartMapper.yMapper
        val pixels = mapper.getPixelRange()
        // Pixels grow downwards, so the bottom pixel gives the minimum, and the top is raised by
        // the label height plus 10 pixels. Example: pixels 0..200 map to values 100..0 and the
        // label is 30 high. Pixel 200 gives 0 and pixel -40 gives 120, so the range becomes
        // 0..120. The old top value of 100 now lands near pixel 33, just below the labels.
        val minValue = mapper.pixelToValue(pixels.maxValue).toDouble()
        val maxValue = mapper.pixelToValue(pixels.minValue - infoHeight - 10f).toDouble()
        mapper.setValueRange(minValue, maxValue)
    }
}
