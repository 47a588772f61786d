/*
 * Holds the chart's shared horizontal axis, the current style and the crosshair callback, and
 * pushes each change to LayoutObserver instances. Assigning crosshairListener or dataSource
 * notifies observers after the field is stored. setXRange writes the axis and then notifies, and
 * refreshXRange notifies again without changing the axis.
 */
package chart.adapter

import app.chart.factory.ChartAxis
import app.chart.factory.DefaultSettings
import app.chart.style.ChartStyle
import com.talrotia.chart.library.main.layer_chart.chart_view.ChartViewCallback
import app.debug.LogFactory

class ChartLayoutManager(dataSource: ChartStyle? = null) : ObserverRegistry<ChartLayoutManager.LayoutObserver>() {
    interface LayoutObserver : Observer {
        fun onXRangeChanged()
        fun onDataSourceChanged()
        fun onChartViewChanged()
        fun onLoadingChanged(isLoading: Boolean)
    }
    private val logger = LogFactory.Logger(this)
    override val observers = ArrayList<LayoutObserver>()

    /**
     * ChartTouchAdapter shares this axis object; it sets the pixel range here before turning touch
     * x positions into values with pixelToValue.
     */
    val xRange: ChartAxis = DefaultSettings()

    var crosshairListener: ChartViewCallback? = null
        set(value) {
            field = value
            observers.forEach {
                it.onChartViewChanged()
            }
        }
    var dataSource: ChartStyle? = dataSource
        set(value) {
            field = value
            observers.forEach {
                it.onDataSourceChanged()
            }
        }

    fun refreshXRange() {
        val range = xRange.getValueRange()
        logger.withTag("refreshXRange").log("${range.minValue} - ${range.maxValue}")
        observers.forEach {
            logger.withTag("refreshXRange").log("update view ${LogFactory.describe(it)}")
            it.onXRangeChanged()
        }
    }

    /**
     * Only broadcasts the flag; no loading state is kept in this class.
     */
    fun setLoading(isLoading: Boolean) {
        observers.forEach {
            it.onLoadingChanged(isLoading)
        }
    }

    /**
     * Start and end are passed through without ordering or bounds checks; the touch adapter clamps
     * them before it calls this.
     */
    fun setXRange(start: Double, end: Double) {
        logger.withTag("setXRange").log("$start - $end")
        xRange.setValueRange(start, end)
        observers.forEach {
            logger.withTag("setXRange").log("update view ${LogFactory.describe(it)}")
            it.onXRangeChanged()
        }
    }
}
