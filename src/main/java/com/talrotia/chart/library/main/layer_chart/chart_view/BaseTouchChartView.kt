/*
 * Adds touch handling, streaming follow and the crosshair selection callback to the chart base,
 * along with the layers these need. On release, a touch event first cancels any repeat scroll. A
 * press on a scrolling indicator starts a RepeatTimer that shifts the x window one point every 100
 * ms. Other events go to the chart touch adapter and, if it returns nothing, to a tap detector
 * that performs the view's click. Data updates reach every ChartRefresher layer before a single
 * redraw. A crosshair selection updates the indicator info layer and the ChartViewCallback.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view

import android.content.Context
import android.graphics.PointF
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.core.view.GestureDetectorCompat
import app.chart.layout.ChartLayoutConfig
import chart.adapter.ChartTouchAdapter
import chart.axis.CrosshairOverlay
import chart.data.OriginalChartValues
import chart2.LayerGroup
import chart3.ChartRefresher
import com.talrotia.chart.library.main.layer_chart.layers.CrossValueLayer
import com.talrotia.chart.library.main.layer_chart.layers.HighlightLayer
import com.talrotia.chart.library.main.layer_chart.layers.ScrollingIndicatorLayer
import com.talrotia.chart.library.main.layer_chart.layers.XAxisLayer
import com.talrotia.chart.library.main.layer_chart.layers.data_layer.BarLayer
import com.talrotia.chart.library.main.layer_chart.layers.ti.TiInfoLayer
import zentazo.TiConfig
import kotlin.math.max

abstract class BaseTouchChartView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseChartView(context, attrs, defStyleAttr), ChartTouchAdapter.TouchObserver,
        CrosshairOverlay.SelectionListener {

    protected val maximumLabelHeight: Float get() = yAxisLayer.maximumLabelHeight
    /**
     * Null unless a subclass sets it; onSelected then skips the callback.
     */
    protected var chartCrossValueSelectedListener: ChartViewCallback? = null
    internal val scrollingIndicatorLayer = ScrollingIndicatorLayer(context).apply {
        chartLayerInfoRetriever = this@BaseTouchChartView
    }
    internal val highlightLayer = HighlightLayer(context).apply {
        chartLayerInfoRetriever = this@BaseTouchChartView
    }
    internal val barLayer = BarLayer(context).apply {
        chartLayerInfoRetriever = this@BaseTouchChartView
    }
    internal val tiLayerContainer = FrameLayout(context)
    internal val xAxisLayer = XAxisLayer(context).apply {
        chartLayerInfoRetriever = this@BaseTouchChartView
    }
    internal val tiInfoLayer = TiInfoLayer(context).apply {
        chartLayerInfoRetriever = this@BaseTouchChartView
    }
    internal val crossValueLayer = CrossValueLayer(context).apply {
        chartLayerInfoRetriever = this@BaseTouchChartView
        // Besides the shared retriever, this view also listens for the layer's selections, which
        // arrive in onSelected.
        setCrossValueLayerDrawerListener(this@BaseTouchChartView)
    }
    private val gestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on down is needed for the detector to report the matching single tap.
        override fun onDown(e: MotionEvent): Boolean = true
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // A tap calls performClick only when a click listener is set, but it is consumed
            // either way.
            if (hasOnClickListeners()) performClick()
            return true
        }
    })
    /**
     * Null whenever no indicator is held, and never more than one timer at a time.
     */
    private var repeatTimer: RepeatTimer? = null
    protected abstract val tiOptionsList: List<TiConfig<*>>
    var chartTouchAdapter: ChartTouchAdapter? = null
        set(value) {
            // The view is added as an observer of each adapter assigned; a replaced adapter is not
            // removed here.
            value?.addObserver(this@BaseTouchChartView)
            field = value
        }

    override fun onTouch(event: MotionEvent) {
        // Touches reported by the adapter move the crosshair, measured against the current layout
        // and mappers.
        crossValueLayer.handleTouch(event, chartLayoutModel, chartMapper)
    }

    override fun onStreamUpdate() {
        // With no data or no display list nothing happens. For example, with 101 points and a
        // window 50..100, 101 − 1 − 100 = 0 lies within −1..0, so the window keeps its span of 50
        // and becomes 51..101. A window ending at 80 gives 20 and stays put.
        chartLayerData.chartData?.defaultDataPair?.displayData?.size?.let { size ->
            // Follow new data only while the last data point is still in view
            if (size > 0
                && chartLayerData.displayTimeList.isEmpty()
                && size - 1.0 - xMapper.getValueRange().maxValue in -1.0..0.0
            ) {
                // Keeps the span and slides the window so it ends at the new data size.
                setXRange(size - xMapper.getValueRange().span, size.toDouble())
            }
        }
    }

    override fun onPrepare() {
        // Highlight layers get the data with no range listener, unlike the refreshers in
        // onDataUpdated.
        getLayersFor(LayerGroup.Highlight).filterIsInstance<HighlightLayer>().forEach { layer ->
            layer.refreshData(chartLayerData, null)
        }
    }

    override fun onDataUpdated(stopFling: Boolean) {
        val logger = logBuilder.createLogger("refreshChartData")
        logger.log("invoke refresh")
        // A data refresh can end a running fling so the view does not keep scrolling over changed
        // data.
        if (stopFling) chartTouchAdapter?.stopFling()
        // Only layers that implement ChartRefresher receive the new data here.
        getAllLayers().filterIsInstance<ChartRefresher>().forEach { refresher ->
            refresher.refreshData(chartLayerData, postRefreshDataCallback)
        }
        // Redraw only after every refresher has received the new data.
        redrawChart()
    }

    override fun onDataSourceChanged() {
        // The style is set on the shared data first, so each layer receives the same style.
        chartLayerData.chartStyle = chartLayoutManager.dataSource
        getAllLayers().forEach { layer -> layer.setChartStyle(chartLayerData.chartStyle) }
    }

    /**
     * Nothing extra is needed, because the manager setter's own onXRangeChanged call already
     * redraws.
     */
    override fun onChartViewChanged() {}

    override fun onSelected(index: Int, values: OriginalChartValues?) {
        // The info layer follows the crosshair index even with no chart data loaded. The callback
        // fires only when data is loaded.
        tiInfoLayer.setIndex(index)
        chartLayerData.chartData?.let {
            chartCrossValueSelectedListener?.onChartUpdate(
                    it.code,
                    it.interval,
                    index,
                    values,
                    it.timeZoneType
            )
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregisters from the touch adapter so it stops calling back into a detached view.
        chartTouchAdapter?.removeObserver(this@BaseTouchChartView)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val logger = logBuilder.createLogger("onTouchEvent")
        event?.let {
            // Ending the gesture stops the repeat scrolling, so releasing the indicator stops the
            // view moving.
            if (it.action == MotionEvent.ACTION_UP || it.action == MotionEvent.ACTION_CANCEL) {
                repeatTimer?.cancel()
                repeatTimer = null
                logger.log("RepeatTimer cancelled")
            }
        }
        val touchDown = event?.run {
            if (action == MotionEvent.ACTION_DOWN) PointF(x, y) else null
        }
        // Indicator hits are tested only on ACTION_DOWN; later events of the same gesture pass to
        // the touch adapter and gesture detector.
        val isIndicatorLeftTouched = touchDown?.let {
            scrollingIndicatorLayer.touchesLeftIndicator(chartLayoutModel, chartMapper, it)
        } ?: false
        val isIndicatorRightTouched = touchDown?.let {
            scrollingIndicatorLayer.touchesRightIndicator(chartLayoutModel, chartMapper, it)
        } ?: false
        return if (isIndicatorLeftTouched || isIndicatorRightTouched) {
            // Only one repeat timer runs at a time, so a new press replaces any earlier one
            // instead of doubling the scroll speed.
            if (repeatTimer != null) {
                repeatTimer?.cancel()
                repeatTimer = null
            }
            // While an indicator is held, the view steps one point every 100 ms; the timer is
            // cancelled on UP or CANCEL, or once the window would pass the data end.
            repeatTimer = object : RepeatTimer() {
                override fun onTick(millisUntilFinished: Long) {
                    val xRange = chartMapper.xMapper.getValueRange()
                    // Fixed when the press begins, from the two hit tests. Left wins if both
                    // indicators were hit.
                    val direction = when {
                        isIndicatorLeftTouched -> -1
                        isIndicatorRightTouched -> 1
                        else -> 0
                    }
                    val defaultMin = -1.0
                    val minValue = max(defaultMin, xRange.minValue + direction)
                    // The new window keeps the current span and never starts before -1; e.g. range
                    // 0..50 moving left gives -1..49, after which every further tick stays at
                    // -1..49.
                    val maxValue = minValue + (xRange.maxValue - xRange.minValue)
                    // Without loaded data a size of 10 is assumed, so scrolling still stops at an
                    // end of 10.
                    val size = chartLayerData.chartData?.defaultDataPair?.displayData?.size ?: 10
                    // Stepping past the data size stops the timer, so holding the right indicator
                    // scrolls until the window end reaches the number of data points, then halts.
                    if (maxValue <= size) {
                        logger.log("scrollingIndicatorClicked: ${if (isIndicatorLeftTouched) "left" else if (isIndicatorRightTouched) "right" else null}, $minValue to $maxValue")
                        setXRange(minValue, maxValue)
                    } else {
                        // For example, with 100 points a window of 49..99 steps to 50..100; the
                        // next tick would give 51..101, so the timer stops.
                        repeatTimer?.cancel()
                        repeatTimer = null
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // The restart happens in super, so this override must keep that call or the
                    // scrolling ends after 5 s.
                    logger.log("RepeatTimer finished and restarted")
                }
            }
            // Returning true claims the gesture, so the later MOVE and UP events come back here
            // and UP can cancel the timer.
            repeatTimer?.start()
            true
        } else {
            // A non-null result from the touch adapter consumes the event; only otherwise does the
            // tap detector see it.
            chartTouchAdapter?.onTouchEvent(this@BaseTouchChartView, chartLayoutModel, event)?.let {
                return it
            }
            // The detector's result is returned. On down it is always true, through onDown, so the
            // view keeps receiving the rest of the gesture.
            gestureDetector.onTouchEvent(event)
        }
    }

    override fun setChartLayoutConfig(chartLayoutConfig: ChartLayoutConfig) {
        // Layer bounds match the measured size, and the content area is 5 px shorter, before the
        // base class applies the config.
        chartLayoutModel.layerModel.setBounds(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        chartLayoutModel.chartContentModel.setBounds(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat() - 5)
        super.setChartLayoutConfig(chartLayoutConfig)
    }

    fun setDrawScrollingIndicator(drawScrollingIndicator: Boolean) {
        scrollingIndicatorLayer.setDrawScrollingIndicator(drawScrollingIndicator)
    }

    // Restarts itself on finish, so it keeps ticking until cancelled
    private abstract class RepeatTimer : CountDownTimer(5000L, 100L) {
        override fun onFinish() {
            // Each restart runs another 5 s of ticks at 100 ms, about 50 per round, and the timer
            // only stops when cancelled.
            start()
        }
    }
}
