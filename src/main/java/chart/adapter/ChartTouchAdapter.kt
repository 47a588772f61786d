/*
 * Turns touches on the chart into crosshair, pan, fling and pinch-zoom changes to the x range held
 * by ChartLayoutManager. onTouchEvent is the entry point. Multi-pointer events are handled there
 * as zoom, while single-pointer events update state and then go to a GestureDetectorCompat, whose
 * callbacks start crosshair mode, panning and flinging. touchState decides which path acts, and
 * downX, flingStartX, lastStart and lastEnd carry gesture data between events. A fling runs as a
 * chain of main-dispatcher coroutines, each stepping the OverScroller once and launching the next.
 */
package chart.adapter

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import androidx.core.view.GestureDetectorCompat
import app.chart.factory.ChartAxis
import app.chart.factory.DefaultSettings
import app.chart.layout.LayerLayoutCalculator
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.debug.LogFactory

class ChartTouchAdapter(
    context: Context,
    private val dataAdapter: ChartDataAdapter,
    private val layoutManager: ChartLayoutManager
) : ObserverRegistry<ChartTouchAdapter.TouchObserver>() {
    /**
     * onDown sets DOWN, and CROSS is reached only from DOWN on a long press. ZOOM starts when a
     * second pointer goes down, and UP, CANCEL or a pointer going up return to IDLE.
     */
    private enum class TouchState {
        IDLE,
        DOWN,
        CROSS,
        ZOOM,
    }

    private val logger = LogFactory.Logger(this)
    override val observers = ArrayList<TouchObserver>()
    val view get() = _view
    private var _view: View? = null
    /**
     * Atomic so that the long press can use compareAndSet, which switches to CROSS only while the
     * state is still DOWN.
     */
    private val touchState = AtomicReference(TouchState.IDLE)

    interface TouchObserver : Observer {
        fun onTouch(event: MotionEvent)
    }

    private val scroller = OverScroller(context)
    private var zoomRange: ChartAxis? = null

    private var touchEnabled: Boolean = true
    private var flingEnabled: Boolean = true

    /**
     * NaN means there is no pan anchor, so onScaleTouch ignores scroll events until recordDownX
     * stores a value.
     */
    private var downX = Double.NaN
    private var flingStartX = Double.NaN
    /**
     * The last range a fling step produced; a step compares against it before applying, to skip
     * repeats.
     */
    private var lastStart = Double.NaN
    private var lastEnd = Double.NaN

    private val gestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
        private val gestureLogger = logger.withTag("GestureDetector")
        // Returning true here is what makes GestureDetector go on delivering scroll, fling and
        // long-press callbacks for this gesture.
        override fun onDown(e: MotionEvent): Boolean {
            gestureLogger.log("onDown ${touchState.get()}")

            // A new touch halts any running fling before the pan anchor is recorded.
            stopFling()
            recordDownX(e)
            touchState.set(TouchState.DOWN)

            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            logSingleTap(gestureLogger, view)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            // A press that has already become a zoom is no longer DOWN, so it never turns into a
            // crosshair.
            if (touchState.compareAndSet(TouchState.DOWN, TouchState.CROSS)) {
                layoutManager.setLoading(true)
                gestureLogger.log("onLongPress ${touchState.get()}")

                notifyTouchObservers(e)
            }
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            gestureLogger.log("onScroll ${touchState.get()} $e1")
            onScaleTouch(e2)
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            gestureLogger.log("onFling $velocityX")
            startFling(e2, velocityX)
            return false
        }
    })

    fun logSingleTap(logBuilder: LogFactory.Logger, view: View?) {
        logBuilder.log("onSingleTapUp ${LogFactory.describe(view)}")
    }

    fun stopFling() {
        logger.withTag("stopFling").log("stop")
        scroller.forceFinished(true)
    }

    /**
     * Returns null when touch is disabled. Returns false for a null event or for a new gesture
     * that starts outside the chart area. Otherwise it returns true for multi-pointer events, or
     * the detector's result for single-pointer ones.
     */
    fun onTouchEvent(view: View, chartLayoutModel: LayerLayoutCalculator, event: MotionEvent?): Boolean? {
        if (!touchEnabled)
            return null

        var result = false
        run {
            event?: return@run
            val (low, high) = if (chartLayoutModel.config.isLeftYAxis)
                chartLayoutModel.totalAxisOffset to chartLayoutModel.chartContentModel.right
            else
                chartLayoutModel.chartContentModel.left to chartLayoutModel.leftOffset

            // a new gesture only starts inside the chart area
            if (touchState.get() == TouchState.IDLE && event.x !in low..high)
                return@run

            // The view is stored only for accepted events; logSingleTap reads it through view.
            _view = view
            result = true
            // finger pixels convert to bars over the chart's content width, as the view's own x mapper does
            layoutManager.xRange.setPixelRange(chartLayoutModel.chartContentModel.left, chartLayoutModel.chartContentModel.right)

            // Every multi-pointer event reaches observers before any zoom handling.
            if (event.pointerCount > 1) {
                notifyTouchObservers(event)

                //2 fingers
                when (event.actionMasked) {
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        if (isFlingAllowed()) {
                            layoutManager.setLoading(true)
                            val x1 = event.getX(0)
                            val x2 = event.getX(1)
                            // Records the data values under the two fingers; later moves map these
                            // same values onto the fingers' new pixel positions to get the zoomed
                            // range.
                            zoomRange = DefaultSettings().apply {
                                val start = layoutManager.xRange.pixelToValue(min(x1, x2)).toDouble()
                                val end = layoutManager.xRange.pixelToValue(max(x1, x2)).toDouble()
                                setValueRange(start, end)
                            }
                            touchState.set(TouchState.ZOOM)
                        }
                    }

                    MotionEvent.ACTION_POINTER_UP -> {
                        clearDownX()
                        notifyTouchObservers(event)

                        zoomRange = null
                        touchState.set(TouchState.IDLE)
                        layoutManager.setLoading(false)
                    }

                    else -> {
                        if (touchState.get() == TouchState.ZOOM) {
                            // Counted in data points, not pixels: zoom needs more than 10 points
                            // and never shows a window narrower than 10.
                            val minPixel = 10
                            if ((dataAdapter.chartData.chartData?.defaultDataPair?.displayData?.size ?: 0) > minPixel) {
                                val x1 = event.getX(0)
                                val x2 = event.getX(1)
                                if (x1 != x2) {
                                    zoomRange?.apply {
                                        setPixelRange(min(x1, x2), max(x1, x2))

                                        // The computed ends are clamped in steps. End is at least
                                        // 10 and start at least -1. End is then capped at the data
                                        // size, and a span under 10 becomes the 10 points ending
                                        // at end. Example: size 50, start 45 and end 60 give end
                                        // 50, a span of 5, and so the range 40..50.
                                        var end = pixelToValue(chartLayoutModel.chartContentModel.right).toDouble().coerceAtLeast(minPixel.toDouble())
                                        val start = pixelToValue(chartLayoutModel.chartContentModel.left).toDouble().coerceAtLeast(-1.0)

                                        dataAdapter.chartData.chartData?.defaultDataPair?.displayData?.let { data ->
                                            end = data.size.toDouble().coerceIn(minPixel.toDouble(), end)
                                        }

                                        if (end - start < minPixel) {
                                            applyXRange(end - minPixel, end)
                                        } else {
                                            applyXRange(start, end)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                when (event.action) {
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        clearDownX()
                        notifyTouchObservers(event)

                        zoomRange = null
                        touchState.set(TouchState.IDLE)
                        layoutManager.setLoading(false)
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // Moves reach observers only in crosshair mode; panning is driven by the
                        // detector's onScroll.
                        if (touchState.get() == TouchState.CROSS)
                            notifyTouchObservers(event)
                    }
                }

                // Every single-pointer event, UP and CANCEL included, still goes to the detector
                // after the state handling above.
                result = gestureDetector.onTouchEvent(event)
            }
        }

        return result
    }

    /**
     * Shifts the current range by the value under x minus start, so the point touched at start
     * follows the finger. The shift is clamped so the new minimum is not below -1 and the new
     * maximum is not above size. Example: range 20..60, size 100, shift -50 gives max 110 > 100,
     * so the result is 60..100. Nothing is emitted when size is 10 or less.
     */
    private fun clampScroll(x: Float, start: Double, output: (start: Double, end: Double) -> Unit) {
        val originRange = layoutManager.xRange.getValueRange()
        val layerData = dataAdapter.chartData
        val size = layerData.let { data ->
            if (data.displayTimeList.isEmpty())
                data.chartData?.defaultDataPair?.displayData?.size ?: 0
            else
                data.displayTimeList.size
        }

        if (size > 10) {
            val pixelValue = layoutManager.xRange.pixelToValue(x).toDouble() - start
            val value = if (originRange.minValue - pixelValue < -1) {
                originRange.minValue + 1
            } else if (originRange.maxValue - pixelValue > size) {
                originRange.maxValue - size.toDouble()
            } else {
                pixelValue
            }
            output(originRange.minValue - value, originRange.maxValue - value)
        }
    }

    private fun notifyTouchObservers(e: MotionEvent) {
        observers.forEach {
            it.onTouch(e)
        }
    }

    /**
     * Panning needs an anchor from onDown and exactly one pointer, and it sets loading on every
     * scroll step.
     */
    private fun onScaleTouch(e: MotionEvent?): Boolean {
        if (e != null && !downX.isNaN() && e.pointerCount == 1) {
            layoutManager.setLoading(true)
            clampScroll(e.x, downX) { start, end ->
                applyXRange(start, end)
            }
        }
        return true
    }

    private fun startFlingJob(): Job {
        return CoroutineScope(Dispatchers.Main).launch {
            stepFling()
        }
    }

    /**
     * Fling needs more than 10 points. The scroller works in pixels within ±10000, and flingStartX
     * anchors the first step in value space.
     */
    private fun startFling(e: MotionEvent?, velocityX: Float) {
        if (e != null) {
            dataAdapter.chartData.chartData?.defaultDataPair?.displayData?.let { data ->
                if (data.size > 10) {
                    stopFling()
                    flingStartX = layoutManager.xRange.pixelToValue(e.x).toDouble()
                    startScrollerFling(scroller, e.x, velocityX, -10000, 10000)
                    startFlingJob()
                }
            }
        }
    }
    /**
     * Each step either stops once the range's end reaches the data size, or pans from the previous
     * anchor to the scroller's new x and launches the next step. The chain ends when
     * computeScrollOffset reports the scroller finished.
     */
    private fun stepFling() {
        if (scroller.computeScrollOffset()) {
            val displayStart = layoutManager.xRange.getValueRange().maxValue
            val size = dataAdapter.chartData.chartData?.defaultDataPair?.displayData?.size?.toDouble() ?: 0.0
            if (displayStart >= size) {
                // stop fling once reaching the end
                stopFling()
                return
            }
            val start = flingStartX
            val x = scroller.currX
            clampScroll(x.toFloat(), start) { start, end ->
                if (lastStart != start && lastEnd != end) {
                    logger.withTag("fling").log("$start - $end (${lastStart} - ${lastEnd})")
                    applyXRange(start, end)
                }
                lastStart = start
                lastEnd = end
            }

            // Re-anchors at the new x, so the next step moves only by the scroller's further
            // travel.
            flingStartX = layoutManager.xRange.pixelToValue(x.toFloat()).toDouble()
            startFlingJob()
        }
    }

    private fun recordDownX(e: MotionEvent?) {
        // Only single-pointer events set the anchor.
        if (e != null && e.pointerCount == 1) {
            downX = layoutManager.xRange.pixelToValue(e.x).toDouble()
        }
    }

    private fun clearDownX() {
        downX = Double.NaN
    }

    private fun applyXRange(start: Double, end: Double) {
        layoutManager.setXRange(start, end)
    }

    private fun startScrollerFling(scroller: OverScroller, x: Float, velocityX: Float, x2: Int, y2: Int) {
        // Vertical velocity and bounds are zero, so only x moves, kept between the given minimum
        // and maximum.
        scroller.fling(x.toInt(), 0, velocityX.toInt(), 0, x2, y2, 0, 0, 0, 0)
    }

    fun isFlingAllowed() = flingEnabled && touchEnabled
}
